package com.melralor.unab.jobportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.jobportal.Model.JobPortalSearchModelNew;
import com.melralor.unab.jobportal.Model.JobPortalSearchVO;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The job portal's filters: state, industry and job type from the cached filter list, each with
 * "Todos" first. Every change asks for the number of matching offers, shown in count; the search
 * button loads the matching offers and opens their list.
 */
public class EntrepreneurPortalFilter extends FragmentMelralor implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String SCREEN_NAME = "JOB PORTAL FILTER";
    private static final String ALL = "Todos";
    /**
     * The number of offers matching the selection; JobPortalTask writes the count answer here.
     */
    public static TextView count;
    /**
     * Kept from an earlier screen when the arguments carry no key.
     */
    public static String key;
    private Spinner states, industries, jobTypes;
    private List<JobPortalSearchVO> models;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.entrepreneur_portal_filter_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.job_portal_filter_title);
        actionBar.setSubtitle(null);
        Bundle bundle = getArguments();
        // A missing bundle or null key leaves the static key unchanged.
        if (bundle != null && bundle.getString("key") != null) {
            key = bundle.getString("key");
        }

        states = (Spinner) rootView.findViewById(R.id.states);
        industries = (Spinner) rootView.findViewById(R.id.industries);
        jobTypes = (Spinner) rootView.findViewById(R.id.job_type);
        count = (TextView) rootView.findViewById(R.id.count);
        Button searchButton = (Button) rootView.findViewById(R.id.job_search_button);
        searchButton.setOnClickListener(this);

        // Indeterminate and non-cancelable, so it cannot be dismissed by the user; it is handed to
        // the search task in onClick.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        models = JobPortalSearchModelNew.getInstance().getJobSearchFilterList(key);
        // The cached count shows until a count answer arrives.
        count.setText(JobPortalSearchModelNew.getInstance().getJobCount(key));
        setDataToSpinner();
        return rootView;
    }

    private void setDataToSpinner() {
        List<String> stateList = new ArrayList<>();
        List<String> industryList = new ArrayList<>();
        List<String> jobTypeList = new ArrayList<>();
        stateList.add(ALL);
        industryList.add(ALL);
        jobTypeList.add(ALL);
        // Names are added in cached order, duplicates included; entries with any other separator
        // are skipped.
        for (JobPortalSearchVO model : models) {
            if (model.getSepratorName().equals("state")) {
                stateList.add(model.getStateName());
            } else if (model.getSepratorName().equals("industry")) {
                industryList.add(model.getIndustryName());
            } else if (model.getSepratorName().equals("job")) {
                jobTypeList.add(model.getJobType());
            }
        }
        states.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, stateList));
        industries.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, industryList));
        jobTypes.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, jobTypeList));
        // Listeners are set after the adapters. A Spinner also reports its first selection once
        // laid out, so a count request goes out when the screen first shows.
        states.setOnItemSelectedListener(this);
        industries.setOnItemSelectedListener(this);
        jobTypes.setOnItemSelectedListener(this);
    }

    /**
     * The id of the entry of that kind with that name; "all" for "Todos".
     */
    private String getDataId(String separator, String name) {
        if (!name.equals(ALL)) {
            for (JobPortalSearchVO model : models) {
                if (model.getSepratorName().equals(separator)) {
                    if (separator.equals("state") && model.getStateName().equals(name)) {
                        return model.getStateId();
                    } else if (separator.equals("industry") && model.getIndustryName().equals(name)) {
                        return model.getIndustryId();
                    } else if (separator.equals("job") && model.getJobType().equals(name)) {
                        return model.getJobTypeId();
                    }
                }
            }
        }
        return "all";
    }

    private HashMap<String, Object> getParameters() {
        // userId comes from the app's private preferences and is null when absent.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", preferences.getString("userId", null));
        params.put("stateId", getDataId("state", states.getSelectedItem().toString()));
        params.put("industryId", getDataId("industry", industries.getSelectedItem().toString()));
        params.put("jobTypeId", getDataId("job", jobTypes.getSelectedItem().toString()));
        return params;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Sends the current selection of all three spinners, not only the one that changed.
        JobPortalTask task = new JobPortalTask(getActivity());
        task.setKey(key);
        task.executeTask(Action.ACTION_JOB_PORTAL_COUNT, "publishSearchCountClient", getParameters());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.job_search_button) {
            HashMap<String, Object> params = getParameters();
            // The list screen refreshes with the same filters.
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            // The ids come from getDataId as Strings, so these casts hold.
            bundle.putString("stateId", (String) params.get("stateId"));
            bundle.putString("industryId", (String) params.get("industryId"));
            bundle.putString("jobTypeId", (String) params.get("jobTypeId"));
            JobPortalTask task = new JobPortalTask(getActivity());
            task.setKey(key);
            // Other filters may have been cached under the same key, so the list is always
            // fetched again.
            task.setForceRefresh(true);
            task.setmProgressDialog(mProgressDialog);
            task.setEntrepreneurPortalFilter(this);
            task.setBundle(bundle);
            task.executeTask(Action.ACTION_JOB_PORTAL_SEARCH_LIST, "publishSearchListClient", params);
        }
    }
}
