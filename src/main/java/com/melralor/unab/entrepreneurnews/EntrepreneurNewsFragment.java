/*
 * Shows one news item with its comment thread. onCreateView reads a TimelineVO from the arguments
 * and fills in the title, date, HTML description and image. It reads the user's profile values
 * from the app's private preferences and binds the cached comments for the item's key. It then
 * sends an analytics record and a forced request for the comment list. The comments sit in a
 * bottom sheet that the header opens and closes; sending a comment posts it and requests the list
 * again. Static fields hold the latest fragment's views and adapter, so the static helpers at the
 * end can update them without an instance.
 */
package com.melralor.unab.entrepreneurnews;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.melralor.unab.entrepreneurnews.model.EntrepreneurNewsCommentVO;
import com.melralor.unab.entrepreneurnews.model.EntrepreneurNewsModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.ProportionalImageView;

import java.util.HashMap;
import java.util.List;

public class EntrepreneurNewsFragment extends FragmentMelralor implements View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /** Header Title Bar */
    public static ActionBar mActionBar;
    /**
     * timelineId and key both get the item's timeline id in onCreateView. key selects the cached
     * list and the fetch; timelineId goes out with comments and analytics.
     */
    public static String timelineId;
    public static String key;
    public static boolean isVisible;
	private static TextView mEmptyList;
    static TextView badge_count;

    BottomSheetBehavior bottomSheetBehavior;
	/**
	 * Holds the sheet state last chosen by a header click, so the next click picks the opposite
	 * state.
	 */
	public boolean isNotificationListOpen;
	ImageView notificationBtn;
	LinearLayout commentsHeader;
	EditText mEnterComment;
	private TimelineVO timelineVO;
	List<EntrepreneurNewsCommentVO> entrepreneurNewsCommentVOS;
	public ListView commentsList;
	WebView description;
	public static SwipeRefreshLayout mSwipeRefreshList;
	public static EntrepreneurNewsCommentAdapter adapter;
    private SharedPreferences user;
    ImageView mPostComment;
	public String type;
	public String newsTitle;
	public String userId;
	public String userName;
    public String programName;
    public String campusName;
    public String startYear;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Initialize view
        View view = inflater.inflate(R.layout.news_details, container, false);
		// The host must be an AppCompatActivity with a support action bar, or the cast or the
		// setTitle call fails.
		mActionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
        mActionBar.setTitle(R.string.news_details);
        mActionBar.setSubtitle("");
        mActionBar.setSubtitle(null);
        setHasOptionsMenu(true);

        // Without arguments timelineVO stays null and the detail block is skipped. The static key
        // then keeps the value from an earlier fragment, or null if none was created.
        if(getArguments()!= null) {
            timelineVO = (TimelineVO) getArguments().get("TIMELINE");
        }

        // Read user details from preferences
		user = getActivity().getSharedPreferences(getActivity().getPackageName(),
                getActivity().MODE_PRIVATE);
        // Any of these may be null if never stored; the nulls go into the analytics extras
        // unchanged.
        userId = user.getString("userId",null);
        userName = user.getString("username",null);
        programName = user.getString("programName",null);
        campusName = user.getString("campusName",null);
        startYear = user.getString("programStartYear",null);
        // Initialize view
        ProportionalImageView newsDetailImage = (ProportionalImageView) view
                .findViewById(R.id.img_details_image);
		TextView txt_title = (TextView) view
                .findViewById(R.id.txt_title);
		TextView dateNews = (TextView) view
				.findViewById(R.id.txt_date);
		description = (WebView)view.findViewById(R.id.txt_description);
        badge_count = (TextView) view.findViewById(R.id.dashp_badge_events);
        RelativeLayout commentLayout=(RelativeLayout)view.findViewById(R.id.comment_layout);
        notificationBtn = (ImageView)view.findViewById(R.id.dash_events_btn);
        // BottomSheetBehavior.from requires commentLayout to be a CoordinatorLayout child with a
        // bottom sheet behavior, or it throws.
        bottomSheetBehavior = BottomSheetBehavior.from(commentLayout);
        notificationBtn.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        commentsHeader = (LinearLayout) view.findViewById(R.id.comments_title);
        commentsHeader.setOnClickListener(this);
        mSwipeRefreshList = (SwipeRefreshLayout) view.findViewById(R.id.comments_conatainer);
        mEmptyList = (TextView) view.findViewById(R.id.comments_list_empty_view);

        mSwipeRefreshList.setOnRefreshListener(this);
        mSwipeRefreshList.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Sets the refresh spinner's end offset to 24dp in pixels, for example 48 px at density
        // 2.0.
        mSwipeRefreshList.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));


		if(timelineVO != null) {
			dateNews.setText(timelineVO.getPubDate());
			String desc = timelineVO.getDescription();
			description.getSettings().setDefaultTextEncodingName("utf-8");
			// With a null base URL the WebView uses about:blank, so relative links inside desc
			// have nothing to resolve against.
			description.loadDataWithBaseURL(null,desc, "text/html", "utf-8", null);
			String title = timelineVO.getTitle();
			txt_title.setText(title);
			// getCount must not return null, since equals is called on it next.
			String countEvent = timelineVO.getCount();
			// Only the exact string "0" hides the badge. showCommentCount below overwrites this
			// with the size of the cached list.
			if(countEvent.equals("0")) {
				badge_count.setVisibility(View.GONE);
			} else {
			badge_count.setText(countEvent);
			}
			timelineId = timelineVO.getTimelineId();
            key=timelineVO.getTimelineId();
			type = timelineVO.getType();
			newsTitle = timelineVO.getTitle();
            // null, "-" and "" all mean there is no news image.
            if(timelineVO.getNewsImg()==null||timelineVO.getNewsImg().equals("-")||timelineVO.getNewsImg().equals("")){
                newsDetailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

			Log.d("TimelIneId",key);
            // For a missing image the view gets a fixed 240 by 200 pixel size, centred, with a 10
            // pixel top margin.
            if(timelineVO.getImage()==null||timelineVO.getImage().equals("-")||timelineVO.getImage().equals("")){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(240, 200);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0,10,0,0);
                newsDetailImage.setLayoutParams(layoutParams);
                newsDetailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Log.d("TimelIneImage","IF FIT_CENTER");
            }
            // "-" passes this check, so that value shrinks the view above and still goes to Glide,
            // which shows the error drawable if it cannot load it.
            if (timelineVO.getImage() != null && !timelineVO.getImage().equals("")) {
                Log.d("TimelIneImage","IF ");
             Glide.with(getContext())
                        .load(timelineVO.getImage())
                        .error(R.drawable.public_dash_logo)
                        .placeholder(R.drawable.public_dash_logo)
                        .into(newsDetailImage);

            }else {
				Glide.with(getContext())
                        .load(R.drawable.public_dash_logo)
                        .into(newsDetailImage);

				Log.d("TimelIneImage","Else");
            }



		}
        mSwipeRefreshList.setOnRefreshListener(this);
        mEnterComment = (EditText)view.findViewById(R.id.edt_message);
        mPostComment = (ImageView) view.findViewById(R.id.img_message_send);
        mPostComment.setOnClickListener(this);
        commentsList = (ListView)view.findViewById(R.id.comments_list);
        // The adapter is built over the list the model returns for key, so a null key looks up the
        // null entry.
        entrepreneurNewsCommentVOS = EntrepreneurNewsModel.getInstance().getCommentList(key);
         adapter = new EntrepreneurNewsCommentAdapter(getActivity(),entrepreneurNewsCommentVOS);
        commentsList.setAdapter(adapter);
        setVisibilityEmptyList(mEmptyList, entrepreneurNewsCommentVOS.size());

        // Runs every time the view is created, so returning to this fragment sends another view
        // record.
        executeTaskAnalytics(true);
        executeTask(true);
		// Replaces the badge set from getCount with the cached list size. For example, a count of
		// "5" with an empty cache leaves the badge INVISIBLE.
		showCommentCount(entrepreneurNewsCommentVOS.size());
		setVisibilityEmptyList(EntrepreneurNewsModel.getInstance().getCommentList(key).size());

        return view;
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.comments_title:
			if(!isNotificationListOpen)
			{
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				isNotificationListOpen = true;
			}
			else
			{
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				isNotificationListOpen = false;
			}
			break;
		case R.id.img_message_send:
			String commentsToSend = mEnterComment.getText().toString();
			// isEmpty is false for whitespace, so "  " is posted as a comment.
			if(TextUtils.isEmpty(commentsToSend))
			{
				Toast.makeText(getActivity(),R.string.comment_default_text,Toast.LENGTH_LONG).show();
			}
			else
			{
				// The text is already held in commentsToSend, so clearing the field first loses
				// nothing.
				mEnterComment.setText("");
				executeSendComment(commentsToSend);
				executeTask(true);
			}
			break;
		default:
			break;
		}
    }
    /**
     * Posts a view record for this item through TimelineTask under the
     * saveEmprenderSelectedViewClient name, with the user, program and item values read in
     * onCreateView.
     */
    private void executeTaskAnalytics(boolean force) {
        HashMap<String, Object> extras = new HashMap<String, Object>();


        extras.put("type", type);
        extras.put("userId",userId);
        extras.put("timelineId",timelineId);
        extras.put("username",userName);
        extras.put("programName",programName);
        extras.put("campusName",campusName);
        extras.put("programStartYear",startYear);
        extras.put("title",newsTitle);
        TimelineTask task = new TimelineTask(getActivity());
        task.executeTask(Action.ACTION_POST_ANALYTICS, "saveEmprenderSelectedViewClient", extras);
    }
    /**
     * Requests the comments for key through EntrepreneurNewsTask under GET_COMMENTS_LIST; force
     * goes to setForceRefresh and key to the task itself.
     */
    private void executeTask(boolean force) {
		HashMap<String, Object> extras = new HashMap<String, Object>();
		extras.put("timelineId", key);
		EntrepreneurNewsTask task = new EntrepreneurNewsTask(getActivity());
		task.setForceRefresh(force);
		task.setKey(key);
		task.executeTask(Action.ACTION_GET_COMMENT_LIST, EntrepreneurNewsConstants.GET_COMMENTS_LIST, extras);
	}
    /**
     * Reads preferences again and sends the "name" value as username, which can differ from the
     * "username" value held in userName.
     */
    public void executeSendComment(String commentsToSend)
	{
		SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(),
				getActivity().MODE_PRIVATE);
		String userId = user.getString("userId",null);
		String name = user.getString("name",null);
		HashMap<String, Object> extras = new HashMap<String, Object>();
		extras.put("userId", userId);
		extras.put("username", name);
		extras.put("timelineId", timelineId);
		extras.put("comment",commentsToSend);
		EntrepreneurNewsTask task = new EntrepreneurNewsTask(getActivity());
		task.executeTask(Action.ACTION_COMMENT, EntrepreneurNewsConstants.POST_COMMENT, extras);
	}
	@Override
	public void onRefresh() {
		executeTask(true);
	}

    @Override
    public void onResume() {
		super.onResume();
		// Runs on every resume; setBottomSheetCallback replaces the previous callback instead of
		// adding a second one.
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState)
			{
				if(newState == BottomSheetBehavior.STATE_COLLAPSED)
				{

				}
				else if(newState == BottomSheetBehavior.STATE_EXPANDED)
				{
					// Moves the list to its end each time the sheet is fully open.
					commentsList.setSelection(adapter.getCount());
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				// setRotation exists from API 11. The offset runs from 0 collapsed to 1 expanded,
				// so the arrow turns 0 to 180 degrees; halfway, 0.5 gives 90.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					ImageView arrow_icon = (ImageView) bottomSheet.findViewById(R.id.arrow_icon);
					arrow_icon.setRotation(slideOffset * 180);
				}
				Log.d("onSlide","onSlide");
			}
		});

		isVisible = true;
		// Paired with description.onPause in onPause, so the WebView pauses and resumes with the
		// fragment.
		description.onResume();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.menu_timeline_group, false);
    }
	/**
	 * Relies on mEmptyList from the latest onCreateView. It shows the empty view, then hides it
	 * for any size above zero; zero or less leaves it shown.
	 */
	public static void setVisibilityEmptyList(int sizeList) {
		mEmptyList.setVisibility(View.VISIBLE);
		if (sizeList>0) {
			mEmptyList.setVisibility(View.GONE);
		}
	}
	/**
	 * Sizes above zero show the number, for example 3 shows "3"; zero or less makes the badge
	 * INVISIBLE, which keeps its space, unlike the GONE used in onCreateView.
	 */
	public static void showCommentCount(int commentSize) {

		if(commentSize>0){

			badge_count.setVisibility(View.VISIBLE);
			badge_count.setText(String.valueOf(commentSize));
		}else{
			badge_count.setVisibility(View.INVISIBLE);

		}
	}
	@Override
	public void onPause() {
		super.onPause();
		description.onPause();
	}
}
