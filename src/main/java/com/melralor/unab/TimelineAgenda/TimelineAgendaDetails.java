/*
 * Shows one agenda entry, passed in the arguments under "TIMELINE", with its title, dates, type,
 * place, HTML description and image, and a bottom sheet listing its comments. onCreateView fills
 * the views, binds the adapter to the comment list that TimelineAgendaModel holds for the entry's
 * key, and starts two TimelineTask requests: one posts a view event and one fetches comments.
 * Sending a comment or pulling to refresh requests the comments again, and expanding the sheet
 * re-reads that list's size. Several views and the key are static fields, so the static helpers
 * setVisibilityEmptyList and showCommentCount act on whichever instance last ran onCreateView, and
 * they need it to have run first.
 */
package com.melralor.unab.TimelineAgenda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melralor.unab.R;
import com.melralor.unab.TimelineAgenda.model.TimelineAgendaCommentsVO;
import com.melralor.unab.TimelineAgenda.model.TimelineAgendaModel;
import com.melralor.unab.agenda.model.AgendaEventVO;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.WebviewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that handles its own clicks and swipe-to-refresh gestures; its options menu adds a
 * calendar entry or opens the event link.
 */
public class TimelineAgendaDetails extends FragmentMelralor implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
    BottomSheetBehavior bottomSheetBehavior;
    RelativeLayout sheetLayout;
    public ImageView notificationBtn;
    /**
     * Records whether the last header tap expanded the sheet; dragging the sheet does not change
     * it.
     */
    public boolean isNotificationListOpen;
    LinearLayout commentsHeader;
    List<TimelineAgendaCommentsVO> commentList;
    public ListView commentsList;
    public static TimelineAgendaCommentsAdapter adapter;
    private SharedPreferences user;
    public static String timelineId;
    /**
     * key and timelineId both hold the entry's id: key selects the comment list in
     * TimelineAgendaModel and is set on the fetch task, while timelineId goes into request
     * parameters. Because they are static, they keep the previous entry's id when a new instance
     * gets no arguments.
     */
    public static String key ;
    public String userId;
    public String userName;
    public String programName;
    public String campusName;
    public String startYear;
    String type;
    String title;
    private static final String SCREEN_NAME = "TIMELINE AGENDA DETAIL";
    public static FragmentActivityMelralor activity;

    EditText mEnterComment;
    ImageView mPostComment;

    public static SwipeRefreshLayout mSwipeRefreshList;
    private static TextView mEmptyList;
    private TimelineVO timelineVO;

    static TextView mEvtCount;
    public static ActionBar mActionBar;
    private AgendaEventVO eventSelected;
    public static boolean isVisible = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.timeline_agenda_details, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        activity = (FragmentActivityMelralor) getActivity();
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle("AGENDA");
        mActionBar.setSubtitle("");
        mActionBar.setSubtitle(null);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            timelineVO = (TimelineVO) getArguments().get("TIMELINE");
        }

        // Profile values come from the app's private preferences file, named after the package; a
        // missing key reads as null and is sent that way in the analytics request.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        userId = user.getString("userId", null);
        userName = user.getString("username", null);
        programName = user.getString("programName", null);
        campusName = user.getString("campusName", null);
        startYear = user.getString("programStartYear", null);

        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        sheetLayout = (RelativeLayout)view.findViewById(R.id.comment_layout);
        // The comments panel is a bottom sheet: header taps in onClick set its state, and the
        // callback registered in onResume reacts to it.
        bottomSheetBehavior= BottomSheetBehavior.from(sheetLayout);
        notificationBtn = (ImageView) view.findViewById(R.id.dash_events_btn);
        notificationBtn.setOnClickListener(this);
        commentsHeader = (LinearLayout) view.findViewById(R.id.comments_title);
        commentsHeader.setOnClickListener(this);

        mSwipeRefreshList = (SwipeRefreshLayout) view.findViewById(R.id.comments_conatainer);
        mEmptyList = (TextView) view.findViewById(R.id.comments_list_empty_view);

        mSwipeRefreshList.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

        // Moves the refresh spinner's end position 24 dp down, converted to whole pixels for the
        // device; at a density of 2.0 that is 48 px.
        mSwipeRefreshList.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mSwipeRefreshList.setOnRefreshListener(this);


        TextView travelname = (TextView) view.findViewById(R.id.event_title_text_view);
        TextView travelstartdate = (TextView) view.findViewById(R.id.event_date_startdate_list_text_view);
        TextView travelenddate = (TextView) view.findViewById(R.id.event_date_enddate_list_text_view);
        TextView travelType = (TextView) view.findViewById(R.id.agenda_topic);
        TextView travelplace = (TextView) view.findViewById(R.id.agenda_place);
        WebView traveldescription = (WebView) view.findViewById(R.id.txt_description);

        ImageView travelimage = (ImageView) view.findViewById(R.id.EventImage);
        LinearLayout travelimageLayout = (LinearLayout) view.findViewById(R.id.image_layout);

        mEvtCount = (TextView) view.findViewById(R.id.dashp_badge_events);

        // Publication dates arrive as year-month-day with seconds and are shown as day/month/year
        // with minutes, dropping the seconds. Both formatters use the default locale and time
        // zone.
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");


        if(timelineVO != null){

        travelname.setText(timelineVO.getTitle());
        // If the date does not parse, the exception is only logged and both date views keep their
        // layout text.
        try {
            travelstartdate.setText(sdf.format(gmtFormat.parse(timelineVO.getPubDate())));
            travelenddate.setText(sdf.format(gmtFormat.parse(timelineVO.getPubDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        travelType.setText(timelineVO.getType());

        travelplace.setText(timelineVO.getLocation());
        WebSettings webSettings = traveldescription.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
        // The description is rendered as an HTML page with no base URL, so relative links and
        // images in it have nothing to resolve against.
        traveldescription.loadDataWithBaseURL(null, timelineVO.getDescription(), "text/html", "utf-8", null);
        timelineId = timelineVO.getTimelineId();
        key = timelineVO.getTimelineId();
        type = timelineVO.getType();
        title = timelineVO.getTitle();

        // A missing image is marked by null, an empty string or "-"; in those cases only the scale
        // type changes, and the view keeps whatever the layout gives it.
        if(timelineVO.getImage() == null || timelineVO.getImage().equals("-")
                || timelineVO.getImage().equals("")){

            travelimage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }
        // Any value other than null, "-" or empty is handed to Glide.
        if(timelineVO.getImage() != null && !timelineVO.getImage()
                .equals("") && !timelineVO.getImage().equals("-")){

          Glide.with(getContext())
        .load(timelineVO.getImage())
        .into(travelimage);
      }

    }
        mEnterComment = (EditText) view.findViewById(R.id.edt_message);
        mPostComment = (ImageView) view.findViewById(R.id.img_message_send);
        mPostComment.setOnClickListener(this);
        commentsList = (ListView) view.findViewById(R.id.comments_list);

        // The adapter is built on the list the model holds for this key, so its rows follow that
        // list's contents; the empty label and the badge start from its size before any fetch.
        commentList = TimelineAgendaModel.getInstance().getCommentList(key);
        adapter = new TimelineAgendaCommentsAdapter(getActivity(), commentList);
        commentsList.setAdapter(adapter);
        setVisibilityEmptyList(commentList.size());
        // Logs the view first, then fetches comments; both requests start each time onCreateView
        // runs.
        executeTaskAnalytics(true);
        executeTask(true);
        showCommentCount(commentList.size());

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_agenda_timeline, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        // The whole timeline group is hidden every time the menu is prepared, so only items
        // outside it can show.
        menu.setGroupVisible(R.id.menu_timeline_group, false);

        // The link item is hidden when there is no event, or its URL is null or empty.
        if (timelineVO == null || timelineVO.getUrl() == null || timelineVO.getUrl().equals("")) {
            menu.findItem(R.id.menu_link_event).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_agending:
                Intent intent = new
                        Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                // Times are parsed with an English locale in the default time zone into epoch
                // milliseconds. If the start fails to parse, neither time is added; if only the
                // end fails, the start is kept and the end is left out.
                try {
                    final String date_Start = timelineVO.getDate_Start();
                    final SimpleDateFormat sdf_Start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date mDate_Start = sdf_Start.parse(date_Start);
                    long date_Start_ms = mDate_Start.getTime();
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date_Start_ms);

                    final String date_End = timelineVO.getDate_End();
                    final SimpleDateFormat sdf_End = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date mDate_End = sdf_End.parse(date_End);
                    long date_End_ms = mDate_End.getTime();
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, date_End_ms);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Title and plain-text description are set whatever the parse result, and the
                // system picks the app that opens the prefilled event editor.
                intent.putExtra(CalendarContract.Events.ALL_DAY, false);
                intent.putExtra(CalendarContract.Events.TITLE, timelineVO.getTitle());
                intent.putExtra(CalendarContract.Events.DESCRIPTION, timelineVO.getDescriptionNoHtml());

                startActivity(intent);


                return true;
            case R.id.menu_link_event:
                // onPrepareOptionsMenu hides this item when timelineVO or its URL is missing or
                // empty, so a tap here comes with a URL; the parsed Uri is passed as a Parcelable
                // extra named "URL".
                final Uri uri = Uri.parse(timelineVO.getUrl());
                Intent intent1 = new Intent(getContext(), WebviewActivity.class);
                intent1.putExtra("URL", uri);
                intent1.putExtra("title", getResources().getString(R.string.eventnews_tab_new1));
                getContext().startActivity(intent1);


                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.comments_title:
                // Each header tap flips the sheet between expanded and collapsed, choosing from
                // isNotificationListOpen rather than reading the sheet's current state.
                if(!isNotificationListOpen) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    isNotificationListOpen = true;
                }
                else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    isNotificationListOpen = false;
                }
                break;

            case R.id.img_message_send:
                String msg = mEnterComment.getText().toString();
                // An empty field shows a hint toast and sends nothing; whitespace-only text counts
                // as non-empty and is sent.
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(getActivity(), R.string.comment_default_text, Toast.LENGTH_LONG).show();
                } else {
                    // The field is cleared first, then the post and a forced comment fetch are
                    // started in that order, and the badge is set from the list's size at that
                    // moment.
                    mEnterComment.setText("");
                    executeSendComment(msg);
                    executeTask(true);
                    showCommentCount(commentList.size());

                }
                break;



        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only requests a forced fetch of this entry's comments.
        executeTask(true);

    }

    /**
     * Builds the view event from the entry's type, id and title plus the profile values read in
     * onCreateView, so it must run after those are set.
     */
    private void executeTaskAnalytics(boolean forceRefresh) {

        Action action = Action.ACTION_POST_ANALYTICS;

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("userId", userId);
        params.put("timelineId", timelineId);
        params.put("username", userName);
        params.put("programName", programName);
        params.put("campusName", campusName);
        params.put("programStartYear", startYear);
        params.put("title", title);


        TimelineTask task = new TimelineTask(getActivity());
        task.executeTask(action, TimelineAgendaConstants.POST_ANALYTICS, params);


    }
    /**
     * Requests the comment list for timelineId; the task also receives the forceRefresh flag and
     * the key the adapter's list was taken from.
     */
    private void executeTask(boolean forceRefresh) {

        Action action = Action.ACTION_GET_COMMENT_LIST;

        HashMap<String, Object> params = new HashMap<>();
        params.put("timelineId", timelineId);

        TimelineTask task = new TimelineTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(action, TimelineAgendaConstants.GET_COMMENTS_LIST, params);


    }

    /**
     * Reads the user id and the "name" preference fresh from the preferences file, not the
     * "username" value used for analytics, and posts them with the entry id and the text.
     */
    public void executeSendComment(String comment) {
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String Uid = user.getString("userId", null);
        String username = user.getString("name", null);

        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", Uid);
        params.put("username", username);
        params.put("timelineId", timelineId);
        params.put("comment", comment);

        Action action = Action.ACTION_COMMENT;
        TimelineTask task = new TimelineTask(getActivity());

        task.executeTask(action, TimelineAgendaConstants.POST_COMMENT, params);

    }

    @Override
    public void onResume() {
        super.onResume();

        mActionBar.setTitle("AGENDA");
        mActionBar.setSubtitle("");

        // The callback is set again on each resume and replaces the earlier one. When the sheet
        // finishes expanding, the list moves to its end and the empty label is recomputed from the
        // model's current count for this key.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch(newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        commentsList.setSelection(adapter.getCount());
                        int count = TimelineAgendaModel.getInstance().getCommentList(key).size();
                        setVisibilityEmptyList(count);
                        break;
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The arrow turns with the drag: slideOffset runs from 0 when collapsed to 1 when
                // expanded, so a half-open sheet gives 90 degrees and a fully open one 180.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
                {
                    ImageView imageView = (ImageView) bottomSheet.findViewById(R.id.arrow_icon);
                    imageView.setRotation(slideOffset*180);
                }
                Log.d("onSlide", "onSlide");

            }
        });
        isVisible = true;

    }


    /**
     * Shows the empty-list label, then hides it when there is at least one comment: a count of 0
     * leaves it visible and 3 hides it. It acts on the static view from the latest onCreateView.
     */
    public static void setVisibilityEmptyList(int count)
    {
        mEmptyList.setVisibility(View.VISIBLE);
        if(count > 0)
            mEmptyList.setVisibility(View.GONE);
    }
    /**
     * A positive count becomes the badge text; zero or less hides the badge with INVISIBLE, so it
     * still keeps its space in the layout.
     */
    public static void showCommentCount(int count){
        if(count > 0){
            mEvtCount.setVisibility(View.VISIBLE);
            mEvtCount.setText(String.valueOf(count));
        } else{
            mEvtCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into day-month-year with minutes, separated by dashes;
     * text that does not parse is returned unchanged.
     */
    public String formatDate(String isoDate) {
        final SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        try {
            return sdf.format(gmtFormat.parse(isoDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return isoDate;
        }

    }


}
