/*
 * Shows the pending "other services" charges for one key in a swipe-refreshable checkbox list, and
 * sends the checked ones off for a penalty and interest calculation. onCreateView reads the key
 * from the arguments, sets the action bar, fills the list from the cached unchecked list in
 * FinanceModel, and then requests the data through FinanceTask. The list, adapter, empty-state
 * text and host activity sit in static fields, so the static setData, setPenalties and
 * updateSubtitle act on whichever view init built last. None of them may be called before init has
 * run. Each checkbox change updates the shared list and then tells the host activity to refresh
 * its views.
 */
package com.melralor.unab.finance.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.melralor.unab.finance.adapter.FinanceOtherServicesDueListAdapter;
import com.melralor.unab.finance.listener.FinanceCheckBoxSelectionListener;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.model.GeneralPendingVO;
import com.melralor.unab.finance.model.OtherPaymentVO;
import com.melralor.unab.finance.model.PaymentProcessDetailVO;
import com.melralor.unab.finance.model.PenaltyVO;
import com.melralor.unab.finance.ui.activity.FinanceOtherServicesListActivity;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceOtherServicesDueListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, FinanceCheckBoxSelectionListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * Set true in onCreateView and onResume, and false in onPause.
   */
  public static         boolean        isVisible;
  public static         SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * The argument key with "_OtherServicesDue" appended. If the arguments carry no key, it keeps
   * whatever an earlier instance stored.
   */
  public static         String             key;
  public static         ActionBar          mActionBar;
  /**
   * This same object is handed to the adapter, so setData and onResume refill it in place with
   * clear and addAll rather than replacing it, and the adapter keeps seeing the data.
   */
  private static        List<OtherPaymentVO>           list;
  private static        FinanceOtherServicesListActivity  mActivity;
  private static        FinanceOtherServicesDueListAdapter  mAdapter;
  private               ListView           mListView;
  private static                TextView                              mEmptyText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.finance_due_list_view, container, false);
      isVisible = true;
      // processExtras must run before init and executeTask, because both read key.
      processExtras();
      setTitle();
      init(view);
      // The request does not force a refresh, so the list shown first is the cached one that init
      // loaded.
      executeTask(false, key);
      return view;
  }

    private void init(View view) {
      mActivity          = (FinanceOtherServicesListActivity) getActivity();
      mListView          = view.findViewById(R.id.finance_due_list_view);
      mSwipeRefreshLayout = view.findViewById(R.id.finance_due_swipe_refresh_layout);
      mEmptyText         = view.findViewById(R.id.finance_empty_list_textview);
      mEmptyText.setText(R.string.finance_no_data_os_list_available);
      // Unlike onResume, this uses the model's list directly rather than a copy.
      list               = FinanceModel.getInstance().getOtherServicesListUnchecked(key);
      if (list.isEmpty())  {
          mEmptyText.setVisibility(View.VISIBLE);
      } else {
          mEmptyText.setVisibility(View.GONE);
      }
      mAdapter           = new FinanceOtherServicesDueListAdapter(getContext(), list);
      mAdapter.setCheckboxSelectionListener(this);
      mAdapter.setOnItemClickListener(this);
      mListView.setAdapter(mAdapter);
      mSwipeRefreshLayout.setOnRefreshListener(this);
      mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
      // Moves the refresh spinner 24dp down, converted to pixels for the screen. For example, at
      // density 2.0 that is 48 px.
      mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
      // Gives the activity the initial list so its views match the current selection.
      mActivity.updateViews(list);
    }

    private void setTitle() {
      mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      mActionBar.setTitle(R.string.finance_payment_mode_title);
      mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void processExtras() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>)bundle.getSerializable("com.melralor.unab.content");
            // Only a present "key" entry changes the static key. For example, "ABC" becomes
            // "ABC_OtherServicesDue".
            if (content.containsKey("key")) {
                key = (String) content.get("key");
                key += "_OtherServicesDue";
            }
        }
    }

    /**
     * The user fields come from the app's private SharedPreferences. A missing preference is sent
     * as a null value.
     */
    private void executeTask(boolean forceRefresh, String key) {
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
        FinanceTask task = new FinanceTask(getActivity());
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roleId", settings.getString("profile", null));
        params.put("userNC", settings.getString("userNC", null));
        params.put("userId", settings.getString("userId", null));
        params.put("lang", "es");
        task.executeTask(Action.FINANCE_GET_INFORMATION,
                "financesGetInformation",
                params);
    }

    /**
     * Does nothing when list is null. Here n is the number of selected fees and totalAmount is
     * their total, and both are passed through unchanged.
     */
    public void calculatePenalty(ProgressDialog progressDialog,List<OtherPaymentVO> list, int n, long totalAmount, GeneralPendingVO generalPendingVO) {
      if (list != null) {
        executePenaltyTask(progressDialog, list, n, totalAmount, generalPendingVO);
      }
    }


    private void executePenaltyTask(Dialog progressDialog, List<OtherPaymentVO> list, int n, long totalAmount, GeneralPendingVO generalPendingVO) {
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
        FinanceTask task = new FinanceTask(getActivity());
        task.setKey(key);
        task.setProgressDialog(progressDialog);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roleId", settings.getString("profile", null));
        params.put("userNC", settings.getString("userNC", null));
        params.put("userId", settings.getString("userId", null));
        params.put("studentEmail", settings.getString("email", null));
        params.put("lang", "es");
        // This is null when there is no generalPendingVO or when its condonations text does not
        // parse as JSON.
        params.put("condonations", getCondonations(generalPendingVO));
        params.put("studentName", settings.getString("username", null));
        params.put("fees", getFeesJson(list));
        // Fee type "2" is the same value the paid-services request sends.
        String typeOfFees = "2";
        params.put("typeOfFees", typeOfFees);
        params.put("totalAmount", totalAmount);
        // The count is sent as a string, while totalAmount stays a long.
        params.put("numberOfSelectedFees", String.valueOf(n));
        task.executeTask(Action.FINANCE_CALCULATE_INTEREST,
                  "financesLoadPaymentProcess",
                  params);
    }

    /**
     * Builds {"feesArray": [...]} from each item's own JSON text. A null list yields an empty
     * array. If any item fails to parse, the method returns the object without "feesArray".
     */
    private JSONObject getFeesJson(List<OtherPaymentVO> list) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (list != null) {
                for (OtherPaymentVO otherPaymentVO : list) {
                    jsonArray.put(new JSONObject(otherPaymentVO.getOtherServicesJson()));
                }
            }
            jsonObject.put("feesArray", jsonArray);
        } catch (JSONException e) {
            Log.i(FinanceInstalmentDueListFragment.class.getSimpleName(), "Could not get the FeeArray.");
        }
        return jsonObject;
    }

    private JSONObject getCondonations(GeneralPendingVO generalPendingVO) {
        JSONObject condonations = null;
        if (generalPendingVO != null) {
            try {
                condonations = new JSONObject(generalPendingVO.getCondonations());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return condonations;
    }

  /**
   * Static, so it relies on mActivity having been set by init. The results are handed to the
   * activity, which moves on to the detail screen.
   */
  public static void setPenalties(PenaltyVO penaltyVO, PaymentProcessDetailVO paymentProcessDetailVO) {
      mActivity.redirectToDetail(penaltyVO, paymentProcessDetailVO);
  }

  /**
   * Tapping an item does nothing here; selection happens only through the checkboxes.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  /**
   * While a refresh is running, the toggle is not stored and the adapter is redrawn, so the
   * checkbox goes back to its stored state. The activity is updated in both cases.
   */
  @Override
  public void onCheckChanged(int i, boolean isChecked) {
      if (list != null && !mSwipeRefreshLayout.isRefreshing()) {
          list.get(i).setChecked(isChecked);
      } else  {
          mAdapter.notifyDataSetChanged();
      }

      mActivity.updateViews(list);
  }

  /**
   * mEmptyText is set from the incoming list before copying. A null list only shows the empty text
   * and leaves the previous items in place.
   */
  public static void setData(List<OtherPaymentVO> list) {
      if (list != null) {
        mEmptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
          FinanceOtherServicesDueListFragment.list.clear();
          FinanceOtherServicesDueListFragment.list.addAll(list);
          mAdapter.notifyDataSetChanged();
          mActivity.updateViews(list);
      } else {
          mEmptyText.setVisibility(View.VISIBLE);
      }
  }

  @Override
  public void onRefresh() {
      executeTask(true,key);
  }

  /**
   * After a payment that did not succeed, the list is rebuilt from a fresh copy of the model's
   * unchecked list, which drops the user's selections. Both activity flags are then cleared so
   * this runs once.
   */
  @Override
  public void onResume() {
      super.onResume();
      isVisible = true;
      updateSubtitle();
      if (mActivity.isFromPayment && !mActivity.isPaymentSuccess) {
        List<OtherPaymentVO> unchecked = new ArrayList<>(FinanceModel.getInstance().getOtherServicesListUnchecked(key));
        list.clear();
        list.addAll(unchecked);
        mAdapter.notifyDataSetChanged();
        mActivity.updateViews(list);
          mActivity.isFromPayment = false;
          mActivity.isPaymentSuccess = false;
      }
      // A pending force-refresh flag for the key triggers a forced request and is then cleared, so
      // the next resume does not repeat it.
      if (FinanceModel.getInstance().getForceRefresh(key)) {
          executeTask(true, key);
          FinanceModel.getInstance().setForceRefresh(key, false);
      }
  }

  @Override
  public void onPause() {
      isVisible = false;
      super.onPause();
  }

  /**
   * Static; the subtitle shows the model's last-update time for the current key.
   */
  public static void updateSubtitle() {
      updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), mActionBar);
  }
}
