/*
 * Lists the search results cached under a key in the EntreprenuerSearchModel singleton, filtering
 * them through the adapter as the user types. A swipe runs EntrepreneurSearchTask with a forced
 * refresh, using the job type, industry and city ids from the arguments. A tap opens
 * EntrepreneurSearchParticipantDetails on the back stack. The refresh layout, adapter, empty-list
 * view, key and visibility flag are static, and onResume puts the time of the last update in the
 * action bar subtitle.
 */
package com.melralor.unab.entrepreneursearch;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EntrepreneurSearchParticipantList extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "PARTICIPANT LIST";

    /**
     * Public static, so they can be reached without a reference to this fragment; each new
     * onCreateView reassigns them.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static EntrepreneurSearchListAdapter adapter;
    public ListView mSearchList;
    private static TextView mEmptyList;

    public EditText searchEditText;

    public static ActionBar mActionBar;

    List<SearchVO> mItems;

    /**
     * Set true in onCreateView and false in onPause; onResume does not set it back.
     */
    public static boolean isVisible;

    /**
     * Static: selects which cached list the model returns and is passed to the search task. It
     * keeps its previous value when no arguments are given.
     */
    public static String key;

    String jobID;
    String industryId;
    String cityId;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_entrepreneur_search_list, container, false);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.search_list_title);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments, the three ids stay null and are sent as null parameter values.
            key = bundle.getString("key");
            jobID = bundle.getString("JobId");
            industryId = bundle.getString("IndustryId");
            cityId = bundle.getString("cityId");


        }
        // String.valueOf logs a missing id as "null" instead of throwing.
        Log.d("PassedValues", String.valueOf(jobID));
        Log.d("PassedValues", String.valueOf(industryId));
        Log.d("PassedValues", String.valueOf(cityId));



        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.search_list_container);
        mEmptyList = (TextView) rootView.findViewById(R.id.participant_list_empty);
        mEmptyList.setText(R.string.entrepreneur_empty_list2);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Offsets the refresh spinner by 24 dp, converted to pixels for the current screen
        // density.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics()));

        mSearchList = (ListView) rootView.findViewById(R.id.search_list);
        // The list is read once here; onItemClick later indexes into this same list by the tapped
        // position.
        mItems = EntreprenuerSearchModel.getInstance().getEntrepreneurList(key);
        adapter = new EntrepreneurSearchListAdapter(getActivity(), mItems);
        mSearchList.setAdapter(adapter);
        setVisibilityEmptyList(mItems.size());
        mSearchList.setOnItemClickListener(this);
        isVisible = true;

        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased with the default locale before it is passed to the
                // adapter filter.
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    private void executeTask(boolean force) {
        EntrepreneurSearchTask task = new EntrepreneurSearchTask(getActivity());
        task.setForceRefresh(force);
        task.setKey(key);
        task.executeTask(Action.GET_SEARCH_PARTICIPANT_LIST, "entreprenuerSearchGetListClient",getParameters());
    }

    public HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("jobTypeId", jobID);
        parameters.put("industryId", industryId);
        parameters.put("cityId", cityId);
        return parameters;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The tapped row's SearchVO goes to the details fragment as a Serializable under
        // "SearchModel", the key the details fragment reads.
        SearchVO searchVO = mItems.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SearchModel", searchVO);
        EntrepreneurSearchParticipantDetails searchParticipantDetails = new EntrepreneurSearchParticipantDetails();
        searchParticipantDetails.setArguments(bundle);
        ft.replace(R.id.main_container, searchParticipantDetails);
        // The back stack entry lets Back return to this list; executePendingTransactions then
        // applies the replacement at once instead of on a later pass.
        ft.addToBackStack("EntrepreneurSearchParticipantList");
        ft.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();

        String lastUpdateStr = getString(R.string.never);
        // The model returns the epoch Date(0) for a list that was never fetched, which keeps the
        // "never" text; any other date is shown as relative time.
        if (!EntreprenuerSearchModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            lastUpdateStr = MelralorDate.getTimeAgo(EntreprenuerSearchModel.getInstance().getLastUpdate(key).getTime());
        }

        if (mActionBar != null) {
            mActionBar.setSubtitle(getText(R.string.last_update) + " " + lastUpdateStr);
        }

        setVisibilityEmptyList(EntreprenuerSearchModel.getInstance().getEntrepreneurList(key).size());
    }

    @Override
    public void onRefresh() {
        // Clearing the text runs onTextChanged, which filters with an empty query, so no old
        // filter is applied before the forced fetch starts.
        searchEditText.setText("");
        executeTask(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        mActionBar.setSubtitle(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActionBar.setSubtitle(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActionBar.setSubtitle(null);
    }

    /**
     * Shows the empty-list message, then hides it for any positive size; for example 0 leaves it
     * visible and 3 hides it. It needs mEmptyList, so it works only after onCreateView.
     */
    public static void setVisibilityEmptyList(int listSize) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (listSize > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }
}
