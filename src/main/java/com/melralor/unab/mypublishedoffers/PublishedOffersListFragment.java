/*
 * Shows the user's published offers for one key in a pull-to-refresh list. onCreateView reads the
 * key from the arguments, binds an adapter to the list cached in the PublishOfferModel singleton
 * and starts a forced refresh task carrying the stored user id; onResume shows the model's
 * last-update time and toggles the empty label. The key, adapter, action bar, refresh layout and
 * empty label are static, so every instance shares them, and onDestroyView clears them. Tapping a
 * row or the next menu item replaces the main container with a detail fragment.
 */
package com.melralor.unab.mypublishedoffers;

import android.content.Context;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.mypublishedoffers.model.PublishOfferModel;
import com.melralor.unab.mypublishedoffers.model.PublishedOfferVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PublishedOffersListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so it keeps the key from the most recent arguments; an instance created without
     * arguments reuses the previous value, possibly null.
     */
    public static String key;
    public static ActionBar mActionBar;
    public static PublishedOffersAdapter adapter;
    /**
     * Set true in onCreateView and onResume, and false only when onDestroyView runs for the
     * instance that still owns the static adapter.
     */
    public static boolean isVisible = false;
    public static SwipeRefreshLayout mSwipeRefreshList;
    private static TextView mEmptyList;
    public ListView mListView;
    Button submitBtn;
    List<PublishedOfferVO> offersList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_published_offers, container,
                false);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // Needs an AppCompatActivity host with a support action bar, otherwise the cast or
        // setTitle throws.
        mActionBar = appCompatActivity.getSupportActionBar();
        mActionBar.setTitle(R.string.publish_offer_title);

        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("key");
        }

        mSwipeRefreshList = (SwipeRefreshLayout) view.findViewById(R.id.published_offers_container);
        mEmptyList = (TextView) view.findViewById(R.id.offer_list_empty);
        mSwipeRefreshList.setOnRefreshListener(this);
        mSwipeRefreshList.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Moves the spinner's resting position to 24dp below the top, converted to pixels; on a
        // screen with density 2.0 that is 48 pixels.
        mSwipeRefreshList.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        mSwipeRefreshList.setOnRefreshListener(this);
        mListView = (ListView) view.findViewById(R.id.published_offers_list);
        submitBtn = (Button) view.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);


        // Cached data shows at once; the model returns its stored list, or a new empty list that
        // is not linked to the model when nothing is cached for the key.
        offersList = PublishOfferModel.getInstance().getPublishedOffer(key);
        adapter = new PublishedOffersAdapter(getActivity(), offersList);
        mListView.setAdapter(adapter);

        mSwipeRefreshList.setOnRefreshListener(this);
        isVisible = true;
        setHasOptionsMenu(true);
        // Every view creation forces a refresh, whatever is cached.
        executeTask(true);
        // Must follow the assignment of mEmptyList above, because the static method dereferences
        // it.
        setVisibilityEmptyList(offersList.size());
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
     executeTask(true);
    }

    /**
     * A new task is built on each call with the current static key; both callers pass true.
     */
    private void executeTask(boolean forceRefresh) {
        PublishedOfferTask task = new PublishedOfferTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.OFFER_GET_LIST_CLIENT, "PublishOfferListClient", getParameters());
    }

    public HashMap<String,Object> getParameters(){
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        // The value is null when no userId has been stored in the package-named preferences.
        params.put("userId", sharedPreferences.getString("userId",null));
        return params;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_published_offers, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the next item navigates, passing just the key; super's result is returned for every
        // item.
        if (item.getItemId() == R.id.next) {
            Bundle args = new Bundle();
            args.putString("key", key);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft =fm.beginTransaction();
            PublishedOffersDetailFragment detailFragment = new PublishedOffersDetailFragment();
            detailFragment.setArguments(args);
            ft.replace(R.id.main_container, detailFragment);
            // The back stack entry lets Back return to this list, and executePendingTransactions
            // runs the commit synchronously.
            ft.addToBackStack("PublishedOffersListFragment");
            ft.commit();
            fm.executePendingTransactions();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        String subtitle = getString(R.string.never);
        // Date(0) is the placeholder the model stores for a key never updated; Date.equals
        // compares milliseconds, so only that value shows "never".
        if (!PublishOfferModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            subtitle = MelralorDate.getTimeAgo(PublishOfferModel.getInstance().getLastUpdate(key).getTime());
        }
        if (mActionBar != null) {
            mActionBar.setSubtitle(getText(R.string.last_update) + " " + subtitle);
        }
        // Reads the model again rather than offersList, so the label reflects whatever list the
        // model holds for the key now.
        setVisibilityEmptyList(PublishOfferModel.getInstance().getPublishedOffer(key).size());
        isVisible = true;
    }

    @Override
    public void onDestroyView() {
        // Clears the shared statics only if this view still uses the static adapter, so a newer
        // instance that already replaced them keeps its own.
        if (mListView != null && mListView.getAdapter() == adapter) {
            isVisible = false;
            adapter = null;
            mActionBar = null;
            mSwipeRefreshList = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }

    /**
     * Uses the empty-list label from the latest onCreateView; calling this when no view is
     * currently created throws NullPointerException.
     */
    public static void setVisibilityEmptyList(int offersListSize) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (offersListSize > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // position indexes the offersList fetched in onCreateView.
        PublishedOfferVO offerDetails = offersList.get(position);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("showOffer", "Show_Offer_Details");
        // The extra showOffer flag and the serialized offer mark this path apart from the next
        // menu item, which sends only the key.
        args.putSerializable("OffersDetails", offerDetails);
        PublishedOffersDetailFragment frag = new PublishedOffersDetailFragment();
        frag.setArguments(args);
        ft.replace(R.id.main_container, frag);
        ft.addToBackStack("PublishedOffersListFragment");
        ft.commit();
        fm.executePendingTransactions();
    }
}
