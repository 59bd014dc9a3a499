/*
 * Shows the cached emergency-phone list for one key and starts a fetch that may refresh it.
 * onCreateView reads the key from its arguments, fills an adapter from EmergencyTelephoneModel,
 * then calls executeTask(false); a swipe calls it with true to force a call. The adapter, empty
 * view, action bar, swipe layout, key and isVisible are static. This lets EmergencyTelephoneTask
 * callbacks reach them and update the screen only while it is visible for the same key.
 */
package com.melralor.unab.emergencytelephone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.emergencytelephone.model.EmergencyTelephoneModel;
import com.melralor.unab.emergencytelephone.model.EmergencyTelephoneVO;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class EmergencyTelephoneListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	public static EmergencyTelephoneAdapter mAdapter;
	public static TextView mEmptyList;
	public static boolean isVisible;
	private static final String SCREEN_NAME = "PHONES LIST";
	public static EmergencyTelephoneActivity activity;
	public static ActionBar mActionBar;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Static, so when no arguments are given the key left by an earlier fragment is reused.
	 */
	public static String key;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.emergency_tele_list_view_normal_p_style1, container, false);
		v.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName	 = SCREEN_NAME;

		Bundle bundle = getArguments();
		if(bundle != null){			
			bundle = getArguments();
			key = bundle.getString("key");						
		}
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.emergency_tele_title);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.emergency_tele_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// Converts 24dp to pixels for the spinner's end offset; for example, at density 2 this is
		// 48 px.
		int spinnerStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, spinnerStart);
		mEmptyList = (TextView) v.findViewById(R.id.emergency_tele_list_empty_view);
		List<EmergencyTelephoneVO> list = EmergencyTelephoneModel.getInstance().getTeleList(key);
		mAdapter = new EmergencyTelephoneAdapter(getActivity(), list, R.layout.emergency_tele_result_list_cell_item_normal_p_style1);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, list.size());
		ListView view = (ListView) v.findViewById(R.id.emergency_tele_list_view);
		view.setAdapter(mAdapter);
		// Set before executeTask so that the task's showSwipeRefresh, which checks this flag, can
		// show the spinner.
		isVisible = true;
		executeTask(false);
		return v;
	}

	private void executeTask(boolean forceRefresh){
		HashMap<String, Object> hashMap = new HashMap<>();
		// User values come from a preferences file named after the package, and each missing value
		// falls back to "public".
		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		hashMap.put("userId", preferences.getString("userId", "public"));
		hashMap.put("userNC", preferences.getString("userNC", "public"));
		// Sent as roleId but read from the "profile" preference.
		hashMap.put("roleId", preferences.getString("profile", "public"));
		EmergencyTelephoneTask task = new EmergencyTelephoneTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setKey(key);
		task.executeTask(null, EmergencyTelephoneConstants.EMERGENCY_GET_TELE_CLIENT, hashMap);
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the action bar's last-update display and the empty view, since the model may
		// have changed while the fragment was paused.
		FragmentMelralor.updateLastUpdate(EmergencyTelephoneModel.getInstance().getLastUpdate(key), mActionBar);
		//Refresh previous records
		setVisibilityEmptyList(mEmptyList, EmergencyTelephoneModel.getInstance().getTeleList(key).size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared so task callbacks stop touching these views; the model is still updated.
		isVisible = false;
	}
}
