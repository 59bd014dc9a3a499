/*
 * Shows a coordinator's appointment slots one week at a time, with day headers, previous and next
 * buttons, pull-to-refresh and a last-update subtitle. Slots and header data come from
 * AppointmentDatesModel under the key given in the arguments. The same key names a preference that
 * holds the week date string that plain refreshes request. Each load or week change starts a
 * CoordinatorCiadeTask. The views sit in static fields, so the static methods updateLastUpdate,
 * setVisibilityEmptyList and setData reach whichever instance last built its view, and
 * onCreateView must have run before any of them.
 */
package com.melralor.unab.coordinatorciade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.model.AppointmentDatesModel;
import com.melralor.unab.coordinatorciade.model.AppointmentDatesVO;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppointmentDatesListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "APPOINTMENTS LIST";
    /**
     * Actionbar
     */
    public static ActionBar mActionBar;

    // List
    public static AppointmentDatesAdapter mAdapter;
    /**
     * Label shown instead of rows when there are no slots; it is static, like the other views, for
     * use by the static methods.
     */
    private static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * List items
     */
    private List<AppointmentDatesVO> mItems = null;
    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * When true at onResume, the rows are rebuilt from the model and the flag drops back to false;
     * onCreateView also resets it.
     */
    public static boolean updateAdapter;
    /*
     * Week Header
     */
    public static TextView mWeekHeader;
    /*
     * Month Header
     */
    public static TextView mMonthHeader;

    /*
     * Navigation Buttons
     */
    public static ImageView mNextBtn;
    public static ImageView mPreviousBtn;

    /**
     * Read from the arguments; it supplies the header name and image and the userNC sent with
     * every week request.
     */
    private CoordinatorCiadeVO coordinatorCiadeVO;
    /**
     * Static, so the key from the instance created last is the one all static methods and tasks
     * use. It indexes both the model data and the stored week preference.
     */
    public static String key;

    HashMap<String, Object> appointmentDateModelData;

    /**
     * Overwritten only when the arguments contain "type", so otherwise it keeps an earlier
     * instance's value.
     */
    public static String type;






    /**
     * Overriding method that main function is create the layout, list items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.appointment_dates_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle extras = getArguments();

        // Without arguments, key and type keep values stored by an earlier instance because they
        // are static.
        if (extras != null) {
            key = extras.getString("key");
            if(extras.containsKey("type")){
                type = extras.getString("type");
            }
            coordinatorCiadeVO = (CoordinatorCiadeVO) getArguments().get("com.melralor.unab.coordinatorciade.coordinator");
        }



        // Action bar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.appoinmentdates_list_title_text_view);

        // Swipe to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.appointmentdates_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // 24dp is turned into pixels for the current screen; at a density of 2.0 this gives 48
        // pixels.
        float offset = 24f;

        int offsetInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                offset, getResources().getDisplayMetrics());

        // The refresh spinner travels from the top edge down to that offset, without scaling.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, offsetInPx);

        // Empty list
        mEmptyList = (TextView) view.findViewById(R.id.appointmentdates_list_empty);

        //Set data from model
        mItems = AppointmentDatesModel.getInstance().getAppointmentDatesList(key);

        // Populate list
        mAdapter = new AppointmentDatesAdapter(getActivity(), mItems);

        // List count = 0. Display empty list
        setVisibilityEmptyList(mItems.size());

        // The adapter wraps the list the model holds for key when the view is built. The empty
        // label follows that list's size before any network result arrives.
        ListView mListView = (ListView) view.findViewById(R.id.appointmentdates_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        CircleImageView headerImage = (CircleImageView) view.findViewById(R.id.coordinator_image);
        TextView headerTitle = (TextView) view.findViewById(R.id.coordinator_name);
        headerTitle.setText(coordinatorCiadeVO.getCoordinatorName());

        // Same image rule as the detail screen: a non-empty URL loads with the user drawable as
        // placeholder and fallback, else that drawable alone.
        if (coordinatorCiadeVO.getImageURL() != null && !coordinatorCiadeVO.getImageURL().equals("")) {
            Glide.with(getActivity()).load(coordinatorCiadeVO.getImageURL())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(headerImage);
        } else {

            Glide.with(getActivity()).load(R.drawable.user_image)
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(headerImage);
        }

        // These header views must be found before loadEmptyData and setData below write to them.
        mWeekHeader = (TextView) view.findViewById(R.id.week_header);
        mMonthHeader = (TextView) view.findViewById(R.id.month_header);
        mPreviousBtn = (ImageView) view.findViewById(R.id.previous_btn);
        mNextBtn = (ImageView) view.findViewById(R.id.next_btn);



        // Tracker
        mPreviousBtn.setOnClickListener(loadPrevoius);

        // Tracker
        mNextBtn.setOnClickListener(loadNext);



        // Info is visible
        isVisible = true;
        updateAdapter = false;

        // Execute task
        executeTask(false);

        // Header Module
        loadEmptyData();

        // loadEmptyData first shows dashes; setData then puts in the model's header texts. When
        // the model has no header data for key, the dashes stay and the buttons keep their layout
        // visibility.
        setData(AppointmentDatesModel.getInstance().getAppointmentDatesFragmetData(key), getActivity());



        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before the superclass call, so any use of it during base creation
        // sees this value.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);


    }

    /**
     * Overriding method that refresh list.
     */
    @Override
    public void onRefresh() {

        // Pull-to-refresh reloads the stored week with forceRefresh true.
        executeTask(true);
    }


    /**
     * Builds the request parameters for the current week
     *
     * @return map of request parameters
     */
    private HashMap<String, Object> getParameters() {


        // string_date is the week stored under key, or "" when none is stored yet; numMax falls
        // back to "20", kept as a string.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", coordinatorCiadeVO.getUserNC());
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("calendarName", "New2_shared_cal");
        parameters.put("string_date", preferences.getString(key, ""));
        parameters.put("lang", "es");
        parameters.put("numMax", preferences.getString("numMaxList", "20"));

        return parameters;
    }


    /**
     * Sync with service to update the adapter
     */
    void executeTask(boolean forceRefresh) {
        // Loads the week given by getParameters under the same key. onCreateView calls it with
        // false, and refresh and the detail screen call it with true.
        CoordinatorCiadeTask task = new CoordinatorCiadeTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.GET_APPOINTMENT_DATES, "appointmentsByCoordinatorClient", getParameters());
    }

    /**
     * Builds the request parameters for the previous week
     *
     * @return map of request parameters
     */
    private HashMap<String, Object> getParametersPrevious() {

        // Differs from getParameters only in string_date, which is the previous_week value from
        // the model's header data for key.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", coordinatorCiadeVO.getUserNC());
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("calendarName", "New2_shared_cal");
        parameters.put("string_date", AppointmentDatesModel.getInstance().getAppointmentDatesFragmetData(key).get("previous_week"));
        parameters.put("lang", "es");
        parameters.put("numMax", preferences.getString("numMaxList", "20"));

        return parameters;
    }


    /**
     * Tracker click listener for previous btn
     */
    private View.OnClickListener loadPrevoius = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            // Each tap forces a load of the week before the one shown.
            executeTaskPrevious(true);

        }
    };

    /**
     * Sync with service to update the adapter
     */
    private void executeTaskPrevious(boolean forceRefresh) {
        CoordinatorCiadeTask task = new CoordinatorCiadeTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        // The header data for key must hold a previous_week entry; it is read here, for the
        // parameters and for the stored value below.
        task.setCurrentDateForAppointment((String) AppointmentDatesModel.getInstance().getAppointmentDatesFragmetData(key).get("previous_week"));
        task.executeTask(Action.GET_APPOINTMENT_DATES, "appointmentsByCoordinatorClient", getParametersPrevious());

        //Modify sharedpreferences

        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // Storing the previous week under key makes later refreshes through getParameters ask for
        // the week the user moved to.
        editor.putString(key, AppointmentDatesModel.getInstance().getAppointmentDatesFragmetData(key).get("previous_week").toString());
        editor.commit();
    }



    /**
     * Differs from getParameters only in string_date, which is the next_week value from the
     * model's header data for key.
     */
    private HashMap<String, Object> getParametersNext() {

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", coordinatorCiadeVO.getUserNC());
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("calendarName", "New2_shared_cal");
        parameters.put("string_date", AppointmentDatesModel.getInstance().getAppointmentDatesFragmetData(key).get("next_week"));
        parameters.put("lang", "es");
        parameters.put("numMax", preferences.getString("numMaxList", "20"));

        return parameters;
    }


    /**
     * Tracker click listener for next btn
     */
    private View.OnClickListener loadNext = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each tap forces a load of the week after the one shown.
            executeTaskNext(true);

        }
    };

    /**
     * Sync with service to update the adapter
     */
    private void executeTaskNext(boolean forceRefresh) {
        CoordinatorCiadeTask task = new CoordinatorCiadeTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.setCurrentDateForAppointment((String) AppointmentDatesModel.getInstance().getAppointmentDatesFragmetData(key).get("next_week"));
        task.executeTask(Action.GET_APPOINTMENT_DATES, "appointmentsByCoordinatorClient", getParametersNext());
        //Modify sharedpreferences

        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // Storing the next week under key makes later refreshes ask for that week, the same way as
        // the previous-week path.
        editor.putString(key, AppointmentDatesModel.getInstance().getAppointmentDatesFragmetData(key).get("next_week").toString());
        editor.commit();
    }






    @Override
    public void onResume() {

        super.onResume();

        // Recomputes the relative last-update subtitle, since time has passed while the screen was
        // hidden.
        updateLastUpdate(getActivity());

        // A pending update raised while this screen was away is applied now from the model's
        // current list.
        if (updateAdapter) {
            setVisibilityEmptyList(AppointmentDatesModel.getInstance().getAppointmentDatesList(key));
            updateAdapter = false;
        }

        mActionBar.setTitle(R.string.appoinmentdates_list_title_text_view);
        isVisible = true;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Marks the list as off screen until the next onResume.
        isVisible = false;
    }

    /**
     * Show last update in action bar
     *
     * @param context *
     */
    public static void updateLastUpdate(Context context) {

        // A last-update time equal to Date(0) means there was never an update, so the subtitle
        // says never. Any other time is shown relative to now by MelralorDate.getTimeAgo.
        String lastUpdate = context.getString(R.string.never);

        if (!AppointmentDatesModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            lastUpdate = MelralorDate.getTimeAgo(
                    AppointmentDatesModel.getInstance().getLastUpdate(key).getTime());
        }

        // The subtitle is only written once a fragment has stored the action bar in onCreateView.
        if (AppointmentDatesListFragment.mActionBar != null) {
            AppointmentDatesListFragment.mActionBar.setSubtitle(context.getText(R.string.last_update)
                    + " " + lastUpdate);
        }
    }


   /**
     * Set visibility to empty list
     *
     * @param count *
     */
    public static void setVisibilityEmptyList(int count) {

        // The label is shown first and hidden only for a positive count: 0 keeps it visible, 3
        // hides it.
        mEmptyList.setVisibility(View.VISIBLE);
        if (count > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Set visibility to empty list
     *
     * @param items *
     */
    public static void setVisibilityEmptyList(List<AppointmentDatesVO> items) {

        // With no items the label is shown and the adapter rows are cleared; otherwise the
        // rows are replaced by items.
        mEmptyList.setVisibility(View.VISIBLE);
        // Rows are cleared either way; they are refilled in order only when the new list has
        // entries.
        if (items.size() > 0) {
            mEmptyList.setVisibility(View.GONE);

            mAdapter.clear();
            for (AppointmentDatesVO appointmentDatesVO : items) {
                mAdapter.add(appointmentDatesVO);
            }
        } else {
            mAdapter.clear();
        }
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Position indexes mItems, the list the adapter was built with, so it matches the row
        // tapped.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Load appointmentdate
        AppointmentDatesVO appointmentDatesVO = mItems.get(position);

        Bundle args = new Bundle();
        args.putSerializable("com.melralor.unab.coordinatorciade.appointmentDate", appointmentDatesVO);
        args.putSerializable("com.melralor.unab.coordinatorciade.coordinator", coordinatorCiadeVO);

        // Only slots whose availability is exactly "true" open the request screen; others only
        // show a short toast.
        if (appointmentDatesVO.getAvailable().equals("true")) {
            AppointmentDatesDetailFragment fragment = new AppointmentDatesDetailFragment();
            fragment.setArguments(args);
            fragment.setAppointmentDatesListFragment(this);
            ft.replace(R.id.main_container, fragment);
            // The detail screen pops this named entry when a request completes, which brings this
            // list back.
            ft.addToBackStack("APPOINTMENT AVAILABLE DETAIL");
            ft.commit();
            // Runs the committed replace now instead of waiting for the next main-thread pass.
            fm.executePendingTransactions();

        } else {
            Toast.makeText(getActivity(), "Hora no disponible", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Fills the month and week headers from header data, showing "-" for missing entries, and
     * decides which arrows to show. A null map leaves all four views as they are. The map must
     * hold previous_week, next_week and actual_week_header.
     */
    public static void setData(HashMap<String, Object> headerData, Context context) {

        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);


        if (headerData != null) {

            // Set Weeks Header

            if (headerData.get("actual_month_header") == null) {
                mMonthHeader.setText("-");
            } else {
                mMonthHeader.setText("" + headerData.get("actual_month_header"));
            }

            if (headerData.get("actual_week_header") == null) {
                mWeekHeader.setText("-");
            } else {
                mWeekHeader.setText("" + headerData.get("actual_week_header"));
            }

            // The next arrow hides when next_week is "-" or empty.
            if (headerData.get("next_week").equals("-") || headerData.get("next_week").equals(""))
                mNextBtn.setVisibility(View.INVISIBLE);
            else
                mNextBtn.setVisibility(View.VISIBLE);

            // The previous arrow also hides when the shown week equals the stored actualWeek
            // value, so browsing cannot go back past it. With no stored value the default "-" is
            // used, so a week header of "-" hides it as well.
            if (headerData.get("previous_week").equals("-") || headerData.get("actual_week_header").equals(preferences.getString("actualWeek", "-")) || headerData.get("previous_week").equals(""))
                mPreviousBtn.setVisibility(View.INVISIBLE);
            else
                mPreviousBtn.setVisibility(View.VISIBLE);

            Log.d("actualWeek", headerData.get("actual_week_header").toString());
            Log.d("SavedWeek", preferences.getString("actualWeek", "-"));


        }
    }

    /**
     * Resets both headers to dashes before any header data is applied.
     */
    private void loadEmptyData() {
        mMonthHeader.setText("-");
        mWeekHeader.setText("-");
    }


}
