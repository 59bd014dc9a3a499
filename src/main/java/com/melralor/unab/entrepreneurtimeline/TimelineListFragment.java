/*
 * Shows the timeline items for one data set, chosen by `key`, in a RecyclerView with
 * pull-to-refresh and endless scrolling. onCreateView reads `key` from the arguments and the
 * user's role from shared preferences, builds the adapter and the scroll listener, then starts a
 * "reset" fetch. executeTask builds a request body and hands it to a TimelineTask; the static
 * loadList then copies TimelineModel's list for `key` into the adapter. Most fields are static, so
 * every instance shares one key, adapter, view set and menu, and the most recently created view
 * overwrites them. Tapping an item replaces main_container with a details fragment picked by the
 * item's view type and adds it to the back stack.
 */
package com.melralor.unab.entrepreneurtimeline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.TimelineAgenda.TimelineAgendaDetails;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.challenge.ChallengeDetailsFragment;
import com.melralor.unab.entrepreneurnews.EntrepreneurNewsFragment;
import com.melralor.unab.entrepreneurprofile.EntrepreneurProfileActivity;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.guide.GuideDetailsFragment;
import com.melralor.unab.jobportal.EntrepreneurJobPortalDetails;
import com.melralor.unab.mypublishedoffers.PublishOfferActivity;
import com.melralor.unab.tips.TipsDetailsFragment;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimelineListFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener, TimelineAdapter.OnItemClickListener {
	
	/*
	 * The key identifies the data set of the model this list shows
	 */
	public static String key;
	
	/*
	 * Name of this screen
	 */
	private static final String SCREEN_NAME = "ENTREPRENEUR TIMELINE LIST";
	
	/*
	 * The fragment title is useful to define the title that will appear on action bar
	 */
	public static int FRAGMENT_TITLE = R.string.entrepreneur_timeline_title;

	
	/**
	 * Stored by onCreateOptionsMenu and cleared in onDestroy; onResume reapplies role visibility
	 * only while it is non-null.
	 */
	public static Menu mMainMenu; //menu options container
	/**
	 * Static and dereferenced without a check in setActionBar, so onCreateView must have run
	 * before any call to setActionBar.
	 */
	public static ActionBar mActionBar;
	
	public ListView mTimelineList;
	public static TimelineAdapter mAdapter;
	public static RecyclerView recyclerView;
	public static TextView mEmptyList;

	/**
	 * Holds the list most recently passed to the adapter by loadList.
	 */
	private static List<TimelineVO> mItems;

	/**
	 * Its onLoadMore asks the server for older items with a "next" request.
	 */
	private EndlessRecyclerViewScrollListener scrollListener;

	/**
	 * Set true in onCreateView and onResume, and in setUserVisibleHint when a view exists; set
	 * false in onPause, or when the hint arrives before the view exists.
	 */
	public static boolean isVisible=false;

	/**
	 * Preferences file named after the package; executeTask opens the same file.
	 */
	private static SharedPreferences user;
	/**
	 * Read from the "profile" preference; null when absent, which setUpOptionsVisibility treats as
	 * a non-student role.
	 */
	private String roleType;
	/**
	 * Defaults to "0"; only "1" makes the Tie menu item visible to students.
	 */
	private String isRegister;
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Screen height in dp; the shown code only logs it.
	 */
	float deviceHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(
				R.layout.entrepreneur_timeline_list_view_normal_p_style1, container, false);

		//Reference to the action bar of the activity
		mActionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();

		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);

		//Getting the key from arguments
		Bundle args = getArguments();
		// Expects a HashMap stored under "com.melralor.unab.content" that contains "key"; with no
		// arguments, the static key keeps whatever value it had before.
		if (args != null){
			HashMap<String, String> paramsHash = (HashMap) args.get("com.melralor.unab.content");
			key = paramsHash.get("key");
		}
		
		user = this.getActivity().getSharedPreferences(
				this.getActivity().getPackageName(), Context.MODE_PRIVATE);

		roleType = user.getString("profile", null);

		isRegister = user.getString("entreprenuerStatus", "0");

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.timeline_list_container);

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// Sets the end offset of the refresh spinner to 24dp in pixels, so density 2.0 gives 48
		// px.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		mEmptyList = (TextView) rootView.findViewById(R.id.list_empty);
		
		// Each created view replaces the shared static adapter, so loadList always fills the
		// newest list.
		mAdapter =  new TimelineAdapter();
		mAdapter.setOnItemClickListener(this);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(mAdapter);

		scrollListener = new EndlessRecyclerViewScrollListener(
				(LinearLayoutManager)recyclerView.getLayoutManager()) {
					@Override
					public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
						//Triggering the task to get older posts
						executeTask(true, "next");	
					}
		};
		recyclerView.addOnScrollListener(scrollListener);

		//Checking de device's height
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels divided by density gives dp; for example, 1920 px at density 3.0 gives 640.
		deviceHeight = getResources().getDisplayMetrics().heightPixels/dm.density;
		Log.d("Device", "Height:"+deviceHeight);

		isVisible = true;

		// The first load always uses the "reset" request.
		executeTask(true, "reset");
		
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set while the base class's
		// onCreate runs.
		this.screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		updateLastUpdate(TimelineModel.getInstance().getLastUpdate(key), mActionBar);

		Log.d("onResume", "TimelineListFragment");

		((TimelineActivity) getActivity()).refreshCurrentPage();

		// Title and subtitle are set here only while the pager shows its first page.
		if(TimelineActivity.mPager.getCurrentItem()==0)
			setActionBar();
		



		//refreshing respective menus when coming back to this fragment
		if(mMainMenu!=null)
			setUpOptionsVisibility(mMainMenu);

		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("onPause", "TimelineListFragment");
		
		isVisible = false;
	}

	/**
	 * Drops the static menu reference so a destroyed fragment's menu is not reused by onResume.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		//clearing References
		mMainMenu=null;

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("onStart", "TimelineListFragment");

		setActionBar();
	}

	/**
	 * Called by the swipe gesture; asks only for newer items, while the adapter keeps its current
	 * contents until the task reloads it.
	 */
	@Override
	public void onRefresh() {
		
		//Triggering the task to check of updates
		 executeTask(true, "refresh");

	}


	/****
	 * METHODS TO HANDLE THE MENU BUTTONS 
	 ****/

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


		// Kept before inflating, so later visibility updates act on the menu filled below.
		mMainMenu = menu;

		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu to use in the action bar
		inflater.inflate(R.menu.menu_timeline, mMainMenu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_tie:
			Intent launchIntent = new Intent(getContext(), PublishOfferActivity.class);
			// Opens the publish screen with the same "dashStudent" key that the details screens
			// receive.
			launchIntent.putExtra("key", "dashStudent");
			startActivity(launchIntent);
			return true;

		case R.id.menu_profile:
			// Forwards the host activity's intent extras unchanged to the profile screen.
			Bundle extras = getActivity().getIntent().getExtras();

			launchIntent = new Intent(getContext(), EntrepreneurProfileActivity.class);
			launchIntent.putExtras(extras);
			startActivity(launchIntent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}


	/**
	 * Set Up the visibility of the menu options for the user' role
	 */
	private void setUpOptionsVisibility(Menu menu) {


		MenuItem tiePub = menu.findItem(R.id.menu_tie);
		MenuItem profile = menu.findItem(R.id.menu_profile);

		// Returns early only when both items are missing.
		if(tiePub==null && profile==null)
		{
			return;
		}
		// Students keep the profile item as it is, and see Tie only when their status is "1";
		// every other role, including a null role, hides both.
		if("student".equals(roleType)) {
			if(isRegister.equals("1"))
				tiePub.setVisible(true);
			else
				tiePub.setVisible(false);

		}
		// for any other role hide both the "Tie" and the profile buttons
		else {
			tiePub.setVisible(false);
			profile.setVisible(false);
		}

	}



	/**
	 * Runs each time before the menu is shown, so role changes in preferences take effect on the
	 * next display.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		setUpOptionsVisibility(menu);


	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		Log.d("TimelineFragment", "setUserVisibleHint");

		// isVisible follows whether the view exists, not the isVisibleToUser argument.
		if (this.getView() != null)
		{
			isVisible=true;
			Log.d("TimelineFragment", "isVisible");

			setActionBar();

		}else
		{
			isVisible = false;
		}
	}
	
	/*** TASK TO GET THE TIMELINE LIST FROM SERVER ***/
	
	/**
	 * @param forceRefresh if needed to force fetch
	 * @param refreshType used to indicate which REST method will be used in the backend
	 */
	private void executeTask(boolean forceRefresh, String refreshType){

		SharedPreferences settings = this.getActivity().getSharedPreferences(
				this.getActivity().getPackageName(), Context.MODE_PRIVATE);

		// A new task per request, carrying the force flag and the current key.
		TimelineTask timelineTask = new TimelineTask(getActivity());
		timelineTask.setForceRefresh(forceRefresh);
		timelineTask.setKey(key);
		
		HashMap<String, Object> bodyContent  = new HashMap<String, Object>();

		// For "next" with, say, 20 items, the body holds refreshType, the model's current
		// timestamp as timestampNewer, item 19's pubDate as timestampOlder, and the known ids;
		// with an empty adapter, only refreshType and ids are sent.
		switch(refreshType){
		case "next":
			
			bodyContent.put("refreshType", "next");
			
			if(mAdapter.getItemCount() > 0){
				
				//timestampNewer:
				bodyContent.put("timestampNewer", TimelineModel.getInstance().getActualTimestamp(key));

				//timestampOlder:
				bodyContent.put("timestampOlder", mAdapter.getList().get(mAdapter.getItemCount() -1).getPubDate());
			}
			
			bodyContent.put("ids", TimelineModel.getInstance().getTimelineIdList(key));
			
			timelineTask.executeTask(Action.GET_ENTREPRENEUR_TIMELINE_NEXT, "timelineGetNewItemsClient", bodyContent);
			
			break;
		// Builds the same body as "next" and differs only in refreshType and the Action value.
		case "refresh":
			
			bodyContent.put("refreshType", "refresh");

			if(mAdapter.getItemCount() > 0){
				
				//timestampNewer:
				bodyContent.put("timestampNewer", TimelineModel.getInstance().getActualTimestamp(key));

				//timestampOlder:
				bodyContent.put("timestampOlder", mAdapter.getList().get(mAdapter.getItemCount() -1).getPubDate());
			}
			
			bodyContent.put("ids", TimelineModel.getInstance().getTimelineIdList(key));
			
			timelineTask.executeTask(Action.GET_ENTREPRENEUR_TIMELINE_REFRESH, "timelineGetNewItemsClient", bodyContent);
			
			break;
			
		// Sends only refreshType, and forces a fetch whatever forceRefresh was passed.
		case "reset":			
			bodyContent.put("refreshType", "reset");

			//Forcing the fetching process on a reset
			timelineTask.setForceRefresh(true);
			
			timelineTask.executeTask(Action.GET_ENTREPRENEUR_TIMELINE_RESET, "timelineGetNewItemsClient", bodyContent);
			
			break;

		}
		
	}
	
	/**
	 * Shorthand for a "reset" request.
	 */
	private void executeTask(boolean forceRefresh){
		executeTask(forceRefresh, "reset");
	}
	
	///*** ADAPTER METHODS ***/

	public static void loadList(){
		
		// Reads the model's list for key, then sets the adapter's visible count to the model's
		// page length without notifying it, and shows the empty message from the resulting count.
		mItems = TimelineModel.getInstance().getTimelineList(key);
		mAdapter.loadList(mItems);
		mAdapter.setItemCount(TimelineModel.getInstance().getPageLength(key), false);
		setVisibilityEmptyList(mAdapter.getItemCount());
	}
	
	/**
	 * Shows the message first, then hides it only for a count above zero, so 0 leaves it shown.
	 */
	public static void setVisibilityEmptyList(int itemCount){
		mEmptyList.setVisibility(View.VISIBLE);
		if(itemCount > 0) {
			mEmptyList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The adapter contents are emptied, then refilled when the list has items; an empty one shows
	 * the empty message over an empty adapter.
	 */
	public static void setVisibilityEmptyList(List<TimelineVO> sourceList){
		
		mEmptyList.setVisibility(View.VISIBLE);
		mAdapter.clear();
		if(sourceList.size() > 0) {
			mEmptyList.setVisibility(View.GONE);

			// Items are added one at a time, in source order.
			for(TimelineVO item : sourceList){
				mAdapter.add(item);
			}
		}
	}

	@Override
	public void onItemClick(View itemView, int position) {


		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();


		// position indexes the model's list for key, the same list that loadList gives the
		// adapter, so both must hold the same order.
		TimelineVO timelineItem = TimelineModel.getInstance().getTimelineList(key).get(position);


		// Every details screen receives the tapped item as "TIMELINE" and "dashStudent" as "key".
		Bundle newFragInfo = new Bundle();
		newFragInfo.putString("key", "dashStudent");
		newFragInfo.putSerializable("TIMELINE", timelineItem);

		// View types: 0 agenda, 1 challenge, 2 guide, 3 job, 4 news, 5 tip
		switch(mAdapter.getItemViewType(position)){

		case(TimelineConstants.TYPE_AGENDA):
			TimelineAgendaDetails timelineAgendaDetails = new TimelineAgendaDetails();
			timelineAgendaDetails.setArguments(newFragInfo);

			transaction.replace(R.id.main_container, timelineAgendaDetails);
			transaction.addToBackStack("AGENDA DETAIL");
			transaction.commit();
			// Runs the commit at once, so the details fragment is in place before onItemClick
			// returns; view types with no case open nothing.
			fragmentManager.executePendingTransactions();
			break;

		case(TimelineConstants.TYPE_CHALLENGE):

			ChallengeDetailsFragment challengeDetailsFragment = new ChallengeDetailsFragment();
			challengeDetailsFragment.setArguments(newFragInfo);


			transaction.replace(R.id.main_container, challengeDetailsFragment);
			transaction.addToBackStack("CHALLENGE DETAIL");
			transaction.commit();
			fragmentManager.executePendingTransactions();
			break;

		case(TimelineConstants.TYPE_GUIDE):

			GuideDetailsFragment guideDetailsFragment = new GuideDetailsFragment();
			guideDetailsFragment.setArguments(newFragInfo);


			transaction.replace(R.id.main_container, guideDetailsFragment);
			transaction.addToBackStack("GUIDE DETAIL");
			transaction.commit();
			fragmentManager.executePendingTransactions();
			break;
		case(TimelineConstants.TYPE_JOB_OFFER):

			EntrepreneurJobPortalDetails JobPortalDetailsFragment = new EntrepreneurJobPortalDetails();
			// The job details screen also receives From=timeline.
			newFragInfo.putString("From","timeline");
			JobPortalDetailsFragment.setArguments(newFragInfo);


			transaction.replace(R.id.main_container, JobPortalDetailsFragment);
			transaction.addToBackStack("JOB Portal DETAIL");
			transaction.commit();
			fragmentManager.executePendingTransactions();
			break;

		case(TimelineConstants.TYPE_TIPS):

			TipsDetailsFragment tipsDetailsFragment = new TipsDetailsFragment();
			tipsDetailsFragment.setArguments(newFragInfo);


			transaction.replace(R.id.main_container, tipsDetailsFragment);
			transaction.addToBackStack("TIPS DETAIL");
			transaction.commit();
			fragmentManager.executePendingTransactions();
			break;

		case(TimelineConstants.TYPE_NEWS):


			EntrepreneurNewsFragment entrepreneurNewsFragment = new EntrepreneurNewsFragment();
			entrepreneurNewsFragment.setArguments(newFragInfo);


			transaction.replace(R.id.main_container, entrepreneurNewsFragment);
			transaction.addToBackStack("NEWS DETAIL");
			transaction.commit();
			fragmentManager.executePendingTransactions();
			break;
		}


	}
	
	/**
	 * The subtitle shows "never" when the model's last update equals Date(0); otherwise it shows a
	 * relative time built from that Date's milliseconds.
	 */
	public static void updateLastUpdate(Context context){
		
		String lastUpdateText = context.getString(R.string.never);
		if(!TimelineModel.getInstance().getLastUpdate(key).equals(new Date(0))){
			lastUpdateText = MelralorDate.getTimeAgo(TimelineModel.getInstance().getLastUpdate(key).getTime());
		}

		// Changes the subtitle only when the action bar already has one, so this never adds a
		// subtitle where none was set.
		if(mActionBar != null && mActionBar.getSubtitle() != null)
			mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + lastUpdateText);
	}

	/**
	 * Sets the title from FRAGMENT_TITLE, then the subtitle from the model's last update for key.
	 */
	public static void setActionBar() {

		mActionBar.setTitle(FRAGMENT_TITLE);


		updateLastUpdate(TimelineModel.getInstance().getLastUpdate(key), mActionBar);
	}

}
