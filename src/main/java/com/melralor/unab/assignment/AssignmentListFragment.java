/*
 * Shows the assignment list for one course. The list comes first from the model's cache under a
 * key from the arguments, and then from AssignmentTask, which may fetch fresh data. Static fields
 * hold the adapter, key, visibility flag, swipe layout, empty label and action bar, so a running
 * AssignmentTask can update this screen. isVisible is true from onCreateView or onResume until
 * onPause, and the task touches the views only while it is true and its key matches. Opening the
 * screen runs a non-forced fetch, and pull-to-refresh runs a forced one. Tapping a row replaces
 * this fragment with the detail view on the back stack.
 */
package com.melralor.unab.assignment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.assignment.model.AssignmentModel;
import com.melralor.unab.assignment.model.AssignmentVO;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AssignmentListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
    private static final String SCREEN_NAME = "ASSIGNMENT LIST";
	/**
	 * Static so AssignmentTask can clear and refill it when a fetch completes.
	 */
	public static AssignmentAdapter mAdapter;
	
	/**
	 * Names the cached list on screen; a task compares its own key with this before touching any
	 * view.
	 */
	public static String key;
	/**
	 * Read by AssignmentTask before it updates the views; cleared in onPause.
	 */
	public static boolean isVisible = false;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	public static ActionBar mActionBar;
	/**
	 * Supplies the course ids for the request parameters and the reference used to mark
	 * notifications read.
	 */
	private CourseVO courseSelected;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.assignment_list_view_noral_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If there are no arguments, key keeps whatever value the static field already holds.
            key = getArguments().getString("key");
            if(bundle.containsKey("course"))
            {
                courseSelected = (CourseVO) this.getArguments().get("course");
            }
        }
        
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        mActionBar = activity.getSupportActionBar();
        mActionBar.setTitle(R.string.task_list_title);
        accessibilityFragmentNameScreen(activity, R.string.task_list_title);
        
        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.task_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // The spinner starts at 0 and ends 24dp down, converted to pixels by display density. At
        // density 2.0, for example, that is 48 pixels.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
        		(int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24,
                        getResources().getDisplayMetrics()));
        
        mEmptyList = (TextView)rootView.findViewById(R.id.task_list_empty);
        
        AssignmentModel model = AssignmentModel.getInstance();
        // The cached list is shown at once, before any network call completes.
        List<AssignmentVO> list = model.getTaskList(key);
        mAdapter = new AssignmentAdapter(getActivity(), list);
        // The empty label is set from the cached size; a zero-length list shows it.
        setVisibilityEmptyList(mEmptyList, list.size());
        
        ListView mListView = (ListView) rootView.findViewById(R.id.task_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        
        // Set before executeTask, so the task's guarded UI updates already apply while it starts
        // the call.
        isVisible = true;
        
        // A non-forced run fetches only when the base task judges it time to refresh or a call is
        // already in flight.
        executeTask(false);
        
        // Mark read
        NotificationCore.markRead("asg", null, courseSelected.getReference());
        
		return rootView;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        
        // The position indexes the adapter's current list, which a completed fetch may have
        // replaced.
        AssignmentVO task = mAdapter.getItem(position);
        
        Bundle bundle = new Bundle();
    	// Put under KEY_TASK, where AssignmentDetailFragment reads it back.
    	bundle.putSerializable(AssignmentConstants.KEY_TASK, task);
        AssignmentDetailFragment fragment = new AssignmentDetailFragment();
        fragment.setArguments(bundle);
        
        mFragmentTransaction.replace(R.id.main_container, fragment);
        // Added to the back stack, so back returns to this list.
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
        // Commits the replacement at once instead of on a later pass.
        mFragmentManager.executePendingTransactions();
    }

	@Override
	public void onRefresh() {
		// A forced run always calls the service unless a call for this key is already in flight.
		executeTask(true);
	}

	private void executeTask(final boolean forceRefresh)
	{
	    AssignmentTask mTask = new AssignmentTask(getActivity());
	    mTask.setForceRefresh(forceRefresh);
	    mTask.setKey(key);
	    mTask.executeTask(Action.GET_TASK_LIST, AssignmentConstants.ASSIGNMENTS_GET_LIST, getParameters());		
	}
	
    private HashMap<String, Object> getParameters()
    {
        HashMap<String, Object> parameters = new HashMap<>();
        // The preferences file is named after the app package.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        
        // Missing preference values are sent as null, except userTokens, which falls back to
        // "NOMOODLE".
        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("userNC", prefs.getString("userNC", null));
        parameters.put("roleId", prefs.getString("profile", null));
        parameters.put("userTokens", prefs.getString("userTokens",
                "NOMOODLE"));
        // The language parameter is always "es".
        parameters.put("lang", "es");
        parameters.put("courseIdLMS", courseSelected.getCourseIdMoodle());
        parameters.put("moodleType", courseSelected.getTypeId());
        
        return parameters;
    }

	@Override
	public void onResume() {
		super.onResume();
        
		AssignmentModel model = AssignmentModel.getInstance();
		// A fetch may have finished while this screen was paused, so the last-update date and the
		// empty label are refreshed from the model.
		Date lastDate = model.getLastUpdate(key);
        updateLastUpdate(lastDate, mActionBar);
		
		List<AssignmentVO> list = AssignmentModel.getInstance().getTaskList(key);
        setVisibilityEmptyList(mEmptyList, list.size());
        
        isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops AssignmentTask from touching this screen's views while it is not showing.
		isVisible = false;
	}
	
}
