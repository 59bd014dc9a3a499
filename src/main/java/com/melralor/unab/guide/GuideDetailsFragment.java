/*
 * Shows one timeline guide with its image, title, reformatted date and HTML description, plus a
 * bottom sheet holding the comment list, a comment box and a count badge. onCreateView fills the
 * list from GuideModel's cache for the guide's id, sends an analytics event and starts a forced
 * comment fetch. Sending a comment and pull-to-refresh also go through GuideTask. The static view
 * references are set in onCreateView and cleared in onDestroyView, and the two static helpers at
 * the bottom check them for null before use.
 */
package com.melralor.unab.guide;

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
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.guide.model.GuideCommentsVO;
import com.melralor.unab.guide.model.GuideModel;
import com.melralor.unab.utils.Action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one timeline guide from the "TIMELINE" argument, with its comments in a bottom sheet.
 * Comments come from GuideModel and are refreshed through GuideTask, which reaches this screen
 * through the static fields below (the most recently created view).
 */
public class GuideDetailsFragment extends FragmentMelralor implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "TIMELINE GUIDE DETAIL";

    public static ActionBar mActionBar;
    public static GuideCommentsAdapter adapter;
    public static SwipeRefreshLayout mSwipeRefreshList;
    /**
     * Both hold the timeline id: timelineId is sent to the server, key selects the cached comments.
     */
    public static String timelineId;
    public static String key;
    /**
     * True only between onResume and onPause.
     */
    public static boolean isVisible;
    /**
     * These are private but static, so they are reached only through setVisibilityEmptyList and
     * showCommentCount, which return early when they are null.
     */
    private static TextView mEmptyList;
    private static TextView badge_count;

    /**
     * This is null when no "TIMELINE" argument was passed; the display block and analytics check
     * for that, while key and timelineId keep whatever value was set before.
     */
    private TimelineVO timelineVO;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Starts false, so the first tap on the comments header expands the sheet.
     */
    private boolean isNotificationListOpen;
    private ListView commentsList;
    private EditText mEnterComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while
        // FragmentMelralor.onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timeline_challenge_details, container, false);
        // The host must be an AppCompatActivity with a support action bar, or the cast or setTitle
        // call fails.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.timeline_guide_details);
        mActionBar.setSubtitle(null);
        // This is needed for onPrepareOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            timelineVO = (TimelineVO) getArguments().get("TIMELINE");
        }

        RelativeLayout sheetLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the layout is a child of
        // a CoordinatorLayout with a bottom-sheet behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(sheetLayout);
        LinearLayout commentsHeader = (LinearLayout) rootView.findViewById(R.id.comments_title);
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
        // The spinner starts at offset 0 and ends 24dp down, converted to pixels: at a display
        // density of 2.0 that is 48 px.
        mSwipeRefreshList.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mSwipeRefreshList.setOnRefreshListener(this);

        if (timelineVO != null) {
            // "yyyy-MM-dd HH:mm:ss" is shown as "dd/MM/yyyy HH:mm"; other text is shown as it came.
            try {
                // parse(String) accepts text that begins with the pattern and ignores anything
                // after the seconds.
                date.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timelineVO.getPubDate())));
            } catch (ParseException e) {
                date.setText(timelineVO.getPubDate());
            }
            title.setText(timelineVO.getTitle());
            // The description is treated as HTML, so its tags style the text instead of appearing
            // in it.
            description.setText(Html.fromHtml(timelineVO.getDescription()));

            // Both static ids are set only when a timeline was passed.
            timelineId = timelineVO.getTimelineId();
            key = timelineVO.getTimelineId();

            // With no image URL, Glide is skipped and the logo is scaled to fit; a loaded image
            // keeps the layout's scale type.
            if (timelineVO.getImage() != null && !timelineVO.getImage().equals("")) {
                Glide.with(getContext()).load(timelineVO.getImage())
                        .error(R.drawable.public_dash_logo)
                        .placeholder(R.drawable.public_dash_logo)
                        .into(image);
            } else {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageResource(R.drawable.public_dash_logo);
            }
        }

        mEnterComment = (EditText) rootView.findViewById(R.id.edt_message);
        ImageView mPostComment = (ImageView) rootView.findViewById(R.id.img_message_send);
        mPostComment.setOnClickListener(this);

        // The cached comments show at once; the forced fetch below replaces them.
        commentsList = (ListView) rootView.findViewById(R.id.comments_list);
        // The list from GuideModel is handed straight to the adapter, so this object is what the
        // rows read from.
        List<GuideCommentsVO> commentList = GuideModel.getInstance().getCommentList(key);
        adapter = new GuideCommentsAdapter(getActivity(), commentList);
        commentsList.setAdapter(adapter);
        // Both the empty text and the badge reflect the cached count until the fetch below brings
        // new comments.
        setVisibilityEmptyList(commentList.size());
        showCommentCount(commentList.size());

        // This analytics call runs on every view creation, including a return from the back stack.
        executeTaskAnalytics();
        executeTask(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setBottomSheetCallback replaces any earlier callback, so setting it on each resume does
        // not stack them.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Only full expansion jumps the list toward its last row; dragging or
                    // collapsing leaves the scroll position as it was.
                    commentsList.setSelection(adapter.getCount());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The arrow turns with the sheet: 0 degrees collapsed, 180 fully open.
                bottomSheet.findViewById(R.id.arrow_icon).setRotation(slideOffset * 180);
            }
        });
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views are cleared only while the shared adapter is still the one on this
        // fragment's list. If a newer instance has installed its own adapter, that instance's
        // references are left alone.
        if (commentsList != null && adapter == commentsList.getAdapter()) {
            mActionBar = null;
            adapter = null;
            mSwipeRefreshList = null;
            mEmptyList = null;
            badge_count = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The timeline's own menu items do not apply to this screen.
        menu.setGroupVisible(R.id.menu_timeline_group, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comments_title:
                // The sheet state follows the flag and then the flag flips, so taps alternate
                // between expand and collapse; dragging the sheet does not update the flag.
                bottomSheetBehavior.setState(isNotificationListOpen ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
                isNotificationListOpen = !isNotificationListOpen;
                break;
            case R.id.img_message_send:
                String comment = mEnterComment.getText().toString();
                // Only empty text counts as missing, so a comment made only of spaces is sent.
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(getActivity(), R.string.comment_default_text, Toast.LENGTH_LONG).show();
                } else {
                    // The comment is posted and the list asked for again back to back, in that order.
                    mEnterComment.setText("");
                    // The text was read into comment before the box was cleared, so what is sent
                    // is what was typed.
                    executeSendComment(comment);
                    executeTask(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh sends the same forced request as view creation.
        executeTask(true);
    }

    /**
     * Records that this user opened the guide, with the profile values from preferences.
     */
    private void executeTaskAnalytics() {
        // Reads the preferences file named after the package; any missing value is put in params
        // as null.
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        // type and title come from the timeline, or are null when none was passed.
        params.put("type", timelineVO == null ? null : timelineVO.getType());
        params.put("userId", user.getString("userId", null));
        params.put("timelineId", timelineId);
        params.put("username", user.getString("username", null));
        params.put("programName", user.getString("programName", null));
        params.put("campusName", user.getString("campusName", null));
        params.put("programStartYear", user.getString("programStartYear", null));
        params.put("title", timelineVO == null ? null : timelineVO.getTitle());
        GuideTask task = new GuideTask(getActivity());
        task.executeTask(Action.ACTION_POST_ANALYTICS, "saveEmprenderSelectedViewClient", params);
    }

    /**
     * Every caller in this class passes true. The flag and the key are set on the task, while only
     * timelineId goes into the request params.
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timelineId", timelineId);
        GuideTask task = new GuideTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.ACTION_GET_COMMENT_LIST, "commentListGetClient", params);
    }

    private void executeSendComment(String comment) {
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", null));
        // The "username" parameter is filled from the "name" preference, not the "username" one
        // used for analytics.
        params.put("username", user.getString("name", null));
        params.put("timelineId", timelineId);
        params.put("comment", comment);
        GuideTask task = new GuideTask(getActivity());
        task.executeTask(Action.ACTION_COMMENT, "timelineCommentClient", params);
    }

    /**
     * A size of 0 shows the empty text and a size of 3 hides it; once the view is destroyed and
     * mEmptyList is null, nothing happens.
     */
    public static void setVisibilityEmptyList(int size) {
        if (mEmptyList == null) return;
        mEmptyList.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * A count of zero or less hides the badge.
     */
    public static void showCommentCount(int count) {
        // Does nothing after onDestroyView. A count of 5 shows the badge reading "5"; 0 makes it
        // INVISIBLE, which, unlike GONE, keeps its space in the layout.
        if (badge_count == null) return;
        if (count > 0) {
            badge_count.setVisibility(View.VISIBLE);
            badge_count.setText(String.valueOf(count));
        } else {
            badge_count.setVisibility(View.INVISIBLE);
        }
    }
}
