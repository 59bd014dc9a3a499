/*
 * Lists the job offers cached under key in JobPortalListModel and keeps the filter ids from its
 * arguments so the search can be repeated. onCreateView binds the cached list to a static adapter.
 * The static key, isVisible, adapter, swipe layout and empty view let JobPortalTask update
 * whichever list screen was created last. A tap pushes EntrepreneurJobPortalDetails with the offer
 * onto the back stack. onResume restores the title, the last-update subtitle and the empty state
 * on return.
 */
package com.melralor.unab.jobportal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.jobportal.Model.JobPortalListModel;
import com.melralor.unab.jobportal.Model.JobPortalListVO;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * The offers found with the filters given as arguments (cached under key). A swipe loads them
 * again with the same filters; a tap opens the offer.
 */
public class EntrepreneurPortalListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "JOB PORTAL LIST";
    /**
     * Static, so JobPortalTask can reach the screen showing key while it is visible. Empty until
     * a list is shown, so the task's key checks fail safely before then.
     */
    public static String key = "";
    /**
     * True from onCreateView on and between onResume and onPause.
     */
    public static boolean isVisible;
    public static ArrayAdapter<JobPortalListVO> adapter;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private static TextView mEmptyList;
    private List<JobPortalListVO> mItems;
    private String stateId, industryId, jobTypeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.entrepreneur_portal_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.job_portal_list_title);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Overwrites the static key; a bundle without "key" sets it to null.
            key = bundle.getString("key");
            stateId = bundle.getString("stateId");
            industryId = bundle.getString("industryId");
            jobTypeId = bundle.getString("jobTypeId");
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.portal_list_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics()));
        mEmptyList = (TextView) rootView.findViewById(R.id.portal_list_empty);

        // Shown from the cache only; nothing is fetched on creation.
        mItems = JobPortalListModel.getInstance().getJobPortalList(key);
        adapter = new JobPortalListAdapter(getActivity(), mItems);
        ListView listView = (ListView) rootView.findViewById(R.id.portal_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setVisibilityEmptyList(mItems.size());
        isVisible = true;
        return rootView;
    }

    private HashMap<String, Object> getParameters() {
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", preferences.getString("userId", null));
        // Sent exactly as received, so a refresh repeats the search that opened this list.
        params.put("stateId", stateId);
        params.put("industryId", industryId);
        params.put("jobTypeId", jobTypeId);
        return params;
    }

    @Override
    public void onRefresh() {
        JobPortalTask task = new JobPortalTask(getActivity());
        task.setKey(key);
        // Forced, so the age of the cache does not stop a swipe from fetching.
        task.setForceRefresh(true);
        task.executeTask(Action.ACTION_JOB_PORTAL_SEARCH_LIST, "publishSearchListClient", getParameters());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        // Only "OFFER" is put, so the details screen reads the offer directly instead of
        // converting a timeline entry.
        bundle.putSerializable("OFFER", adapter.getItem(position));
        EntrepreneurJobPortalDetails details = new EntrepreneurJobPortalDetails();
        details.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the whole main container. addToBackStack lets Back return to this list, whose
        // view is then built again from the cache.
        transaction.replace(R.id.main_container, details);
        transaction.addToBackStack("EntrepreneurJobPortalDetails");
        transaction.commit();
        // Runs the commit at once instead of on a later pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The details screen sets its own title, so this list's title is set back when it shows
        // again.
        mActionBar.setTitle(R.string.job_portal_list_title);
        updateLastUpdate(JobPortalListModel.getInstance().getLastUpdate(key), mActionBar);
        // The list may have been refreshed while this screen was away, so the empty message is
        // worked out again from the cache.
        setVisibilityEmptyList(JobPortalListModel.getInstance().getJobPortalList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // Clears the last-update subtitle so it does not stay on the next screen's action bar.
        mActionBar.setSubtitle(null);
    }

    /**
     * The empty message shows unless size is above 0.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
    }
}
