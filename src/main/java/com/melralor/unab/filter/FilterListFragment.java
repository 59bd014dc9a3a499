/*
 * Shows a checkbox list of filters for the key taken from the fragment arguments, drawing the
 * cached list from FilterModel first and then starting a FilterTask. Several views and the key are
 * published through static fields, so the task's callbacks can update this screen when a response
 * arrives. Saving marks the checked filters, stores their ids as one comma-joined string under
 * keyFilter, persists the model and finishes the activity with result 200.
 */
package com.melralor.unab.filter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.filter.model.Filter;
import com.melralor.unab.filter.model.FilterModel;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * These statics are read by FilterTask callbacks, and each new onCreateView overwrites them.
	 * isVisible lets the task skip view updates while the screen is paused.
	 */
	public static FilterAdapter		mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ActionBar			mActionBar;
	public static TextView			mEmptyList;
	public static String			key;
	public static boolean			isVisible;
	private static final String		SCREEN_NAME	= "FILTER LIST";
	private List<Filter>			mItems;
	private String					keyFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.filter_list, container, false);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setBackgroundColor(getResources().getColor(android.R.color.white));

		// Returning false leaves every key event, back included, to default handling.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				return false;
			}
		});

		screenName = SCREEN_NAME;
		String title = getString(R.string.filter_list_title);

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(title);

		// Get data from bundle
		Bundle b = getArguments();
		if (b != null) {
			// Both "key" and "KEY_FILTER" must be present in the map, because calling toString on
			// an absent entry throws.
			HashMap<String, Object> content = (HashMap<String, Object>) b.get("com.melralor.unab.content");
			if (content != null) {
				key = content.get("key").toString();
				keyFilter = content.get("KEY_FILTER").toString();
				if (content.containsKey("KEY_SCREEN")) {
					Object keyScreen = content.get("KEY_SCREEN");
					keyScreen.toString();
				}
			}
		}

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.filter_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_purple);

		// The spinner's end position is 24dp, converted to pixels for the current screen density.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

		mEmptyList = (TextView) view.findViewById(R.id.filter_list_empty_view);

		int[] colors = { Color.parseColor("#cccccc") };
		// The cached list is bound before any network call, so saved data shows at once.
		mItems = FilterModel.getInstance().getFilterList(key, FilterConstants.AREA_LIST);
		// The adapter gets a position-to-id map built from the model's selected flags and updates
		// it as rows are checked.
		mAdapter = new FilterAdapter(getActivity(), mItems, colors, getItemSelected());

		setVisibilityEmptyList(mItems.size());

		ListView serviceList = (ListView) view.findViewById(R.id.filter_list_view);
		serviceList.setAdapter(mAdapter);

		isVisible = true;

		// Passing false lets the task skip the call when the cache is still fresh or a request is
		// already pending.
		executeTask(false);

		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		String lastUpdateText = getString(R.string.never);

		// An epoch last-update means the list was never loaded, so the subtitle keeps the "never"
		// text. Otherwise it shows a relative time from getTimeAgo.
		Date lastUpdate = new Date(0);
		if (!FilterModel.getInstance().getLastUpdate(key, FilterConstants.AREA_LIST).equals(lastUpdate)) {
			lastUpdateText = MelralorDate.getTimeAgo(FilterModel.getInstance().getLastUpdate(key, FilterConstants.AREA_LIST).getTime());
		}

		if (mActionBar != null) {
			mActionBar.setSubtitle(getText(R.string.last_update) + " " + lastUpdateText);
		}
		isVisible = true;
	}

	@Override
	public void onPause() {

		super.onPause();
		// Stops FilterTask from touching this screen's views while it is paused.
		isVisible = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_filter, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.menu_filter_save:

				// Every item is cleared, then marked again if its id is among the map's values.
				// The ids string follows list order with a trailing comma. For example, checked
				// ids "7" and "3" with "3" listed first give "3,7,".
				HashMap<Integer, String> itemSelected = mAdapter.itemSelected;
				String ids = "";
				for (Filter i : mItems) {
					i.setSelected(false);
					for (Map.Entry<Integer, String> entry : itemSelected.entrySet()) {

						String selectedId = entry.getValue();

						if (i.getId().equals(selectedId)) {
							i.setSelected(true);
							ids += selectedId + ",";
						}

					}
				}
				FilterModel.getInstance().setFiler(keyFilter, ids);
				FilterModel.getInstance().persistData();
				// The 200 result code tells the caller that a selection was saved.
				getActivity().setResult(200);
				getActivity().finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void executeTask(boolean forceRefresh) {

		HashMap<String, Object> parameters = new HashMap<>();

		// The role comes from the "profile" preference, defaulting to "public", and the language
		// is fixed to Spanish.
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
		parameters.put("roleId", prefs.getString("profile", "public"));
		parameters.put("lang", "es");

		FilterTask myLoader = new FilterTask(getActivity(), FilterConstants.AREA_LIST);
		myLoader.setForceRefresh(forceRefresh);
		myLoader.setKey(key);
		myLoader.executeTask(null, FilterConstants.FILTER_LIST, parameters);
	}

	@Override
	public void onRefresh() {

		// A pull-to-refresh forces the call, bypassing both the freshness check and the
		// pending-request check.
		executeTask(true);
	}

	/**
	 * Static, so it relies on mEmptyList having been set by onCreateView. The empty view is shown,
	 * then hidden when size is above zero.
	 */
	public static void setVisibilityEmptyList(int size) {

		mEmptyList.setVisibility(View.VISIBLE);

		if (size > 0) {
			mEmptyList.setVisibility(View.GONE);
		}
	}

	/**
	 * Keys are row positions in mItems, matching the adapter's positions because the adapter is
	 * built on the same list.
	 */
	private HashMap<Integer, String> getItemSelected() {

		HashMap<Integer, String> itemSelected = new HashMap<>();
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).isSelected()) {
				itemSelected.put(i, mItems.get(i).getId());
			}
		}
		return itemSelected;
	}
}
