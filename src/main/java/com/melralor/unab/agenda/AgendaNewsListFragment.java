/*
 * Shows the cached news or events list for one key and keeps it current through AgendaNewsTask.
 * onCreateView reads the arguments, builds the adapter from AgendaNewsModel and starts a fetch
 * that runs only when one is due. Pull-to-refresh and a result from the filter screen force a
 * fetch. A tapped item opens AgendaNewsDetailFragment and sends a second request that logs the
 * selection. The task reaches this screen only through the static fields, and it checks isVisible
 * and key before it touches any view.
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
import com.melralor.unab.agenda.model.AgendaNewsModel;
import com.melralor.unab.agenda.model.AgendaNewsVO;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.filter.FilterActivity;
import com.melralor.unab.filter.model.FilterModel;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.Role;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the news or events list for one key. The static fields below let AgendaNewsTask refill the
 * list, toggle the spinner and set the empty view without holding this instance. They point at the
 * most recently created view until that view is destroyed.
 */
public class AgendaNewsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "NEWS LIST";

    /**
     * Preferences file named after the package, read for the profile, the ids and the program data
     * sent with each request.
     */
    private SharedPreferences user;

    private ListView mList;

    /**
     * The list the model holds for key. The adapter is built on this same list, and its size
     * decides whether the empty-list text shows.
     */
    private List<AgendaNewsVO> mItems;

    /**
     * filterKey selects the saved filter in FilterModel and chooses between the events texts and
     * the news texts.
     */
    private String type, screenDetailName, screenDetailNameGA, screenListName, screenListNameGA, filterKey;

    /**
     * True only when the arguments contain a "minidash" entry. Its value is never read.
     */
    private boolean fromMinidash;

    /**
     * Stays null until onCreateOptionsMenu runs, so validateMenuItem checks for null before using
     * it.
     */
    private MenuItem menuItem;

    public static AgendaNewsListAdapter mAdapter;

    public static ActionBar mActionBar;

    public static FragmentActivityMelralor activity = null;

    public static TextView mEmptyList;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set to true in onCreateView, onResume and after a filter result, and to false in onPause.
     * Tasks update the spinner and labels only while it is true.
     */
    public static boolean isVisible = false;

    /**
     * Static, so a finished task can compare its own key with the key on screen and skip the views
     * when they differ.
     */
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.news_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Default screen name. The events and minidash branches below replace it.
        screenName = SCREEN_NAME;

        activity = (FragmentActivityMelralor) getActivity();
        fromMinidash = false;

        String title = getString(R.string.agenda_title_new);
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(title);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.news_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Converts 24dp to pixels for the refresh spinner offset, for example 48 pixels on a
        // screen with density 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, height);

        mEmptyList = (TextView) view.findViewById(R.id.news_list_empty_view);

        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("key");
            fromMinidash = bundle.containsKey("minidash");
            // When a bundle is given, these four entries must be present, because toString is
            // called on each value.
            type = bundle.get("type").toString();
            screenListName = bundle.getString("screenListName").toString();
            screenDetailName = bundle.getString("screenDetailName").toString();
            filterKey = bundle.getString("filterKey").toString();

            // Any filterKey other than "EVENTS" is treated as news, both for the notification
            // marked read and for the empty text.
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

        // fromMinidash can only be true inside the bundle branch above, so bundle is not null
        // here.
        if (fromMinidash) {
            screenDetailNameGA = bundle.getString("screenNameDetailGA").toString();
            if (type != null && type.equals("EVENTS")) {
                mEmptyList.setText(R.string.eventnews_empty_list);
                screenName = "LATEST EVENTS LIST";
            } else {
                mEmptyList.setText(R.string.news_empty_list);
                screenName = "LATEST NEWS LIST";
            }
            String profile = user.getString("profile", "");

            // Only student and professor profiles get the options menu. Every other profile,
            // including an empty one, sees the generic list title.
            if (Role.PROFILE_STUDENT.getRole().equals(profile) || Role.PROFILE_PROFESSOR.getRole().equals(profile)) {
                setHasOptionsMenu(true);
                activity.setTitle(getString(R.string.universitylife_title_list));
            } else {
                activity.setTitle(getString(R.string.eventnews_list_title_text_view));
            }
        } else {
            setHasOptionsMenu(true);
            activity.setTitle(screenListName);
            // Does nothing while menuItem is still null. onCreateOptionsMenu sets the icon once
            // the menu exists.
            validateMenuItem(menuItem);
        }

        mList = (ListView) view.findViewById(R.id.news_list_view);
        mList.setOnItemClickListener(this);

        // The adapter must exist before mItems.size() is read, so the cached items and the empty
        // view show before the fetch returns.
        setAdapter();
        setVisibilityEmptyList(mEmptyList, mItems.size());

        isVisible = true;

        // A non-forced fetch. The task calls the server only when its refresh time has passed.
        executeTask(false);

        return view;
    }

    /**
     * Wraps the model's list for key in a new adapter. The adapter is stored statically so
     * AgendaNewsTask can clear and refill it in place.
     */
    private void setAdapter() {
        mItems = AgendaNewsModel.getInstance().getNewsList(key);
        mAdapter = new AgendaNewsListAdapter(getActivity(), mItems);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.agenda_menu_news, menu);
        menuItem = menu.findItem(R.id.menu_news_filter);
        validateMenuItem(menuItem);
        // The "more" entry from the shared menu resource is removed for this screen.
        menu.removeItem(R.id.menu_news_more);
    }

    /**
     * A non-empty saved filter shows the subscription icon. A null or empty filter shows the
     * no-filter icon.
     */
    private void validateMenuItem(MenuItem item) {
        if (item != null) {
            String filter = FilterModel.getInstance().getFilter(filterKey);

            if (filter != null && filter.length() > 0) {
                item.setIcon(R.drawable.head_subcription_btn);
            } else {
                item.setIcon(R.drawable.head_no_filter_icon);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_news_filter:

                // Opens the filter screen with request code 200 and passes key, filterKey and,
                // when it applies, a screen title inside one map extra.
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                HashMap<String, String> values = new HashMap<String, String>();
                values.put("key", key);
                values.put("KEY_FILTER", filterKey);

                // A title is added only when filterKey is not "public" and type is "EVENTS" or
                // "NEWS". Any other type sends no KEY_SCREEN.
                if (!filterKey.equals("public")) {
                    if (type != null && type.equals("EVENTS")) {
                        values.put("KEY_SCREEN", getString(R.string.filter_list_event_title));
                    } else {
                        if (type != null && type.equals("NEWS")) {
                            values.put("KEY_SCREEN", getString(R.string.filter_list_news_title));
                        }
                    }
                }

                intent.putExtra("com.melralor.unab.content", values);

                startActivityForResult(intent, 200);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only when the result code equals the request code. For example, the filter
        // screen must return 200 for a forced reload to run.
        if (requestCode == resultCode) {

            isVisible = true;

            executeTask(true);
        }
    }

    /**
     * Builds the request map from preferences, using "minidash" for any missing value, and adds
     * "filters" only when FilterModel holds one. forceRefresh bypasses the task's refresh timer.
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("userId", user.getString("userId", "minidash"));
        values.put("userNC", user.getString("userNC", "minidash"));
        values.put("roleId", user.getString("profile", "minidash"));
        values.put("carrer", user.getString("carrerCode", "minidash"));
        values.put("lang", "es");
        String filter = FilterModel.getInstance().getFilter(filterKey);
        if (filter != null) {
            values.put("filters", filter);
        }
        values.put("type", "news");
        AgendaNewsTask task = new AgendaNewsTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.ACTION_GET_NEWS, "entrepreneurshipGetEntrepreneurshipClient", values);
    }


    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Looks the item up by position in the model's list, which must be in the same order as
        // the adapter's rows.
        AgendaNewsVO newsSelected = AgendaNewsModel.getInstance().getNewsList(key).get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("NEWS", newsSelected);
        // The "type" entry carries the minidash flag as a boolean and not the news type.
        bundle.putBoolean("type", fromMinidash);
        bundle.putString("screenDetailName", screenDetailName);
        bundle.putString("screenNameDetailGA", screenDetailNameGA);
        AgendaNewsDetailFragment fragment = new AgendaNewsDetailFragment();
        fragment.setArguments(bundle);

        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack("DETAIL");

        ft.commit();
        // Runs the replace at once, so the detail fragment exists before the logging request is
        // sent.
        fm.executePendingTransactions();

        // A separate task sends the tapped item, using the row view's tag as its id, together with
        // the user's program data.
        HashMap<String, Object> values = new HashMap<String, Object>();

        values.put("userId", user.getString("userId", ""));
        values.put("userNC", user.getString("userNC", ""));

        values.put("emprenderId", view.getTag());
        values.put("emprenderTitle", newsSelected.getTitle());
        values.put("programName", user.getString("programName", ""));
        values.put("campusName", user.getString("campusName", ""));
        values.put("programStartYear", user.getString("programStartYear", ""));
        values.put("type", "news");

        AgendaNewsTask task = new AgendaNewsTask(getActivity());
        task.executeTask(Action.ACTION_SAVE_DATA, "saveEnterpreneurshipDataClient", values);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The last-update label is written to AgendaNewsActivity's action bar, not to this
        // fragment's mActionBar.
        FragmentMelralor.updateLastUpdate(AgendaNewsModel.getInstance().getLastUpdate(key), AgendaNewsActivity.mActionBar);
        setVisibilityEmptyList(mEmptyList, mItems.size());
        executeTask(false);
        isVisible = true;
        // Sets the filter icon again, because the filter may have changed while another screen was
        // open.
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
}
