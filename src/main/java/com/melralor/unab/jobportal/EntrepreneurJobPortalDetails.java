/*
 * Shows one job offer's fields and its comment list, and posts new comments. onCreateView reads
 * the offer from its arguments, converting a timeline entry into a JobPortalListVO first. It then
 * fills the fields, shows the comments cached under the offer's timelineId, records the view and
 * forces a reload of the comments through JobPortalTask. key, timelineId, adapter, the swipe
 * layout, the empty and count views and isVisible are static, so they always belong to the most
 * recently created details screen. isVisible follows onResume and onPause and gates the comment
 * reload after a post.
 */
package com.melralor.unab.jobportal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.jobportal.Model.JobPortalCommentModel;
import com.melralor.unab.jobportal.Model.JobPortalCommentsVO;
import com.melralor.unab.jobportal.Model.JobPortalListVO;
import com.melralor.unab.utils.Action;
import com.melralor.zubron.exception.MelralorException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * One job offer, from the portal's list ("OFFER", a JobPortalListVO) or from the timeline
 * ("TIMELINE", a TimelineVO), with its comments below. Opening it records the view; comments are
 * cached per offer (key is the offer's timelineId) and can be refreshed and posted.
 */
public class EntrepreneurJobPortalDetails extends FragmentMelralor implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "JOB PORTAL DETAIL";
    /**
     * Static, so JobPortalTask can reach the screen showing key while it is visible.
     */
    public static String key;
    /**
     * True from the end of onCreateView and while the screen is resumed; cleared on pause.
     */
    public static boolean isVisible;
    public static String timelineId;
    public static ArrayAdapter<JobPortalCommentsVO> adapter;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static views are those of the last onCreateView; setVisibilityEmptyList and showCommentCount
     * need a view to have been created first.
     */
    private static TextView mEmptyList;
    private static TextView commentCount;
    private JobPortalListVO offer;
    private EditText mEnterComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.entrepreneur_job_portal_details, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.job_portal_details_title);
        mActionBar.setSubtitle(null);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Arguments must hold either "TIMELINE" or "OFFER"; a timeline entry is checked first and
        // wins if both are present.
        if (bundle.containsKey("TIMELINE")) {
            offer = fromTimeline((TimelineVO) bundle.getSerializable("TIMELINE"));
        } else {
            offer = (JobPortalListVO) bundle.getSerializable("OFFER");
        }
        timelineId = offer.getTimelineId();
        // key and timelineId carry the same value, so the comment cache and the requests are keyed
        // by the same timeline entry.
        key = offer.getTimelineId();

        ((TextView) rootView.findViewById(R.id.title)).setText(offer.getTitle());
        ((TextView) rootView.findViewById(R.id.date)).setText(formatDate(offer.getPubDate()));
        ((TextView) rootView.findViewById(R.id.job_type)).setText(offer.getJobType());
        ((TextView) rootView.findViewById(R.id.city)).setText(offer.getCity());
        ((TextView) rootView.findViewById(R.id.industry)).setText(offer.getIndustry());
        ((TextView) rootView.findViewById(R.id.salary)).setText(offer.getSalary());
        ((TextView) rootView.findViewById(R.id.education)).setText(offer.getMinAcademicExpectation());
        ((TextView) rootView.findViewById(R.id.area_occupation)).setText(offer.getExceptation());
        ((TextView) rootView.findViewById(R.id.offer_description)).setText(Html.fromHtml(offer.getDescription()));
        ((TextView) rootView.findViewById(R.id.others)).setText(offer.getOther());
        ((TextView) rootView.findViewById(R.id.offer_available)).setText(formatDate(offer.getDateEnd()));

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.comments_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Moves the refresh spinner 24dp down, converted to pixels for this screen's density, so
        // it starts below the top edge.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics()));
        mEmptyList = (TextView) rootView.findViewById(R.id.comments_list_empty);
        commentCount = (TextView) rootView.findViewById(R.id.comment_count);
        mEnterComment = (EditText) rootView.findViewById(R.id.edt_comment);
        ImageView postComment = (ImageView) rootView.findViewById(R.id.img_comment_send);
        postComment.setOnClickListener(this);

        // The cached comments show at once; the forced request below replaces them when the answer
        // arrives.
        List<JobPortalCommentsVO> comments = JobPortalCommentModel.getInstance().getCommentList(key);
        adapter = new JobPortalCommentsAdapter(getActivity(), comments);
        ((ListView) rootView.findViewById(R.id.comments_list)).setAdapter(adapter);
        setVisibilityEmptyList(comments.size());
        showCommentCount(comments.size());
        isVisible = true;

        // Runs each time this view is created, so the view is recorded again whenever the screen
        // is rebuilt.
        executeTaskAnalytics();
        // Comments are always fetched again on opening, whatever the age of the cache.
        executeTask(true);
        return rootView;
    }

    /**
     * The same offer as the portal's list gives it, from its timeline entry.
     */
    private static JobPortalListVO fromTimeline(TimelineVO timelineVO) {
        // Only the listed fields are copied; any other field of the new JobPortalListVO keeps its
        // default.
        JobPortalListVO vo = new JobPortalListVO();
        vo.setTimelineId(timelineVO.getTimelineId());
        vo.setType(timelineVO.getType());
        vo.setTitle(timelineVO.getTitle());
        vo.setPubDate(timelineVO.getPubDate());
        vo.setDateEnd(timelineVO.getDateEnd());
        vo.setJobType(timelineVO.getJobType());
        vo.setCity(timelineVO.getCity());
        vo.setIndustry(timelineVO.getIndustry());
        vo.setSalary(timelineVO.getSalary());
        vo.setMinAcademicExpectation(timelineVO.getMinAcademicExpectation());
        vo.setExceptation(timelineVO.getExceptation());
        vo.setDescription(timelineVO.getDescription());
        vo.setOther(timelineVO.getOther());
        return vo;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" shown as dd/MM/yyyy; any other text is shown as it is.
     */
    private static String formatDate(String date) {
        try {
            // A value in the input pattern is reformatted as day/month/year. parse reads only what
            // the pattern needs, so text after the seconds is ignored. Text in another shape, or
            // null, lands in the catch and comes back unchanged, so null stays null.
            return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * Records that this user opened the offer.
     */
    private void executeTaskAnalytics() {
        // User data comes from the app's private preferences named after the package; a missing
        // entry is sent as null.
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", offer.getType());
        params.put("userId", user.getString("userId", null));
        params.put("timelineId", timelineId);
        params.put("username", user.getString("username", null));
        params.put("programName", user.getString("programName", null));
        params.put("campusName", user.getString("campusName", null));
        params.put("programStartYear", user.getString("programStartYear", null));
        params.put("title", offer.getTitle());
        // The task gets no key or screen here, and nothing is done with its outcome.
        new JobPortalTask(getActivity()).executeTask(Action.ACTION_POST_ANALYTICS, "saveEmprenderSelectedViewClient", params);
    }

    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timelineId", timelineId);
        JobPortalTask task = new JobPortalTask(getActivity());
        task.setKey(key);
        // Every caller here passes true, so comment loads on this screen never wait for the cache
        // to age.
        task.setForceRefresh(forceRefresh);
        task.executeTask(Action.ACTION_GET_COMMENT_LIST, "commentListGetClient", params);
    }

    /**
     * Posts the comment; the list is loaded again once the post is answered.
     */
    private void executeSendComment(String comment) {
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", null));
        // Both "username" and "name" carry the stored "name" preference.
        params.put("username", user.getString("name", null));
        params.put("name", user.getString("name", null));
        params.put("timelineId", timelineId);
        params.put("comment", comment);
        // The anonymous subclass holds this fragment, so it can start a comment reload once the
        // post is answered.
        JobPortalTask task = new JobPortalTask(getActivity()) {
            @Override
            public void mashupFinishedWithResponse(Object result) throws MelralorException {
                super.mashupFinishedWithResponse(result);
                // The reload runs only if this screen is still showing when the answer comes;
                // otherwise the comments are fetched on the next onCreateView.
                if (isVisible) {
                    EntrepreneurJobPortalDetails.this.executeTask(true);
                }
            }
        };
        task.executeTask(Action.ACTION_COMMENT, "timelineCommentClient", params);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_comment_send) {
            String comment = mEnterComment.getText().toString();
            // Whitespace-only text counts as empty and shows the hint toast; otherwise the text is
            // sent untrimmed.
            if (TextUtils.isEmpty(comment.trim())) {
                Toast.makeText(getActivity(), R.string.comment_default_text, Toast.LENGTH_LONG).show();
            } else {
                // The box is cleared before the post is answered, so the text is gone even if the
                // post does not succeed.
                mEnterComment.setText("");
                executeSendComment(comment);
            }
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Opened over the hub, whose timeline items do not apply here.
        menu.setGroupVisible(R.id.menu_timeline_group, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so a comment answer arriving later does not start a reload.
        isVisible = false;
    }

    public static void setVisibilityEmptyList(int size) {
        // Example: 0 comments shows the empty message; 3 comments hide it.
        mEmptyList.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the number of comments in the comments header.
     */
    public static void showCommentCount(int count) {
        commentCount.setText(String.valueOf(count));
    }
}
