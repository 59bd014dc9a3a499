/*
 * Shows the paid instalments for one account key and the year held by the hosting
 * FinanceInstalmentListActivity. onCreateView sets the title, reads the key with
 * "_InstallmentPaid" appended, and seeds the list from the model's cached paid list for that year.
 * It requests FINANCE_GET_PAID_INSTALMENTS only when the year is non-empty. Responses arrive
 * through the static setList. Choosing another year goes through refreshList, which shows cached
 * data first and then requests fresh data. Tapping a row opens FinancePaymentDetailActivity for
 * that payment.
 */
package com.melralor.unab.finance.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.melralor.unab.finance.FinanceTask;
import com.melralor.unab.finance.adapter.FinanceInstalmentPaidListAdapter;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.model.InstalmentPaidVO;
import com.melralor.unab.finance.model.YearVO;
import com.melralor.unab.finance.ui.activity.FinanceInstalmentListActivity;
import com.melralor.unab.finance.ui.activity.FinancePaymentDetailActivity;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FinanceInstalmentPaidListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private ListView mListView;
	private static FinanceInstalmentPaidListAdapter mAdapter;
	private static FinanceInstalmentListActivity mActivity;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private static List<InstalmentPaidVO> mList;
	/**
	 * The argument key with "_InstallmentPaid" appended; FinanceModel lookups and tasks use it
	 * together with the activity's year.
	 */
	public static String key;
	public static ActionBar mActionBar;
	public static boolean isVisible;
	private static TextView mEmptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.finance_paid_list_view, container, false);
		isVisible = true;
		setTitle();
		processExtras();
		init(root);
		// An empty year means no year is chosen yet, so no request is sent.
		if(!mActivity.getYear().equalsIgnoreCase("")) {
			executeTaskForList(false, key, mActivity.getYear());
		}

		return root;
	}

	private void init(View root) {
		mActivity 					= ((FinanceInstalmentListActivity)getActivity());
		mListView 					= (ListView) root.findViewById(R.id.finance_paid_list_view);
		mSwipeRefreshLayout 		= (SwipeRefreshLayout) root.findViewById(R.id.finance_paid_swipe_refresh_layout);
		mEmptyText 					= (TextView) root.findViewById(R.id.finance_empty_list_textview);

		// A copy, so the clear and addAll in setList change only this fragment's list and not the
		// model's cache.
		mList = new ArrayList<>(FinanceModel.getInstance().getPaidOtherServices(key, mActivity.getYear()));
		if (mList.isEmpty()){
			mEmptyText.setVisibility(View.VISIBLE);
		}
		else {
			mEmptyText.setVisibility(View.GONE);
		}

		mAdapter 			= new FinanceInstalmentPaidListAdapter(getContext(), mList);
		mAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
								.getDisplayMetrics()));

	}

	@Override
	public void onRefresh() {
		// With no year chosen, no task would end the refresh, so the spinner started by the swipe
		// is stopped here.
		if(!mActivity.getYear().equalsIgnoreCase(""))
			executeTaskForList(true, key, mActivity.getYear());
		else
			mSwipeRefreshLayout.setRefreshing(false);
	}


	private void processExtras(){
		Bundle extras = getArguments();

		if (extras != null){
			HashMap<String, Object> params = (HashMap<String, Object>) extras.getSerializable("com.melralor.unab.content");

			if (params.containsKey("key")){
				key 	= (String) params.get("key");
				key 	= key + "_InstallmentPaid";
			}

		}
	}

	/**
	 * Static so that it can also be used from a static context, which is why it reads preferences
	 * and context from mActivity. Adds typeOfFees "1" and the year to the usual identity fields.
	 */
	private static void executeTaskForList(boolean forceRefresh, String key, String year){
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);

		FinanceTask task = new FinanceTask(mActivity);
		task.setKey(key);
		task.setYear(year);
		task.setForceRefresh(forceRefresh);

		HashMap<String, Object> params = new HashMap<>();

		params.put("roleId", sharedPreferences.getString("profile", null));
		params.put("userNC", sharedPreferences.getString("userNC", null));
		params.put("userId", sharedPreferences.getString("userId", null));
		params.put("lang", "es");
		params.put("typeOfFees", "1");
		params.put("year", year);

		task.executeTask(Action.FINANCE_GET_PAID_INSTALMENTS, "financesGetHistoricalPayments", params);
	}

	/**
	 * Shows the cached list for the new year at once, then requests a non-forced update for it.
	 */
	public void refreshList(YearVO year){
		setList(FinanceModel.getInstance().getPaidOtherServices(key, year.getYear()));
		executeTaskForList(false, key, year.getYear());
		updateSubtitle();
	}

	/**
	 * Both branches notify the adapter; only the visibility of the empty text depends on whether
	 * items remain.
	 */
	public static void setList(List<InstalmentPaidVO> response) {
		mList.clear();
		mList.addAll(response);

		if(mList != null && !mList.isEmpty()){
			mEmptyText.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}else{
			mEmptyText.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setTitle(){
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.finance_payment_mode_title);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}


	@Override
	public void onResume(){
		super.onResume();
		isVisible = true;
		updateSubtitle();

		// One-shot refresh flag kept per key and year; it is cleared after the forced request
		// starts.
		if (FinanceModel.getInstance().getForceRefreshForPaid(key, mActivity.getYear())){
			executeTaskForList(true, key, mActivity.getYear());
			FinanceModel.getInstance().setForceRefreshForPaid(key, mActivity.getYear(), false);
		}
	}

	@Override
	public void onPause(){
		isVisible = false;
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(getActivity(), FinancePaymentDetailActivity.class);
		Bundle extras = getArguments();

		if (extras.containsKey("com.melralor.unab.content")){
			HashMap<String, Object> params = (HashMap<String, Object>) extras.getSerializable("com.melralor.unab.content");
			params.put("paidTransactionToken", mList.get(i).getToken());
			params.put("payment_mode", "payment_mode_installment");
		}

		intent.putExtras(extras);
		getActivity().startActivity(intent);
	}

	/**
	 * Uses the paid last-update value for key and the activity's current year.
	 */
	public static void updateSubtitle(){
		updateLastUpdate(FinanceModel.getInstance().getLastUpdateForPaid(key, mActivity.getYear()), mActionBar);
	}

}
