/*
 * Shows the past events for one cache key, first from the list cached in EventModel and then from
 * a fetch started through EventTask. onCreateView reads the arguments, sets up the action bar, the
 * swipe-to-refresh container and the list, and starts a non-forced fetch. The public static fields
 * let code outside the instance reach the current views and flags. onDestroyView sets these views
 * back to null, and onResume acts on the forceToRefresh and updateAdapter flags once each. A
 * tapped row opens EventDetailFragment, and the "new" menu item opens either CourseActivity or
 * EventNewFragment, depending on type.
 */
package com.melralor.unab.event;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.course.CourseActivity;
import com.melralor.unab.course.CourseConstants;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.event.model.EventModel;
import com.melralor.unab.event.model.EventVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventPastListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{

	private final static String SCREEN_NAME = "EVENT PAST LIST";

	private EventConstants.TYPE type;

	/**
	 * Static so the static setVisibilityEmptyList helpers can reach it; null outside the
	 * onCreateView–onDestroyView window.
	 */
	private static TextView mEmptyList;

	private List<EventVO> mItems;

	public static EventAdapter mAdapter;

	public static SwipeRefreshLayout mSwipeRefreshLayout;

	public static ActionBar mActionBar;

	public static String key;

	public static boolean forceToRefresh;

	public static boolean isVisible;

    public static boolean updateAdapter;

	private CourseVO courseSelected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		Bundle bundle = getArguments();
        if (bundle != null) {
            // The cache key is the argument suffixed with "-past": "dash" becomes "dash-past", and
            // a missing "key" argument becomes "null-past" through string concatenation.
            key = bundle.getString("key")+"-past";
            type = (EventConstants.TYPE) bundle.get("type");
            if (bundle.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.event_list_title_text_view);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		accessibilityFragmentNameScreen((AppCompatActivity)getActivity(), R.string.event_list_title_text_view);
		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.event_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
                android.R.color.holo_purple);
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		mEmptyList = (TextView)view.findViewById(R.id.event_list_empty);
		// getEventList returns the cached list object itself, or a new empty list when none is
		// stored, so the adapter and onItemClick share the same list.
		mItems = EventModel.getInstance().getEventList(key);
		mAdapter = new EventAdapter(getActivity(), mItems);
		// The size-only overload toggles the empty label without touching the adapter rows.
		setVisibilityEmptyList(mItems.size());
		ListView listView = (ListView)view.findViewById(R.id.event_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		isVisible = true;
		updateAdapter = false;
		// A non-forced fetch; onRefresh and onResume pass true instead.
		executeTask(false, courseSelected);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		EventVO eventVO = mItems.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("event", eventVO);
		bundle.putSerializable("key", key);
		EventDetailFragment eventDetailFragment = new EventDetailFragment();
		eventDetailFragment.setArguments(bundle);
		ft.replace(R.id.main_container, eventDetailFragment);
		ft.addToBackStack("DETAIL");
		ft.commit();
		// Runs the committed replacement at once instead of on a later main-loop pass.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.menu_event, menu);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		String roleId = sharedPreferences.getString("roleId", null);
		// The constant's role string is the receiver, so a missing "roleId" preference (null) just
		// keeps the item. Students lose "new", and every role loses "add" and "send".
		if(Role.STUDENT.getRole().equals(roleId)) {
			menu.removeItem(R.id.menu_event_new);
		}
		menu.removeItem(R.id.menu_event_add);
		menu.removeItem(R.id.menu_event_send);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_event_new) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Dashboard lists go through CourseActivity with request code 200, passing a nested
			// content map whose "type" is NEW. Course lists open EventNewFragment in place, with
			// the selected course if there is one. Any other type does nothing here, and the item
			// always also reaches super.
			if (EventConstants.TYPE.DASH.equals(type)) {
				Intent intent = new Intent(getActivity(), CourseActivity.class);
				Map<String, Object> content = new HashMap<>();
				content.put("type", EventConstants.TYPE.NEW);
				content.put("key", key);
				Map<String, Object> hashMap = new HashMap<>();
				hashMap.put("type", CourseConstants.TYPE.NO_DASH);
				hashMap.put("key", "dashProfessor");
				hashMap.put("class", getActivity().getClass());
				hashMap.put("com.melralor.unab.content", content);
				intent.putExtra("com.melralor.unab.content", (HashMap<String, Object>) hashMap);
				startActivityForResult(intent, 200);
			}else if (EventConstants.TYPE.COURSE.equals(type)) {
				EventNewFragment eventNewFragment = new EventNewFragment();
				Bundle bundle = new Bundle();
				if (courseSelected != null) {
					bundle.putSerializable("course", courseSelected);
				}
				eventNewFragment.setArguments(bundle);
				ft.replace(R.id.main_container, eventNewFragment);
				ft.addToBackStack(null);
				ft.commit();
				fragmentManager.executePendingTransactions();
			}

		} 

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		executeTask(true, courseSelected);
	}

	@NonNull
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<>();
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parameters.put("userId",sharedPreferences.getString("userId", null));
		parameters.put("userNC",sharedPreferences.getString("userNC", null));
		parameters.put("roleId", sharedPreferences.getString("profile", null));
		parameters.put("userTokens",sharedPreferences.getString("userTokens","NOMOODLE"));
		parameters.put("lang","es");
		parameters.put("numMax",sharedPreferences.getString("numMaxList", "20"));
		parameters.put("SOURCE","BOTH");
		parameters.put("TYPE","PAST");
		parameters.put("FROM","USER");
		return parameters;
	}

	@NonNull
	private HashMap<String, Object> getParameters(CourseVO courseVO) {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		HashMap<String, Object> parameters = getParameters();
		parameters.put("FROM","COURSE");
		if (courseVO != null) {
			if (courseVO.getCourseIdMoodle().equals("0")){
				parameters.put("SOURCE","MOOCOM");
			}else {
				parameters.put("SOURCE",courseVO.getTypeId());
			}
			parameters.put("courseIdMelralor",courseVO.getCourseShortName());
			parameters.put("courseIdMoodle",courseVO.getCourseIdMoodle());
			parameters.put("reference",courseSelected.getReference());
		}
		return parameters;
	}

	@NonNull
	private HashMap<String, Object> getParametersBB(CourseVO courseVO) {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		HashMap<String, Object> parameters = getParameters();
		parameters.put("FROM","COURSE");
		if (courseVO != null) {
			parameters.put("userData",sharedPreferences.getString("username","") );
			parameters.put("courseData",courseSelected.getPlatformId());
			parameters.put("days","20");
			parameters.put("roleId", sharedPreferences.getString("roleId", null));

		}
		return parameters;
	}

	/**
	 * The task gets this fragment and the cache key before it starts. DASH queries the user's
	 * calendar by day; every other type, null included, queries the course calendar with the
	 * course parameters.
	 */
	private void executeTask(boolean isForceRefresh, CourseVO courseVO) {
		EventTask eventTask = new EventTask(getActivity());
		eventTask.setForceRefresh(isForceRefresh);
		eventTask.setFragment(EventPastListFragment.this);
		eventTask.setKey(key);
		if (EventConstants.TYPE.DASH.equals(type)) {
			eventTask.executeTask(Action.GET_EVENT_LIST_OLD, "eventBBGetCalendarByUserByDayClientV5", getParameters());
		}else {
			eventTask.executeTask(Action.GET_EVENT_LIST_OLD_BB, "eventBBGetCalendarByCourseClientV5", getParametersBB(courseVO));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the "last update" subtitle each time the fragment returns to the foreground.
		updateLastUpdate(getActivity());

		if (forceToRefresh) {
			// Cleared before the fetch so that a single request from elsewhere triggers a single
			// forced reload. Types other than DASH and COURSE skip it here.
			forceToRefresh = false;
			if (EventConstants.TYPE.DASH.equals(type)) {
				executeTask(true, null);
			}else if (EventConstants.TYPE.COURSE.equals(type)) {
				executeTask(true, courseSelected);
			}
		}
		if (updateAdapter) {
			// Reloads the adapter rows from the cache; the flag is then cleared so later resumes
			// skip this reload until it is set again.
			setVisibilityEmptyList(EventModel.getInstance().getEventList(key));
			updateAdapter = false;
		}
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
		// Nulled so the static helpers return early instead of touching views of a destroyed
		// layout, and the static fields stop holding them.
		mEmptyList = null;
		mAdapter = null;
		mSwipeRefreshLayout = null;
		mActionBar = null;
	}

	public static void updateLastUpdate(Context context) {
		String time = context.getString(R.string.never);
		// Date(0) is the value a never-filled cache entry gets, so it shows the "never" text; any
		// other date is shown as time ago. It reads the static key, so it reflects the fragment
		// that ran onCreateView most recently.
		if (!EventModel.getInstance().getLastUpdate(key).equals(new Date(0))) time = MelralorDate.getTimeAgo(EventModel.getInstance().getLastUpdate(key).getTime());
		if (mActionBar != null) {
			mActionBar.setSubtitle(context.getText(R.string.last_update)+" "+time);
		}
	}

	/**
	 * Does nothing unless onCreateView has run and the view is not yet destroyed, since mEmptyList
	 * is only set in between.
	 */
	public static void setVisibilityEmptyList(int listSize) {
		if (mEmptyList == null) return;
		// Shown first and hidden only for a positive size, so 0 (or a negative value) leaves the
		// "empty" label visible.
		mEmptyList.setVisibility(View.VISIBLE);
		if (listSize > 0) {
			mEmptyList.setVisibility(View.GONE);
		}
	}

	public static void setVisibilityEmptyList(List<EventVO> list) {
		if (mEmptyList == null || mAdapter == null) return;
		mEmptyList.setVisibility(View.VISIBLE);
		// The adapter's rows are emptied, so an empty list shows only the label.
		mAdapter.clear();
		// Rows are added one by one after the clear, so the adapter ends up holding exactly the
		// given list.
		if (list.size() > 0) {
			mEmptyList.setVisibility(View.GONE);
			for (EventVO eventVO : list) {
				mAdapter.add(eventVO);
			}
		}
	}

}
