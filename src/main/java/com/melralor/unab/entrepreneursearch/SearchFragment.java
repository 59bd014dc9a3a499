/*
 * Builds the entrepreneur search screen, whose industry and city spinners are filled from the
 * filter lists cached in EntrepreneurSearchModelNew under the key passed in the arguments. When
 * the view is created, the spinners are first filled from that cache, and then an
 * EntrepreneurSearchTask is started to fetch the filter list. Pressing the search button turns
 * each selected name into an id, or into "all" for the first spinner entry. It then starts a
 * second task for the participant list with those ids and an intent for SearchActivity. The host
 * activity must be a TimelineActivity, because onResume casts to it.
 */
package com.melralor.unab.entrepreneursearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.entrepreneursearch.model.EntrepreneurSearchModelNew;
import com.melralor.unab.entrepreneursearch.model.FilterModel;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends FragmentMelralor implements View.OnClickListener {

    /**
     * TimelineActivity reads this as the action bar title when page 3 is selected or refreshed.
     */
    public static int FRAGMENT_TITLE = R.string.entrepreneur_search_title;
    private static final String SCREEN_NAME = "ENTREPRENEUR SEARCH";
    public static ActionBar mActionBar;
    /**
     * The field is static, so all instances share it; it is true between this fragment's onResume
     * and onPause.
     */
    public static boolean isVisible;
    public Spinner jobType, industries, cities;
    public Button searchBtn;
    ProgressDialog mProgressDialog;
    /**
     * The field is static and is assigned only when arguments exist, so without arguments it keeps
     * the last instance's value. It is both the cache key in setDataToSpinner and the key handed
     * to each task.
     */
    public static String key;
    /**
     * The field is static, and onDestroy clears it only while it still points at this fragment's
     * activity.
     */
    private static Context context;
    ArrayAdapter<String> jobAdapter, industriesAdapter, citiesAdapter;
    ArrayList<String> jobTypeList, cityList, industryList;
    List<FilterModel> models;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_view_normal_p_style1, container, false);


        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        context = getActivity();
        // This cast requires the host to be an AppCompatActivity with a support action bar,
        // otherwise it fails.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setSubtitle("");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // TimelineActivity creates this fragment with "key" set to "dashStudent", so that is
            // the cache key used in practice.
            key = bundle.getString("key");
        }

        searchBtn = (Button) rootView.findViewById(R.id.emp_search_button);
        industries = (Spinner) rootView.findViewById(R.id.industries);
        cities = (Spinner) rootView.findViewById(R.id.cities);
        // The fragment is its own listener, and onClick tells clicks apart by view id.
        searchBtn.setOnClickListener(this);

        String progress_message = getString(R.string.loading);

        // init progress dialog
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(progress_message);
        mProgressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, and the same instance is handed to both kinds of task,
        // so both share one loading indicator.
        mProgressDialog.setCancelable(false);

        setDataToSpinner();
        executeTask(true);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen name is set before super.onCreate, so the value is already in place while
        // FragmentMelralor's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        // A newer fragment may already have replaced the static context, and in that case it is
        // left alone.
        if (context == getActivity()) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.emp_search_button:

                final Bundle bundlex = new Bundle();
                HashMap<String, Object> params = new HashMap<String, Object>();
                String listedIndustries;
                String listedCities;
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.putExtra("key", "dashStudent");
                if (industries.getSelectedItem().toString().equals("Todos")) {
                    listedIndustries = "all";
                    i.putExtra("IndustryId", listedIndustries);
                    bundlex.putString("IndustryId", listedIndustries);
                    params.put("industryId", listedIndustries);
                } else {
                    listedIndustries = getDataId(models, industries.getSelectedItem().toString());
                    i.putExtra("IndustryId", listedIndustries);
                    bundlex.putString("IndustryId", listedIndustries);
                    params.put("industryId", listedIndustries);
                }
                if (cities.getSelectedItem().toString().equals("Todos")) {
                    listedCities = "all";
                    i.putExtra("cityId", listedCities);
                    params.put("cityId", listedCities);
                    bundlex.putString("cityId", listedCities);
                } else {
                    listedCities = getDataId(models, cities.getSelectedItem().toString());
                    i.putExtra("cityId", listedCities);
                    params.put("cityId", listedCities);
                    bundlex.putString("cityId", listedCities);
                }

                // The intent goes to the participant-list task together with the params; the
                // intent's "key" extra is always "dashStudent", whatever the key field holds.
                executeTask(true, params, i);
                break;
        }
    }

    /**
     * Starts the {@link EntrepreneurSearchTask} for the participant list.
     *
     * @param forceRefresh passed to the task as its force refresh flag
     * @param intent       intent handed to the task
     */
    private void executeTask(boolean forceRefresh, HashMap<String, Object> params, Intent intent) {
        EntrepreneurSearchTask task = new EntrepreneurSearchTask(SearchFragment.this.getActivity());
        task.setForceRefresh(forceRefresh);
        task.setmProgressDialog(mProgressDialog);
        task.setSearchFragment(SearchFragment.this);
        task.setKey(key);
        task.setIntent(intent);
        task.executeTask(Action.GET_SEARCH_PARTICIPANT_LIST, "entreprenuerSearchGetListClient", params);
    }

    /**
     * The list is scanned in order, and the id of the first model whose name matches str is
     * returned. Only models whose separator name is "city" or "industry" are compared, and their
     * city or industry name is used respectively. For [city "A" id "7", industry "B" id "3"], "B"
     * gives "3" and "C" gives "". Every model must have a non-null separator name and name, or
     * equals throws. If a city and an industry share a name, the one earlier in the list wins.
     */
    public String getDataId(List<FilterModel> models, String str) {
        String id = "";

        if (models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getSepratorName().equals("city")) {
                    if (models.get(i).getCityName().equals(str)) {
                        id = models.get(i).getCityId();
                        return id;
                    }
                } else if (models.get(i).getSepratorName().equals("industry")) {
                    if (models.get(i).getIndustryName().equals(str)) {
                        if (models.get(i).getIndustryName().equals(str)) {

                            id = models.get(i).getIndustryId();
                            return id;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Starts the {@link EntrepreneurSearchTask} for the filter list.
     *
     * @param forceRefresh passed to the task as its force refresh flag
     */
    private void executeTask(boolean forceRefresh) {
        // Unlike the participant search, this task gets empty params and no intent.
        EntrepreneurSearchTask task = new EntrepreneurSearchTask(SearchFragment.this.getActivity());
        HashMap<String, Object> params = new HashMap<String, Object>();
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        task.setmProgressDialog(mProgressDialog);
        task.setSearchFragment(SearchFragment.this);
        task.executeTask(Action.GET_SEARCH_FILTER_LIST, "jobIndCityStateListClient", params);
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * This method is used to set the data to spinner.
     */
    public void setDataToSpinner() {

        // The getter never returns null; a key with no stored list yields an empty list.
        models = EntrepreneurSearchModelNew.getInstance().getEntrepreneurSearchFilterList(key);
        industryList = new ArrayList<String>();
        // Index 0 is the no-filter choice that onClick compares against.
        industryList.add(0, "Todos");
        cityList = new ArrayList<String>();
        cityList.add(0, "Todos");

        for (FilterModel model : models) {

            Log.d("IDVALUE", String.valueOf(getDataId(models, "CORDILLERA")));

            // Models with any other separator name are left out of both spinners.
            if (model.getSepratorName().equals("city")) {
                cityList.add(model.getCityName());

            } else if (model.getSepratorName().equals("industry")) {
                industryList.add(model.getIndustryName());
            }
        }


        if (industryList.size() > 0 && cityList.size() > 0) {
            citiesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityList);
            cities.setAdapter(citiesAdapter);


            industriesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, industryList);
            industries.setAdapter(industriesAdapter);
        }
    }

    /**
     * On Resume fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TimelineActivity) getActivity()).refreshCurrentPage();
        // The flag is only set while the fragment is resumed; onPause clears it.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

}
