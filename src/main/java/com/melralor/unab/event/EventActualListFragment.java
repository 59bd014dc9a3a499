/*
 * Shows the current events for one model section and keeps them fresh through a background task.
 * The section key is the argument key with "-actual" appended. The cached list from EventModel is
 * shown first, then an EventTask is started with this fragment, the key and a force flag. The task
 * calls the per-user endpoint for DASH and the per-course endpoint for any other type.
 * Swipe-to-refresh, a course-picker result and the forceToRefresh flag all start a forced run.
 * Views, adapter, key and flags are public static so the static helpers and other classes can
 * reach them without an instance. They are set in onCreateView and nulled in onDestroyView, and
 * the helpers return early when a view is null.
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

public class EventActualListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    // Constants
    private static final String SCREEN_NAME = "EVENT ACTUAL LIST";

    // Handlers
    public static EventAdapter mAdapter;

    // Control
    public static String key;
    /**
     * True from onCreateView or onResume until onPause, and set again when an activity result
     * arrives.
     */
    public static boolean isVisible;
    /**
     * When set, the next onResume clears it and starts one forced fetch.
     */
    public static boolean forceToRefresh;
    /**
     * When set, the next onResume reloads the adapter from the model and clears the flag.
     */
    public static boolean updateAdapter;

    // Views
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;

    // Data Structures
    private List<EventVO> mItems;

    private EventConstants.TYPE type;

    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppCompatActivity activity =  (AppCompatActivity)getActivity();
        View view = inflater.inflate(R.layout.event_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle args = getArguments();

        if (args != null) {

            // Keeps this list apart from other sections in the model; for example, a key "abc"
            // becomes "abc-actual".
            key = args.getString("key") + "-actual";
            type = (EventConstants.TYPE) args.get("type");

            if(getArguments().containsKey("course")){

                courseSelected = (CourseVO)getArguments().get("course");

            }

        }

        mActionBar = activity.getSupportActionBar();
        mActionBar.setTitle(R.string.event_list_title_text_view);

        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.event_list_title_text_view);

        // Configure swipe refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.event_container);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Set the offset for the action bar
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, getResources().getDisplayMetrics()));

        // Empty list
        mEmptyList = (TextView) view.findViewById(R.id.event_list_empty);

        // Load data structures and the adapter
        mItems = EventModel.getInstance().getEventList(key);
        // Starts with whatever the model holds for the key; the fetch started below can replace it
        // later.
        mAdapter = new EventAdapter(getActivity(), mItems);

        // Shows the empty label when the cache has no events.
        setVisibilityEmptyList(mItems.size());

        // Save references to views
        ListView lv = (ListView) view.findViewById(R.id.event_list);

        // Add the adapter to the views
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);

        isVisible = true;
        updateAdapter = false;

        // The first fetch is not forced. On the dashboard courseSelected is usually null, and DASH
        // does not use it.
        this.executeTask(false, courseSelected);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The position indexes mItems, the list the adapter was built on.
        EventVO item = mItems.get(position);

        Bundle args = new Bundle();

        args.putSerializable("event", item);
        // Passes the "-actual" section key along with the event, so the detail screen gets the
        // same section.
        args.putSerializable("key", key);

        EventDetailFragment eventTop = new EventDetailFragment();

        eventTop.setArguments(args);

        ft.replace(R.id.main_container, eventTop);
        // Named back-stack entry, so Back returns from the detail to this list.
        ft.addToBackStack("DETAIL");
        ft.commit();

        fm.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);

        // The role is read from the "roleId" preference; if it is missing, the comparison fails
        // and the new-event item stays.
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String role = settings.getString("roleId", null);
        if (Role.STUDENT.getRole() .equals(role))
            menu.removeItem(R.id.menu_event_new);

        // Add and send are always removed on this screen, whatever the role.
        menu.removeItem(R.id.menu_event_add);
        menu.removeItem(R.id.menu_event_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_event_new) {

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // On the dashboard no course is known yet, so a course picker opens. The inner map
            // under "com.melralor.unab.content" carries type NEW on to that screen, and the request
            // code is 200.
            if(EventConstants.TYPE.DASH.equals(type)){

                Intent intent = new Intent(getActivity(), CourseActivity.class);

                HashMap<String, Object> objectsHere = new HashMap<String, Object>();

                objectsHere.put("type", EventConstants.TYPE.NEW);
                objectsHere.put("key", key);

                HashMap<String, Object> objects = new HashMap<String, Object>();

                objects.put("type", CourseConstants.TYPE.NO_DASH);
                objects.put("key", "dashProfessor");
                objects.put("class", getActivity().getClass());
                objects.put("com.melralor.unab.content", objectsHere);

                intent.putExtra("com.melralor.unab.content", objects);

                startActivityForResult(intent, 200);

            }else if(EventConstants.TYPE.COURSE.equals(type)){

                // In a course context the form opens directly, with only the course as argument;
                // there is no type or key.
                EventNewFragment eventTop = new EventNewFragment();

                Bundle args = new Bundle();

                if(courseSelected != null) {

                    args.putSerializable("course", courseSelected);

                }

                eventTop.setArguments(args);

                ft.replace(R.id.main_container, eventTop);
                ft.addToBackStack(null);
                ft.commit();

                fm.executePendingTransactions();

            }

        }

        // Always delegates to the base class, even after handling the new-event item, so its
        // return value is the base class's.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRefresh() {

        this.executeTask(true, courseSelected);

    }

    /**
     * Get parameters send to the web service for the event list screen
     *
     * @return HashMap with the parameters
     */
    private HashMap<String, Object> getParameters() {

        // Base request parameters: user data from preferences, with userTokens defaulting to
        // "NOMOODLE" and numMax to "20". The role comes from the "profile" preference, and SOURCE,
        // TYPE and FROM are fixed at BOTH, ACTUAL and USER.
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", sharedPref.getString("userId", null));
        params.put("userNC", sharedPref.getString("userNC", null));
        params.put("roleId", sharedPref.getString("profile", null));
        params.put("userTokens", sharedPref.getString("userTokens", "NOMOODLE"));
        params.put("lang", "es");
        params.put("numMax", sharedPref.getString("numMaxList", "20"));
        params.put("SOURCE", "BOTH");
        params.put("TYPE", "ACTUAL");
        params.put("FROM", "USER");

        return params;
    }

    private HashMap<String, Object> getParameters(CourseVO course) {

        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();

        // The empty map made above is replaced by the base parameters, and FROM is then switched
        // to COURSE.
        params = this.getParameters();
        params.put("FROM", "COURSE");

        if(course != null){

            boolean mootwd = false;

            // A Moodle course id of "0" selects SOURCE "MOOCOM"; any other id, for example "57",
            // uses the course type id instead.
            if(course.getCourseIdMoodle().equals("0")){

                mootwd = true;

            }

            if(mootwd){

                params.put("SOURCE", "MOOCOM");

            }else{

                params.put("SOURCE", course.getTypeId());

            }

            params.put("courseIdMelralor", course.getCourseShortName());
            params.put("courseIdMoodle", course.getCourseIdMoodle());
            params.put("reference", courseSelected.getReference());

        }

        return params;
    }

    private HashMap<String, Object> getParametersBB(CourseVO course) {

        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();

        // Starts from the base parameters with FROM set to COURSE; the course fields below are
        // added only when a course is given.
        params = this.getParameters();
        params.put("FROM", "COURSE");

        if(course != null){

            params.put("userData", sharedPref.getString("username", ""));
            // Sends the username (default "") and the platform id, and asks for a 10-day window.
            params.put("courseData", courseSelected.getPlatformId());
            params.put("days", "10");
            params.put("roleId", sharedPref.getString("profile", null));

        }

        return params;
    }

    /**
     * Execute the asynchronous task
     *
     * @param isForce whether the refresh is forced
     * @param course  selected course, used outside the dashboard
     */
    private void executeTask(boolean isForce, CourseVO course) {

        // A new task is built on each call; the force flag, fragment and section key must be set
        // before executeTask runs it.
        EventTask task = new EventTask(getActivity());

        task.setForceRefresh(isForce);
        task.setFragment(this);
        task.setKey(key);

        // DASH fetches by user with the base parameters; every other type fetches by course with
        // the per-course parameters.
        if(EventConstants.TYPE.DASH.equals(type)){

            task.executeTask(Action.GET_EVENT_LIST_NEW, "eventBBGetCalendarByUserByDayClientV5", this.getParameters());

        }else{

            task.executeTask(Action.GET_EVENT_LIST_NEW_BB, "eventBBGetCalendarByCourseClientV5", this.getParametersBB(course));

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        isVisible = true;

        // Refreshes only when the result code equals the request code, for example when the course
        // picker started with 200 returns 200.
        if(requestCode == resultCode){

            if(EventConstants.TYPE.DASH.equals(type)){

                this.executeTask(true, null);

            }else if(EventConstants.TYPE.COURSE.equals(type)){

                this.executeTask(true, courseSelected);

            }

        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // Refreshes the "last update" subtitle each time the fragment comes back.
        updateLastUpdate(getActivity());

        if (forceToRefresh) {

            forceToRefresh = false;

            if(EventConstants.TYPE.DASH.equals(type)){

                this.executeTask(true, null);

            }else if(EventConstants.TYPE.COURSE.equals(type)){

                this.executeTask(true, courseSelected);

            }

        }

        // Rebuilds the adapter rows from the model's current list for this key.
        if (updateAdapter) {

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
        // With these nulled, the static helpers skip their view updates until the next
        // onCreateView.
        mEmptyList = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mActionBar = null;

    }

    /**
     * Update last update when the model updates.
     *
     * @param context Activity context
     */
    public static void updateLastUpdate(Context context) {

        String lastUpdate = context.getString(R.string.never);

        // A last update equal to epoch zero means no fetch has been stored yet, so the "never"
        // text stays; otherwise the text is a relative time.
        if (!EventModel.getInstance().getLastUpdate(key).equals(new Date(0))) {

            lastUpdate = MelralorDate.getTimeAgo(EventModel.getInstance().getLastUpdate(key).getTime());

        }

        // mActionBar is null until onCreateView and again after onDestroyView.
        if (null != mActionBar) {

            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + lastUpdate);

        }

    }

    /**
     * The label is shown by default and hidden as soon as size is above zero, for example 3.
     */
    public static void setVisibilityEmptyList(int size) {

        if (mEmptyList == null) return;

        mEmptyList.setVisibility(View.VISIBLE);

        if (size > 0) {

            mEmptyList.setVisibility(View.GONE);

        }

    }

    /**
     * Does nothing unless both the label and the adapter exist, which is only between onCreateView
     * and onDestroyView.
     */
    public static void setVisibilityEmptyList(List<EventVO> eventList) {

        if (mEmptyList == null || mAdapter == null) return;

        mEmptyList.setVisibility(View.VISIBLE);

        mAdapter.clear();

        // The adapter's rows are emptied, then refilled when the list has items.
        if (eventList.size() > 0) {

            mEmptyList.setVisibility(View.GONE);

            for (EventVO eventVO : eventList) {

                mAdapter.add(eventVO);

            }

        }

    }

}
