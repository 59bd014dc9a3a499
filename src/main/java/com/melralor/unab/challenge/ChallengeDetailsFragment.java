/*
 * Shows one timeline challenge, with its title, date, HTML description and picture, plus a bottom
 * sheet of comments the user can refresh and post to. onCreateView reads the TimelineVO passed as
 * "TIMELINE", fills the views and shows the comments cached in ChallengeModel under the timeline
 * id. It then sends an analytics view event and a forced comment-list request through the tasks.
 * Several views, the adapter and the ids are static, so the static helpers setVisibilityEmptyList
 * and showCommentCount can update the screen. Those fields are valid only after onCreateView has
 * run, and they point to the most recently created view.
 */
package com.melralor.unab.challenge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melralor.unab.R;
import com.melralor.unab.TimelineAgenda.TimelineTask;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.challenge.model.ChallengeCommentVO;
import com.melralor.unab.challenge.model.ChallengeModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.utils.Action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChallengeDetailsFragment extends FragmentMelralor implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TimelineVO timelineVO;
    public static ActionBar mActionBar;
    private static TextView mEmptyList;
    EditText mEnterComment;
    ImageView mPostComment;
    private SharedPreferences user;
    public String userId;
    public String userName;
    public String programName;
    public String campusName;
    public String startYear;
    public static ChallengeCommentAdapter adapter;
    public static SwipeRefreshLayout mSwipeRefreshList;
    /**
     * timelineId and key both receive the same timeline id in onCreateView. timelineId goes into
     * request parameters and key selects the cache entry; both stay null if no TimelineVO was
     * passed.
     */
    public static String timelineId;
    public static String key;
    public String type,challengeTitle;
    /**
     * Only taps on the comments header change this flag, so dragging the sheet does not update it.
     */
    public boolean isNotificationListOpen;
    LinearLayout commentsHeader;
    public ImageView notificationBtn;
    BottomSheetBehavior bottomSheetBehavior;
    RelativeLayout sheetLayout;
    public ListView commentsList;
    List<ChallengeCommentVO> commentList;
    public static boolean isVisible;
    static TextView badge_count;

    public ChallengeDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.timeline_challenge_details, container, false);
        // The host must be an AppCompatActivity with a support action bar, or the calls below
        // throw.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.challenges_details);
        mActionBar.setSubtitle("");
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            timelineVO = (TimelineVO) getArguments().get("TIMELINE");
        }

        // Get Values of these aspects aims to knowing how the users are seeing the information on the timeline.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        userId = user.getString("userId", null); // user id login.
        userName = user.getString("username",null); // user name.
        programName = user.getString("programName",null);
        campusName = user.getString("campusName",null);
        startYear = user.getString("programStartYear",null);

        sheetLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        // BottomSheetBehavior.from needs comment_layout to be a child of a CoordinatorLayout that
        // carries a bottom sheet behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(sheetLayout);

        notificationBtn = (ImageView) rootView.findViewById(R.id.dash_events_btn);
        notificationBtn.setOnClickListener(this);

        commentsHeader = (LinearLayout) rootView.findViewById(R.id.comments_title);
        commentsHeader.setOnClickListener(this);

        ImageView image = (ImageView) rootView.findViewById(R.id.img_details_image);
        TextView title = (TextView) rootView.findViewById(R.id.txt_title);
        TextView date = (TextView) rootView.findViewById(R.id.txt_date);
        TextView description = (TextView) rootView.findViewById(R.id.txt_description);
        badge_count = (TextView) rootView.findViewById(R.id.dashp_badge_events);

        mSwipeRefreshList = (SwipeRefreshLayout) rootView.findViewById(R.id.comments_conatainer);
        mEmptyList = (TextView) rootView.findViewById(R.id.comments_list_empty_view);

        mSwipeRefreshList.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // The end offset converts 24 dp to pixels for this screen, e.g. 48 px at a density of 2.0,
        // and sets how far down the spinner rests.
        mSwipeRefreshList.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mSwipeRefreshList.setOnRefreshListener(this);


        // The publication date is parsed as year-month-day hours:minutes:seconds and shown as
        // day/month/year hours:minutes. If parsing fails, the date view keeps its layout text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        if (timelineVO != null) {
            try {
                Date pubDate = simpleDateFormat.parse(timelineVO.getPubDate());
                SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                date.setText(newFormat.format(pubDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            description.setText(Html.fromHtml(timelineVO.getDescription()));
            title.setText(timelineVO.getTitle());

            timelineId = timelineVO.getTimelineId();
            key = timelineVO.getTimelineId();
            type = timelineVO.getType();
            challengeTitle = timelineVO.getTitle();

            // A missing, empty or "-" picture switches the view to FIT_CENTER. Glide then loads
            // any non-null, non-empty value.
            if (timelineVO.getImage() == null || timelineVO.getImage().equals("-") || timelineVO.getImage().equals("")) {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            if (timelineVO.getImage() != null && !timelineVO.getImage().equals("")) {
                Glide.with(getContext()).load(timelineVO.getImage()).into(image);
            }
        }
        Log.d("TimeLineID",String.valueOf(timelineId));
        if (timelineVO != null) {
            Log.d("TimeLineID",String.valueOf(timelineVO.getTimelineId()));
        }
        mEnterComment = (EditText) rootView.findViewById(R.id.edt_message);
        mPostComment = (ImageView) rootView.findViewById(R.id.img_message_send);
        mPostComment.setOnClickListener(this);

        commentsList = (ListView) rootView.findViewById(R.id.comments_list);
        // The adapter wraps the list object returned by the cache, so the first comments shown are
        // the stored ones until new data reaches the adapter.
        commentList = ChallengeModel.getInstance().getCommentList(key);
        adapter = new ChallengeCommentAdapter(getActivity(), commentList);
        commentsList.setAdapter(adapter);

        // Both sizes come from that cached list, so the empty message and the badge show the
        // cached count.
        setVisibilityEmptyList(commentList.size());

        // Sends the view event with the profile values read above; any missing preference is sent
        // as null.
        executeTaskAnalytics(true);
        executeTask(true);

        showCommentCount(commentList.size());

        return rootView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.comments_title: // HEADER BOTTOM SHEET
                // Each header tap switches the sheet between expanded and collapsed based on this
                // flag, not on the sheet's actual state.
                if (!isNotificationListOpen) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    isNotificationListOpen = true;
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    isNotificationListOpen = false;
                }
                break;
            case R.id.img_message_send:     // SEND COMMENT
                String enterComment = mEnterComment.getText().toString();
                // Blank input only shows a hint toast. Otherwise the field is cleared, the comment
                // is posted and the list is requested again.
                if (TextUtils.isEmpty(enterComment)) {
                    Toast.makeText(getActivity(), R.string.comment_default_text, Toast.LENGTH_LONG).show();
                } else {
                    mEnterComment.setText("");
                    executeSendComment(enterComment);
                    executeTask(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Builds the analytics payload from the challenge's type, id and title and the profile values
     * read in onCreateView, then posts it as a saveEmprenderSelectedViewClient request.
     */
    private void executeTaskAnalytics(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("userId",userId);
        params.put("timelineId",timelineId);
        params.put("username",userName);
        params.put("programName",programName);
        params.put("campusName",campusName);
        params.put("programStartYear",startYear);
        params.put("title",challengeTitle);
        TimelineTask tk = new TimelineTask(getActivity());
        tk.executeTask(Action.ACTION_POST_ANALYTICS, "saveEmprenderSelectedViewClient", params);
    }

    /**
     * Requests comments for timelineId and passes key and the force-refresh flag to the task with
     * the request.
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("timelineId", timelineId);
        ChallengeTask tk = new ChallengeTask(getActivity());
        tk.setForceRefresh(forceRefresh);
        tk.setKey(key);
        tk.executeTask(Action.ACTION_GET_COMMENT_LIST, ChallengeConstants.GET_COMMENTS_LIST, params);
    }

    public void executeSendComment (String comment) {

        // Profile values are read again when the comment is sent; both the username and name
        // parameters carry the stored "name" value.
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("userId", user.getString("userId", null));
        params.put("username", user.getString("name", null));
        params.put("timelineId", timelineId);
        params.put("name", user.getString("name", null));
        params.put("comment", comment);

        ChallengeTask challengeTask = new ChallengeTask(getActivity());
        challengeTask.executeTask(Action.ACTION_COMMENT, ChallengeConstants.POST_COMMENT, params);
    }

    //On resume to scroll down the listview
    @Override
    public void onResume() {
        super.onResume();
        // Every resume sets a new callback, replacing the previous one.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Selecting a position equal to the item count scrolls the list to its end
                    // when the sheet opens fully.
                    commentsList.setSelection(adapter.getCount());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // ROTATE ARROW.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ImageView arrow = (ImageView) bottomSheet.findViewById(R.id.arrow_icon);
                    // slideOffset runs from 0 when collapsed to 1 when expanded, so the arrow
                    // turns from 0 to 180 degrees; e.g. an offset of 0.5 gives 90.
                    float slideX = slideOffset * 180;
                    arrow.setRotation(slideX);
                }
                Log.d("onSlide", "onSlide");
            }
        });
        isVisible = true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs because onCreateView called setHasOptionsMenu(true); it hides the timeline
        // menu group on this screen.
        menu.setGroupVisible(R.id.menu_timeline_group, false);
    }

    /**
     * Shows the empty message, then hides it when there is at least one comment; e.g. a size of 0
     * keeps it visible. onCreateView must already have set mEmptyList.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a positive count in the badge, e.g. 3 shows "3". Zero or less hides the badge but
     * keeps its layout space, since INVISIBLE is used rather than GONE. onCreateView must already
     * have set badge_count.
     */
    public static void showCommentCount(int count) {
        if (count > 0) {
            badge_count.setVisibility(View.VISIBLE);
            badge_count.setText(String.valueOf(count));
        } else {
            badge_count.setVisibility(View.INVISIBLE);
        }
    }
}
