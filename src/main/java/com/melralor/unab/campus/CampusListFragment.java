/*
 * Lists the campuses for the key given in its arguments and opens CampusMapActivity for a tapped
 * row. onCreateView builds the styled title, swipe-to-refresh layout and adapter from the
 * CampusModel singleton's list, then starts a CampusTask without forcing a refresh; a swipe starts
 * one with forceRefresh true. Request parameters come from the package-name SharedPreferences. The
 * view references and key are static, shared with other code, and released in onDestroyView only
 * by the instance that still owns them.
 */
package com.melralor.unab.campus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.campus.model.CampusModel;
import com.melralor.unab.campus.model.CampusVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.TypefaceSpan;

import java.util.HashMap;
import java.util.List;

public class CampusListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
	private static final String SCREEN_NAME = "CAMPUS LIST";
	
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static String key;
	public static TextView mEmptyList;
	public static CampusAdapter mAdapter;
	public static ActionBar mActionBar;
	/**
	 * Set true when the view is created and on resume, false on pause.
	 */
	public static boolean isVisible;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		View rootView = inflater.inflate(R.layout.campus_list_view_normal_p_style1, container, false);
		rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
		Bundle args = getArguments();
		if (args != null) {
			// Expects the arguments to hold a HashMap under the content entry; without arguments
			// key keeps its previous static value.
			key = ((HashMap<String, String>) args.get("com.melralor.unab.content")).get("key");
		}		
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		SpannableString s = new SpannableString(getString(R.string.campus_title_text_view));		
		s.setSpan(new TypefaceSpan(getActivity()), 0,s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mActionBar.setTitle(s);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.campus_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);	
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, 
		        android.R.color.holo_green_light, 
		        android.R.color.holo_orange_light, 
		        android.R.color.holo_purple);
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));
		mEmptyList = (TextView) rootView.findViewById(R.id.campus_list_empty);
		List<CampusVO> listTemp = CampusModel.getInstance().getCampusList(key);
		mAdapter = new CampusAdapter(getActivity(), listTemp);
		ListView mapList    = (ListView) rootView.findViewById(R.id.campus_list_view);
		mapList.setAdapter(mAdapter);
		mapList.setOnItemClickListener(this);		
		CampusListFragment.isVisible = true;
		/** Initial load of the campus list */
		executeTask(false);	
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class already sees this screen's name when it
		// runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	

	private void executeTask(boolean refresh) {
		CampusTask task = new CampusTask(getActivity());	

		task.setForceRefresh(refresh);
		task.setKey(key);
		task.executeTask(Action.GET_CAMPUS_LIST,CampusConstants.MAPS_CLIENT, getParameters());
	}
	
	/**
	 * @return Parameters necessaries to get information 
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		String iso = "es";
		// Each missing preference falls back to "public", so no parameter is null; lang is fixed
		// to "es".
		params.put("userId", prefs.getString("userId", "public"));
		params.put("userNC", prefs.getString("userNC", "public"));
		params.put("roleId", prefs.getString("profile",  "public"));
		params.put("lang",iso);
		return params;
	}

	@Override
	public void onRefresh() {
		executeTask(true);		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), CampusMapActivity.class);
		// CampusMapActivity indexes getCampusList(key) with this position, so both values must
		// match the list this adapter shows.
		intent.putExtra("position", position);
		intent.putExtra("key", key);
		startActivity(intent);
	}
		
	@Override
	public void onResume() {
		super.onResume();
		updateLastUpdate(CampusModel.getInstance().getLastUpdate(key), mActionBar);
		// The empty-list view is updated from the model's current list size each time the fragment
		// resumes.
		setVisibilityEmptyList(mEmptyList, CampusModel.getInstance().getCampusList(key).size());
		isVisible = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}
	
	@Override
	public void onDestroyView() {
		View rootView = getView();
		// Statics are cleared only if mEmptyList still points at this view's empty label; if a
		// newer instance has already assigned its own views, they are left alone. key and
		// isVisible are not reset.
		if (rootView != null && mEmptyList == rootView.findViewById(R.id.campus_list_empty)) {
			mSwipeRefreshLayout = null;
			mEmptyList = null;
			mAdapter = null;
			mActionBar = null;
		}
		super.onDestroyView();
	}
	
}
