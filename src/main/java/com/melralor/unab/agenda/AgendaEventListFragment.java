/*
 * Lists agenda events for one key in a swipe-to-refresh list. The list starts from the cached
 * AgendaEventModel list and is refreshed through AgendaEventsTask. onCreateView reads the
 * arguments to choose screen names, empty-list text and menu, binds the adapter, then asks the
 * task for data. The task later reaches back into this class's static fields (adapter, key,
 * visibility flag, action bar, empty view, swipe layout) to update the screen, so those fields
 * hold whatever the most recently created view set. Tapping a row opens the detail fragment and
 * records the visit; the filter menu opens FilterActivity, and a matching result reloads with a
 * forced refresh.
 */
package com.melralor.unab.agenda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaEventModel;
import com.melralor.unab.agenda.model.AgendaEventVO;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.filter.FilterActivity;
import com.melralor.unab.filter.model.FilterModel;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AgendaEventListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private static final String SCREEN_NAME = "NEWS LIST";
	private ListView mList;
	/**
	 * Static so AgendaEventsTask can refill it when a reply for the same key arrives; it is set to
	 * null in onDestroyView.
	 */
	public static AgendaEventListAdapter mAdapter;
	private List<AgendaEventVO> mItems;
	/**
	 * True from onCreateView or onResume until onPause; the task checks it, together with key,
	 * before it touches any view.
	 */
	public static boolean isVisible;
	/**
	 * Selects which cached list AgendaEventModel returns, and is compared with the task's key so
	 * replies for other lists leave this screen alone.
	 */
	public static String key;
	
	public static ActionBar mActionBar;
	public static FragmentActivityMelralor activity;
	private SharedPreferences user;
	/**
	 * True only when the arguments contain "minidash"; it chooses the title and menu and is passed
	 * to the detail screen as "type".
	 */
	private boolean fromMinidash;

	private String type;
	private String screenListName;
	private String screenDetailName;
	private String screenListNameGA;
	private String screenDetailNameGA;
	/**
	 * Key into FilterModel for the saved filter string; the value "EVENTS" selects the event
	 * wording.
	 */
	private String filterKey;
	/**
	 * Stays null until onCreateOptionsMenu runs, so the validateMenuItem call in onCreateView does
	 * nothing on first creation.
	 */
	private MenuItem menuItem;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;
		activity = (FragmentActivityMelralor)getActivity();
		fromMinidash = false;

		String title = getString(R.string.agenda_title_new);
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(title);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.news_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light,
        		android.R.color.holo_orange_light,
        		android.R.color.holo_purple);
        // Converts 24 dp to pixels for this density, e.g. density 2.0 gives 48 px, so the refresh
        // spinner rests 48 px below the top.
        int dp = 24;
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, px);
		
		mEmptyList = (TextView) view.findViewById(R.id.news_list_empty_view);
		
		user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		// When arguments exist, they must carry type, screenListName, screenDetailName and
		// filterKey, because each value is dereferenced with toString.
		Bundle args = getArguments();
		if (args != null) {
			key = args.getString("key");
			fromMinidash = args.containsKey("minidash");
			type = args.get("type").toString();
			screenListName = args.getString("screenListName").toString();
			screenDetailName = args.getString("screenDetailName").toString();
			filterKey = args.getString("filterKey").toString();
			// "EVENTS" marks "evn" notifications read and uses the event empty text; any other
			// filter key marks "new" instead.
			if (filterKey.equals("EVENTS")) {
				NotificationCore.markRead("evn", "", "");
				mEmptyList.setText(R.string.eventnews_empty_list);
				screenName = "EVENTS LIST";
				screenDetailNameGA = "EVENTS DETAIL";
			} else {
				NotificationCore.markRead("new", "", "");
				mEmptyList.setText(R.string.news_empty_list);
			}
		}

		// Arguments are non-null here, since fromMinidash can only become true from them, and they
		// must also hold screenNameDetailGA.
		if (fromMinidash) {
			screenDetailNameGA = args.getString("screenNameDetailGA").toString();
			// minidash
			if (type != null && type.equals("EVENTS")) {
				mEmptyList.setText(R.string.eventnews_empty_list);
				screenName = "LATEST EVENTS LIST";
			} else {
				mEmptyList.setText(R.string.news_empty_list);
				screenName = "LATEST NEWS LIST";
			}
			
			String profile = user.getString("profile", "");
			// On the minidash path, only student and professor profiles get the filter menu.
			if(Role.PROFILE_STUDENT.getRole().equals(profile) || Role.PROFILE_PROFESSOR.getRole().equals(profile)) {
				this.setHasOptionsMenu(true);
				activity.setTitle(getString(R.string.universitylife_title_list));
			} else {
				activity.setTitle(getString(R.string.eventnews_list_title_text_view));
			}
		} else {
			// tab principal
			this.setHasOptionsMenu(true);
			activity.setTitle(screenListName);
			validateMenuItem(menuItem);
		}

		mList = (ListView) view.findViewById(R.id.news_list_view);
		mList.setOnItemClickListener(this);
		
		// setAdapter must run before mItems.size(), because it is what loads mItems from the model
		// cache.
		setAdapter();
		setVisibilityEmptyList(mEmptyList, mItems.size());
		isVisible = true;
		
		// false leaves it to the task to call the service only if the cached list is old enough.
		executeTask(false);
		return view;
	}
	
	/**
	 * The adapter wraps the model's list for this key; the task later clears it and adds the
	 * parsed events through it.
	 */
	private void setAdapter() {
		mItems = AgendaEventModel.getInstance().getEventList(key);
		mAdapter = new AgendaEventListAdapter(getActivity(), mItems);
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.agenda_menu_news, menu);

		// The filter icon shows whether a filter is stored, and the unused "more" item is dropped
		// from the inflated menu.
		menuItem = menu.findItem(R.id.menu_news_filter);
		validateMenuItem(menuItem);
		menu.removeItem(R.id.menu_news_more);
	}

	/**
	 * Returns without effect for a null item; a non-empty stored filter gives the subscription
	 * icon, while null or "" gives the no-filter icon.
	 */
	private void validateMenuItem(MenuItem mi) {
		if (mi != null) {
			String filters = FilterModel.getInstance().getFilter(filterKey);
			if (filters != null && filters.length() > 0) {
				mi.setIcon(R.drawable.head_subcription_btn);
			} else {
				mi.setIcon(R.drawable.head_no_filter_icon);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_news_filter:

			Intent intent = new Intent(getActivity(), FilterActivity.class);
			HashMap<String, String> content = new HashMap<String, String>();
			content.put("key", key);
			content.put("KEY_FILTER", filterKey);
			// KEY_SCREEN is added only for a non-"public" filter key with type EVENTS or NEWS;
			// otherwise FilterActivity gets no screen title.
			if(!filterKey.equals("public") && type != null && type.equals("EVENTS")){
				content.put("KEY_SCREEN", getString(R.string.filter_list_event_title));
			} else if(!filterKey.equals("public") && type != null && type.equals("NEWS")){
				content.put("KEY_SCREEN", getString(R.string.filter_list_news_title));
			}
			intent.putExtra("com.melralor.unab.content", content);
			startActivityForResult(intent, 200);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads only when the result code equals the request code, i.e. FilterActivity returned
		// 200; a cancelled result (0) leaves the list unchanged.
		if (requestCode == resultCode) {
			isVisible = true;
			executeTask(true);
		}
	}

	/**
	 * Each user field defaults to "minidash" when it is missing from preferences; the filter is
	 * sent only when one is stored. refresh=true makes the task call the service even if the
	 * cached data is recent.
	 */
	private void executeTask(boolean refresh) {
		
		HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("userId", user.getString("userId", "minidash"));
		hash.put("userNC", user.getString("userNC", "minidash"));
		hash.put("roleId", user.getString("profile", "minidash"));
		hash.put("carrer", user.getString("carrerCode", "minidash"));
		hash.put("lang", "es");
		
		String filter = FilterModel.getInstance().getFilter(filterKey);
		if (filter != null)
			hash.put("filters", filter);
		
		hash.put("type", "agenda");
		AgendaEventsTask task = new AgendaEventsTask(getActivity());
		task.setForceRefresh(refresh);
		task.setKey(key);
		task.executeTask(Action.ACTION_GET_EVENT, "entrepreneurshipGetEntrepreneurshipClient", hash);
	}
	
	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// position indexes mItems, the same list the adapter shows, so row and event stay aligned.
		AgendaEventVO event = mItems.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("event", event);
		bundle.putSerializable("key", key);
		bundle.putBoolean("type", fromMinidash);
		bundle.putString("From", "agenda");

		AgendaEventDetailFragment detailFragment = new AgendaEventDetailFragment();
		detailFragment.setArguments(bundle);

		fragmentTransaction.replace(R.id.main_container, detailFragment);
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		// Runs the replace at once, so the detail screen is shown before the visit is recorded.
		fragmentManager.executePendingTransactions();

		//Save the action to the background
		HashMap<String, Object> hash = new HashMap<String, Object>();
		// Records the opened event through ACTION_SAVE_DATA; unlike the list request, missing user
		// fields default to "" here.
		hash.put("userId", user.getString("userId", ""));
		hash.put("userNC", user.getString("userNC", ""));
		hash.put("emprenderId", event.getReference());
		hash.put("emprenderTitle", event.getTitle());
		hash.put("programName", user.getString("programName", ""));
		hash.put("campusName", user.getString("campusName", ""));
		hash.put("programStartYear", user.getString("programStartYear", ""));
		hash.put("type", "agenda");

		AgendaEventsTask task = new AgendaEventsTask(getActivity());
		task.executeTask(Action.ACTION_SAVE_DATA, "saveEnterpreneurshipDataClient", hash);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On return from the detail or filter screen, this refreshes the subtitle and empty view
		// and lets the task decide whether to reload.
		FragmentMelralor.updateLastUpdate(AgendaEventModel.getInstance().getLastUpdate(key), mActionBar);
		setVisibilityEmptyList(mEmptyList, mItems.size());
		executeTask(false);
		isVisible = true;
		validateMenuItem(menuItem);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static references only if they still belong to this fragment's view.
		if (mAdapter == mList.getAdapter()) {
			mAdapter = null;
			mActionBar = null;
			activity = null;
			mEmptyList = null;
			mSwipeRefreshLayout = null;
		}
	}

	/**
	 * Uses the static empty view, so it needs a live view, because onDestroyView nulls it; size 0
	 * leaves the view visible, and size 3 hides it.
	 */
	public static void setVisibilityEmptyList(int size) {
		mEmptyList.setVisibility(View.VISIBLE);
		if (size > 0) {
			mEmptyList.setVisibility(View.GONE);
		}
	}
	
	public static void updateLastUpdate(Context context) {
		String text = context.getString(R.string.never);
		// A last-update date of Date(0) means the list was never loaded, and shows the "never"
		// text instead of a time-ago text.
		if (!AgendaEventModel.getInstance().getLastUpdate(key).equals(new Date(0L)))
			text = MelralorDate.getTimeAgo(AgendaEventModel.getInstance().getLastUpdate(key).getTime());
		if (mActionBar != null)
			mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + text);
	}

}
