/*
 * Holds the key and the loading dialog the portal's first request needs. onCreateView stores key
 * from the arguments and builds a non-cancelable, indeterminate dialog. A button tap passes key,
 * the dialog and this fragment to a new JobPortalTask for the filter-list mashup, with an empty
 * parameter map.
 */
package com.melralor.unab.jobportal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.Action;

import java.util.HashMap;

/**
 * Second page of TimelineActivity's pager: the job portal's start. Its button loads the filter
 * lists (states, industries, job types and the number of open offers) and opens the filter
 * screen; while the cached lists are fresh the screen opens without a call.
 */
public class EntrepreneurPortalFragment extends FragmentMelralor implements View.OnClickListener {

    /**
     * String resource id for the page title.
     */
    public static int FRAGMENT_TITLE = R.string.job_portal_title;
    private static final String SCREEN_NAME = "JOB PORTAL";
    /**
     * Static, so it is shared by every instance; a bundle without "key" sets it to null.
     */
    public static String key;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.entrepreneur_portal_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("key");
        }
        Button searchButton = (Button) rootView.findViewById(R.id.job_search_button);
        searchButton.setOnClickListener(this);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.job_search_button) {
            JobPortalTask task = new JobPortalTask(getActivity());
            task.setKey(key);
            task.setmProgressDialog(mProgressDialog);
            task.setEntrepreneurPortalFragment(this);
            // forceRefresh is not set here, unlike the filter screen's search; the request carries
            // no parameters.
            task.executeTask(Action.ACTION_JOB_PORTAL_SEARCH, "jobIndCityStateListClient", new HashMap<String, Object>());
        }
    }
}
