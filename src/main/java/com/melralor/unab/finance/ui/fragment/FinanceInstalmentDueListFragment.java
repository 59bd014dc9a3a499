/*
 * Shows the unpaid instalments for one account key as a checkable list that can be refreshed with
 * a swipe, and starts the requests that load them and that compute penalties for a selection.
 * onCreateView reads the key, seeds the list from FinanceModel's unchecked pending fees, then
 * starts a non-forced FINANCE_GET_INFORMATION task. Results come back through the static setData
 * and setPenalties. These work on static fields that init sets, so init must have run before
 * either is called. Every checkbox change keeps the checked items a contiguous run from the top of
 * the list and is passed to the hosting FinanceInstalmentListActivity through updateViews.
 */
package com.melralor.unab.finance.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.finance.FinanceTask;
import com.melralor.unab.finance.adapter.FinanceInstalmentDueListAdapter;
import com.melralor.unab.finance.listener.FinanceCheckBoxSelectionListener;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.model.GeneralPendingVO;
import com.melralor.unab.finance.model.InstalmentVO;
import com.melralor.unab.finance.model.PaymentProcessDetailVO;
import com.melralor.unab.finance.model.PenaltyVO;
import com.melralor.unab.finance.ui.activity.FinanceInstalmentListActivity;
import com.melralor.unab.finance.ui.dialog.FinanceDetailDialog;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceInstalmentDueListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, FinanceCheckBoxSelectionListener, SwipeRefreshLayout.OnRefreshListener {
	private ListView mListView;
	/**
	 * Static so that the static callbacks can reach them; each onCreateView overwrites them with
	 * the newest view and activity.
	 */
	private static FinanceInstalmentDueListAdapter mAdapter;
	private static FinanceInstalmentListActivity mActivity;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private static List<InstalmentVO> list;
	/**
	 * The argument key with "_InstallmentDue" appended, for example "abc" becomes
	 * "abc_InstallmentDue"; FinanceModel lookups and every task use it.
	 */
	public static String key;
	public static ActionBar mActionBar;
	/**
	 * True from onCreateView or onResume until onPause.
	 */
	public static boolean isVisible;
	private static TextView mEmptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.finance_due_list_view, container, false);
		isVisible = true;
		// processExtras must run before init and executeTask, because both read key.
		processExtras();
		setTitle();
		init(root);
		executeTask(false, key);
		return root;
	}

	private void init(View root) {
		mActivity = ((FinanceInstalmentListActivity)getActivity());
		mListView 					= (ListView) root.findViewById(R.id.finance_due_list_view);
		mSwipeRefreshLayout 		= (SwipeRefreshLayout) root.findViewById(R.id.finance_due_swipe_refresh_layout);
		mEmptyText 					= (TextView) root.findViewById(R.id.finance_empty_list_textview);

		// The adapter receives this same list object, so the later clear and addAll calls on list
		// change what the adapter shows.
		list 	= FinanceModel.getInstance().getPendingFeeListUnchecked(key);
		if (list.isEmpty()){
			mEmptyText.setVisibility(View.VISIBLE);
		}
		else {
			mEmptyText.setVisibility(View.GONE);
		}

		mAdapter 	= new FinanceInstalmentDueListAdapter(getContext(), list);
		mAdapter.setCheckboxSelectionListener(this);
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
		// Gives the activity the initial list so its views match the cached data before any
		// response arrives.
		mActivity.updateViews(list);
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh always forces a refresh; the first load in onCreateView does not.
		executeTask(true, key);
	}


	private void setTitle(){
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.finance_payment_mode_title);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	/**
	 * If there are no arguments or no "key" entry, key keeps its previous static value. When
	 * arguments are present, the content map is assumed to be there.
	 */
	private void processExtras(){
		Bundle extras = getArguments();

		if (extras != null){
			HashMap<String, Object> params = (HashMap<String, Object>) extras.getSerializable("com.melralor.unab.content");

			if (params.containsKey("key")){
				key 	= (String) params.get("key");
				key 	= key + "_InstallmentDue";
			}

		}
	}

	/**
	 * Builds the request from the shared preferences file named after the package; missing entries
	 * go in as null and the language is fixed to "es".
	 */
	private void executeTask(boolean forceRefresh, String key){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		FinanceTask task = new FinanceTask(getActivity());
		task.setKey(key);
		task.setForceRefresh(forceRefresh);

		HashMap<String, Object> params = new HashMap<>();

		params.put("roleId", sharedPreferences.getString("profile", null));
		params.put("userNC", sharedPreferences.getString("userNC", null));
		params.put("userId", sharedPreferences.getString("userId", null));
		params.put("lang", "es");

		task.executeTask(Action.FINANCE_GET_INFORMATION, "financesGetInformation", params);
	}

	/**
	 * Sends the selection to "financesLoadPaymentProcess". The count is sent as a string, the
	 * total as a long, and the fees and condonations as JSON objects; the progress dialog is
	 * handed to the task.
	 */
	private void executePenaltyTask(Dialog progressDialog, List<InstalmentVO> feesSelected, int numberOfSelectedFees, long totalFees, GeneralPendingVO generalPendingVO){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		FinanceTask task = new FinanceTask(getActivity());
		task.setKey(key);
		task.setProgressDialog(progressDialog);

		HashMap<String, Object> params 	= new HashMap<>();

		params.put("roleId", sharedPreferences.getString("profile", null));
		params.put("userNC", sharedPreferences.getString("userNC", null));
		params.put("userId", sharedPreferences.getString("userId", null));
		params.put("studentEmail", sharedPreferences.getString("email", null));
		params.put("lang", "es");
		params.put("condonations", getCondonations(generalPendingVO));
		params.put("studentName", sharedPreferences.getString("username", null));
		params.put("fees", getFeesJson(feesSelected));
		params.put("typeOfFees", "1");
		params.put("totalAmount", totalFees);
		params.put("numberOfSelectedFees", String.valueOf(numberOfSelectedFees));

		task.executeTask(Action.FINANCE_CALCULATE_INTEREST, "financesLoadPaymentProcess", params);
	}

	/**
	 * Wraps each item's pending-fee JSON string into {"feesArray": [...]}. A null list gives an
	 * empty array. If any item fails to parse, the put is skipped and an empty object is returned.
	 */
	private JSONObject getFeesJson(List<InstalmentVO> feesSelected){
		JSONObject json = new JSONObject();

		JSONArray jsonArray 	= new JSONArray();
		JSONObject jsonObject 	= null;
		try {
			if(feesSelected != null) {
				for (InstalmentVO item : feesSelected) {
					jsonObject = new JSONObject(item.getPendingFeeJson());
					jsonArray.put(jsonObject);
				}
			}
			json.put("feesArray", jsonArray);
		} catch (JSONException e) {
			Log.i(FinanceInstalmentDueListFragment.class.getSimpleName(), "Could not get the FeeArray.");
		}

		return json;
	}

	/**
	 * Returns null when there is no pending data or when its condonations string does not parse.
	 */
	private JSONObject getCondonations(GeneralPendingVO generalPendingVO) {
		JSONObject json = null;
		if(generalPendingVO!=null){
			try {
				json = new JSONObject(generalPendingVO.getCondonations());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("FinanceDetailPopup");

		if (prev != null) {
			fragmentTransaction.remove(prev);
		}

		FinanceDetailDialog fragmentDialog = new FinanceDetailDialog();

		Bundle bundle = new Bundle();
		bundle.putString("payment_mode", "payment_mode_installment");
		bundle.putSerializable("pendingFeeItemsSelected", list.get(i));
		fragmentDialog.setArguments(bundle);

		fragmentDialog.show(fragmentTransaction, "FinanceDetailPopup");
	}

	@Override
	public void onCheckChanged(int position, boolean isChecked) {
		if (list != null && !mSwipeRefreshLayout.isRefreshing()) {
			if (isChecked) {
				for (int i = 0; i < list.size() && i <= position; i++) {
					list.get(i).setChecked(true);
				}
			}
			else {

				// The position < size-1 test keeps get(position + 1) in range for the last item.
				if(position < list.size() -1 && list.get(position + 1).isChecked()){
					for(int i = position; i < list.size();i++){
						list.get(i).setChecked(false);
						System.out.println("");
					}
				}else{
					list.get(position).setChecked(false);
				}
			}
		}

		mAdapter.notifyDataSetChanged();
		mActivity.updateViews(list);
	}

	/**
	 * Copies into the existing list so the adapter sees the new items. A null argument leaves the
	 * list unchanged and only shows the empty text.
	 */
	public static void setData(List<InstalmentVO> installmentList) {
		if(installmentList != null) {
			mEmptyText.setVisibility(installmentList.isEmpty() ? View.VISIBLE : View.GONE);
			list.clear();
			list.addAll(installmentList);
			mAdapter.notifyDataSetChanged();
			mActivity.updateViews(installmentList);
		}else{
			mEmptyText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Forwards the penalty result to the activity, which opens the detail.
	 */
	public static void setPenalties(PenaltyVO penaltyVO, PaymentProcessDetailVO paymentProcessDetailVO) {
		mActivity.redirectToDetail(penaltyVO, paymentProcessDetailVO);
	}

	/**
	 * A null selection sends no request.
	 */
	public void calculatePenalty(ProgressDialog progressDialog, List<InstalmentVO> feesSelected, int numberOfSelectedFees, long totalFees, GeneralPendingVO generalPendingVO) {
		if(feesSelected != null)
			executePenaltyTask(progressDialog, feesSelected, numberOfSelectedFees, totalFees, generalPendingVO);
	}

	@Override
	public void onResume(){
		super.onResume();
		isVisible = true;
		updateSubtitle();

		// Runs when the user comes back from payment without success: the selection is reset to
		// the model's unchecked list.
		if(mActivity.isFromPayment && !mActivity.isPaymentSuccess) {
			//codigo para devolverse sin haber pagado
			List<InstalmentVO> unchecked = new ArrayList<>(FinanceModel.getInstance().getPendingFeeListUnchecked(key));
			list.clear();
			list.addAll(unchecked);
			mAdapter.notifyDataSetChanged();
			mActivity.updateViews(list);

			// Both flags are reset so the reset happens only once per return.
			mActivity.isFromPayment 	= false;
			mActivity.isPaymentSuccess 	= false;
		}

		// A one-shot flag in the model for this key; it is cleared right after the forced request
		// starts.
		if (FinanceModel.getInstance().getForceRefresh(key)){
			executeTask(true, key);
			FinanceModel.getInstance().setForceRefresh(key, false);
		}
	}

	@Override
	public void onPause(){
		isVisible = false;
		super.onPause();
	}

	/**
	 * Passes the model's last-update value for key, together with the action bar, to the inherited
	 * updateLastUpdate.
	 */
	public static void updateSubtitle(){
		updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), mActionBar);
	}

}
