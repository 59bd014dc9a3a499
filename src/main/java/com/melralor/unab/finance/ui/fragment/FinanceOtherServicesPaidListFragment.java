/*
 * Shows the paid "other services" payments for one key and for the year selected in the host
 * activity, in a swipe-refreshable list. Tapping an item opens the payment detail screen. The
 * list, adapter, empty-state text and activity are static fields, so the static setList and
 * updateSubtitle act on the view that init built last. Data is requested only when the activity's
 * year is not empty; otherwise the cached list for that year is all that is shown.
 */
package com.melralor.unab.finance.ui.fragment;

import android.app.Activity;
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
import com.melralor.unab.finance.adapter.FinanceOtherServicesPaidListAdapter;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.model.InstalmentPaidVO;
import com.melralor.unab.finance.model.YearVO;
import com.melralor.unab.finance.ui.activity.FinanceOtherServicesListActivity;
import com.melralor.unab.finance.ui.activity.FinancePaymentDetailActivity;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FinanceOtherServicesPaidListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

  public static         boolean                           isVisible;
  public static         SwipeRefreshLayout                mSwipeRefreshLayout;
  public static         String                            key;
  public static         ActionBar                         mActionBar;
  /**
   * A copy of the model's list for key and year. setList refills it in place so the adapter keeps
   * the same object.
   */
  private static        List<InstalmentPaidVO>            mList;
  private               ListView                          mListView;
  private static        FinanceOtherServicesListActivity mActivity;
  private static        FinanceOtherServicesPaidListAdapter mAdapter;
  private static        TextView                           mEmptyText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.finance_paid_list_view, container, false);
    isVisible = true;
    // processExtras must run before init, because init looks up the cache by key.
    setTitle();
    processExtras();
    init(view);
    // An empty year skips the request and leaves only the cached list on screen.
    if (!mActivity.getYear().equalsIgnoreCase("")) {
      executeTaskForList(false, key, mActivity.getYear());
    }
    return view;
  }

  private void init(View view) {
    mActivity          = (FinanceOtherServicesListActivity) getActivity();
    mListView          = view.findViewById(R.id.finance_paid_list_view);
    mSwipeRefreshLayout = view.findViewById(R.id.finance_paid_swipe_refresh_layout);
    mEmptyText         = view.findViewById(R.id.finance_empty_list_textview);
    mList              = new ArrayList<>(FinanceModel.getInstance().getPaidInstalments(key, mActivity.getYear()));
    if (mList.isEmpty())  {
      mEmptyText.setVisibility(View.VISIBLE);
    } else {
      mEmptyText.setVisibility(View.GONE);
    }
    mAdapter           = new FinanceOtherServicesPaidListAdapter(getContext(), mList);
    mAdapter.setOnItemClickListener(this);
    mListView.setAdapter(mAdapter);
    mSwipeRefreshLayout.setOnRefreshListener(this);
    mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
    mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
  }

  private void processExtras() {
    Bundle bundle = this.getArguments();
    if (bundle != null) {
      @SuppressWarnings("unchecked")
      HashMap<String, Object> content = (HashMap<String, Object>)bundle.getSerializable("com.melralor.unab.content");
      if (content.containsKey("key")) {
        key = (String) content.get("key");
        // For example, a key "ABC" becomes "ABC_OtherServicesPaid", which keeps it apart from the
        // due list's key.
        key += "_OtherServicesPaid";
      }
    }
  }

  /**
   * Static and built on mActivity rather than getActivity, so it needs init to have run first. The
   * year goes both to the task and into the request parameters.
   */
  private static void executeTaskForList(boolean forceRefresh, String key, String year) {
    SharedPreferences settings = mActivity.getSharedPreferences(mActivity.getPackageName(), Activity.MODE_PRIVATE);
    FinanceTask task = new FinanceTask(mActivity);
    task.setKey(key);
    task.setYear(year);
    task.setForceRefresh(forceRefresh);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("roleId", settings.getString("profile", null));
    params.put("userNC", settings.getString("userNC", null));
    params.put("userId", settings.getString("userId", null));
    params.put("lang", "es");
    params.put("year", year);
    params.put("typeOfFees", "2");
    task.executeTask(Action.FINANCE_GET_PAID_OTHER_SERVICES,"financesGetHistoricalPayments", params);
  }

  /**
   * Shows the cached list for the chosen year at once, then requests it without forcing a refresh.
   * The subtitle reads the activity's year, not the year passed in.
   */
  public void refreshList(YearVO year) {
    setList(FinanceModel.getInstance().getPaidInstalments(key, year.getYear()));
    executeTaskForList(false, key, year.getYear());
    updateSubtitle();
  }

  @Override
  public void onRefresh() {
    // With no year there is nothing to fetch, so the spinner is stopped straight away.
    if (!mActivity.getYear().equalsIgnoreCase("")) {
      executeTaskForList(true, key, mActivity.getYear());
    } else {
      mSwipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * list must not be null. mList is emptied before the copy, so passing mList itself would leave
   * it empty.
   */
  public static void setList(List<InstalmentPaidVO> list) {
    mList.clear();
    mList.addAll(list);
    if (mList != null && !mList.isEmpty()) {
      mEmptyText.setVisibility(View.GONE);
      mAdapter.notifyDataSetChanged();
    } else {
      mEmptyText.setVisibility(View.VISIBLE);
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * The position indexes mList directly. The token and "payment_mode_services" are written into
   * the content map held in this fragment's arguments, and the whole arguments bundle is then
   * passed as the intent's extras.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent(getActivity(), FinancePaymentDetailActivity.class);
    Bundle bundle = this.getArguments();
    if (bundle.containsKey("com.melralor.unab.content")) {
      ((HashMap<String, Object>)bundle.getSerializable("com.melralor.unab.content")).put("paidTransactionToken", mList.get(position).getToken());
      ((HashMap<String, Object>)bundle.getSerializable("com.melralor.unab.content")).put("payment_mode", "payment_mode_services");
    }
    intent.putExtras(bundle);
    getActivity().startActivity(intent);
  }

  private void setTitle() {
    mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    mActionBar.setTitle(R.string.finance_payment_mode_title);
    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
  }

  /**
   * The last-update time is looked up by both key and the activity's current year.
   */
  public static void updateSubtitle() {
    updateLastUpdate(FinanceModel.getInstance().getLastUpdateForPaid(key, mActivity.getYear()), mActionBar);
  }


  @Override
  public void onResume() {
    super.onResume();
    isVisible = true;
    updateSubtitle();
    // The force-refresh flag is kept per key and year. It is cleared after the forced request so
    // that it fires only once.
    if (FinanceModel.getInstance().getForceRefreshForPaid(key, mActivity.getYear())) {
      executeTaskForList(true, key, mActivity.getYear());
      FinanceModel.getInstance().setForceRefreshForPaid(key, mActivity.getYear(), false);
    }
  }

  @Override
  public void onPause() {
    isVisible = false;
    super.onPause();
  }
}
