/*
 * Fetches finance data for one key, turns the JSON replies into value objects, stores them and
 * shows them on screen. executeTask records the action and checks the timestamps and in-flight
 * flags kept in the FinanceModel singleton. It then calls callMashup and shows either a swipe
 * spinner or the progress dialog. The response callback reads this.response and takes the wrapper
 * object named for the action. On an "OK" status it parses that wrapper with the private parse
 * methods, saves the result in FinanceModel under key (and year for paid lists) and persists it.
 * It then pushes the data to any visible fragment with a matching key through that fragment's
 * static fields. The setters must run before executeTask; the two error callbacks close both
 * indicators and clear the in-flight flag.
 */
package com.melralor.unab.finance;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.finance.listener.FinanceLaunchUrlListener;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.model.GeneralPendingVO;
import com.melralor.unab.finance.model.InstalmentPaidVO;
import com.melralor.unab.finance.model.InstalmentVO;
import com.melralor.unab.finance.model.OtherPaymentVO;
import com.melralor.unab.finance.model.PaymentDetailItemVO;
import com.melralor.unab.finance.model.PaymentDetailVO;
import com.melralor.unab.finance.model.PaymentProcessDetailVO;
import com.melralor.unab.finance.model.PenaltyVO;
import com.melralor.unab.finance.model.YearVO;
import com.melralor.unab.finance.ui.fragment.FinanceInstalmentDueListFragment;
import com.melralor.unab.finance.ui.fragment.FinanceInstalmentPaidListFragment;
import com.melralor.unab.finance.ui.fragment.FinanceModeSelectionFragment;
import com.melralor.unab.finance.ui.fragment.FinanceOtherServicesDueListFragment;
import com.melralor.unab.finance.ui.fragment.FinanceOtherServicesPaidListFragment;
import com.melralor.unab.finance.ui.fragment.FinancePaymentDetailFragment;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance handles one action at a time. executeTask overwrites action and the callbacks switch
 * on it, so starting a second action before the first reply arrives makes that reply be parsed as
 * the second action.
 */
public class FinanceTask extends MelralorTask {

    /**
     * Used only by the Log.i calls in getString, getLong and parseGeneralPendings.
     */
    private final String TAG = FinanceTask.class.getSimpleName();
    /**
     * Picks the data set in FinanceModel and is compared with each fragment's static key before
     * that fragment is touched. Only setKey assigns it, so it must be set before executeTask.
     */
    private String key;
    /**
     * Read only by the two paid-list actions, which keep a separate cache slot for each key and
     * year.
     */
    private String year;
    /**
     * Written by executeTask and read by every callback to choose how the reply is parsed.
     */
    private Action action;
    /**
     * May stay null, and then showProgressDialog does nothing.
     */
    private Dialog progressDialog;
    /**
     * Skips the freshness check in every cached action. It skips the in-flight check only for the
     * information and paid-list actions: payment detail and receipt ignore it while a request is
     * flagged as running.
     */
    private boolean forceRefresh;
    /**
     * Called only by FINANCE_PAYMENT_PROCESS, on an "OK" status whose wrapper carries a url.
     */
    private FinanceLaunchUrlListener urlListener;

    public FinanceTask(Context context) {
        super(context);
    }

    /**
     * Decides per action whether to call the network, passing apiEndpoint and extraParams
     * unchanged to callMashup. Every path returns false, so a caller cannot learn from the return
     * value whether a request went out.
     */
    @Override
    public boolean executeTask(Action action, String apiEndpoint, HashMap<String, Object> extraParams) {
        // Stored before the switch because the response and error callbacks run later and choose
        // their parsing from this field.
        this.action = action;

        // Only the four cached actions read this; payment process and interest calculation always
        // call the network.
        Date lastUpdate;
        switch (action) {
            // Trace: the flag is false and isTimeToRefresh is true. If callMashup returns true the
            // spinner is shown and the flag set; if it returns false the spinner is cleared and
            // the flag left as is. When the data is fresh and no refresh is forced, nothing is
            // called and the spinner is not touched.
            case FINANCE_GET_INFORMATION:
                lastUpdate = FinanceModel.getInstance().getLastUpdate(key);
                // A true flag means a request for this key is still running, so only the spinner
                // is shown again and no second request goes out. The response and error callbacks
                // clear the flag. A forced refresh still goes out.
                if (FinanceModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(apiEndpoint, extraParams)) {
                            showSwipeRefresh(true);
                            // The flag is set only after callMashup reports a started call, so a
                            // call that never went out leaves no flag behind to hold back later
                            // requests.
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            // No cache and no flag: the dialog opens before the call whatever callMashup returns,
            // and only the response or error callbacks close it.
            case FINANCE_PAYMENT_PROCESS:
                showProgressDialog(true);
                callMashup(apiEndpoint, extraParams);
                break;
            // Same freshness logic as the list actions, but it uses the progress dialog. This
            // branch never sets the in-flight flag itself, so getLastRefresh(key) is true here
            // only if another action set it for this key.
            case FINANCE_GET_PAYMENT_DETAIL:
                lastUpdate = FinanceModel.getInstance().getLastUpdate(key);
                if (FinanceModel.getInstance().getLastRefresh(key)) {
                    showProgressDialog(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(apiEndpoint, extraParams)) {
                            showProgressDialog(true);
                        } else {
                            showProgressDialog(false);
                        }
                    }
                }
                break;
            // Like payment detail, except that fresh cached data is not left idle: the stored
            // receipt is handed straight to the detail fragment.
            case FINANCE_GET_RECEIPT:
                lastUpdate = FinanceModel.getInstance().getLastUpdate(key);
                if (FinanceModel.getInstance().getLastRefresh(key)) {
                    showProgressDialog(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(apiEndpoint, extraParams)) {
                            showProgressDialog(true);
                        } else {
                            showProgressDialog(false);
                        }
                    } else {
                        // Unlike the response path for payment detail, no key comparison is made,
                        // so any visible detail fragment with a non-null key gets this key's
                        // receipt.
                        if (FinancePaymentDetailFragment.key != null && FinancePaymentDetailFragment.isVisible) {
                            FinancePaymentDetailFragment.setReceipt(FinanceModel.getInstance().getPaymentReceipt(key));
                        }
                    }
                }
                break;
            // Timestamp and flag are looked up by key and year, so each year of the paid list is
            // refreshed on its own.
            case FINANCE_GET_PAID_INSTALMENTS:
                lastUpdate = FinanceModel.getInstance().getLastUpdateForPaid(key, year);

                if (FinanceModel.getInstance().getLastRefreshForPaid(key, year) && !forceRefresh) {
                    showSwipeRefresh(true);

                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(apiEndpoint, extraParams)) {
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            // Uses the same getLastUpdateForPaid and getLastRefreshForPaid calls as the
            // paid-instalment branch. With equal key and year, the two lists therefore share one
            // timestamp and one flag.
            case FINANCE_GET_PAID_OTHER_SERVICES:
                lastUpdate = FinanceModel.getInstance().getLastUpdateForPaid(key, year);

                if (FinanceModel.getInstance().getLastRefreshForPaid(key, year) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(apiEndpoint, extraParams)) {
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            // Always calls, like payment process; the dialog closes in the response or error
            // callbacks.
            case FINANCE_CALCULATE_INTEREST:
                showProgressDialog(true);
                callMashup(apiEndpoint, extraParams);
                break;
        }
        return false;
    }

    /**
     * Each branch reads its wrapper object and takes status with an "ERR" default, then switches
     * on it. "OK" parses and stores; "NOK" toasts the server message, falling back to the default
     * error text; any other value toasts the default error text. The spinner, dialog and flag
     * cleanup sits after each try/catch, so it still runs when a JSONException is caught.
     */
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // This runs first, and this.response is read only after it. A null response skips all
        // parsing; a list action then only clears its spinner and in-flight flag.
        super.mashupFinishedWithResponse(response);

        if (this.response != null) {
            // Only the variable for the current action is filled; the others stay null.
            JSONObject financeInformation = null;
            JSONObject paymentProcessStartResponse = null;
            JSONObject paymentDetailResponse = null;
            JSONObject voucherResponse = null;
            JSONObject historicalPaymentsResponse = null;
            JSONObject otherServicesPaymentsResponse = null;
            JSONObject loadPaymentProcessResponse = null;

            switch (action) {
                case FINANCE_GET_INFORMATION:
                    try {
                        // getJSONObject throws when "financeInformation" is missing. The catch
                        // then skips all status handling, including the toasts, but the cleanup
                        // after it still runs.
                        financeInformation = this.response.getJSONObject("financeInformation");
                        // With no readable status the switch falls to its default and shows the
                        // generic error toast.
                        String status = "ERR";

                        JSONArray pendingFee = null;
                        JSONArray otherPayments = null;
                        JSONObject generalInformation = null;
                        JSONArray historicalarYearList = null;

                        if (financeInformation != null) {
                            // getString returns "ERR" when status is absent or unreadable, which
                            // leads to the generic error toast.
                            status = getString(financeInformation, "status", "ERR");

                            // Each nested part is optional. A missing part leaves its variable
                            // null and only the matching block in the "OK" case is skipped.
                            JSONObject detail = null;
                            if (financeInformation.has("detail")) {
                                detail = financeInformation.getJSONObject("detail");
                            }

                            if (detail != null &&
                                    detail.has("pendingFees")){

                                pendingFee = detail.getJSONArray("pendingFees");
                            }

                            if (detail != null &&
                                    detail.has("generalInformation")){
                                generalInformation =
                                        detail.getJSONObject("generalInformation");
                            }

                            if (detail != null &&
                                    detail.has("otherPayments")) {
                                otherPayments = detail.getJSONArray("otherPayments");
                            }


                            // The year list is nested inside generalInformation, so it is read
                            // only when that object exists.
                            if (generalInformation != null &&
                                    generalInformation.has("historicarYearList")){

                                historicalarYearList =
                                        generalInformation.getJSONArray("historicarYearList");
                            }
                        }

                        // The String switch is case-sensitive: "ok" or "Ok" goes to the default
                        // branch.
                        switch (status) {
                            case "OK":
                                // Each part is handled on its own, so a reply with only
                                // generalInformation updates just the stored totals and the mode
                                // selection screen.
                                if (pendingFee != null) {
                                    List<InstalmentVO> instalmentVOList = parsePendingFee(pendingFee);
                                    // Stored and persisted first. The due-list fragment is updated
                                    // only when it is visible and its key equals this key ignoring
                                    // case.
                                    persistPendingFees(instalmentVOList);

                                    if (FinanceInstalmentDueListFragment.key != null &&
                                            FinanceInstalmentDueListFragment.isVisible &&
                                            FinanceInstalmentDueListFragment.key.equalsIgnoreCase(key)) {

                                        FinanceInstalmentDueListFragment.setData(instalmentVOList);
                                    }
                                }

                                if (generalInformation != null) {
                                    GeneralPendingVO generalPendingVO = parseGeneralPendings(generalInformation);
                                    persistGeneralPendings(generalPendingVO);
                                    if (FinanceModeSelectionFragment.key != null &&
                                            FinanceModeSelectionFragment.isVisible &&
                                            FinanceModeSelectionFragment.key.equalsIgnoreCase(key)) {

                                        FinanceModeSelectionFragment.setData(generalPendingVO);
                                    }
                                }

                                // Years are stored and persisted but not pushed to any fragment
                                // here.
                                if (historicalarYearList != null) {
                                    ArrayList<YearVO> yearVOArrayList = parseYears(historicalarYearList);
                                    FinanceModel.getInstance().setYears(key, yearVOArrayList);
                                    FinanceModel.getInstance().persistData();
                                }

                                if (otherPayments != null) {
                                    List<OtherPaymentVO> otherPaymentVOList = parseOtherServicesFee(otherPayments);
                                    persistOtherServices(otherPaymentVOList);
                                    if (FinanceOtherServicesDueListFragment.key != null &&
                                            FinanceOtherServicesDueListFragment.isVisible &&
                                            FinanceOtherServicesDueListFragment.key.equalsIgnoreCase(key)) {
                                        FinanceOtherServicesDueListFragment.setData(otherPaymentVOList);
                                    }
                                }

                                break;
                            case "NOK":
                                // getStringFromJSON supplies the server's "message", or the
                                // localized default error when there is none.
                                showToast(getStringFromJSON(financeInformation, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        // Parts stored before the exception stay stored, and no toast is shown.
                        e.printStackTrace();
                    }

                    // Runs for every status and after a caught exception. Clearing the flag lets
                    // the next executeTask send a fresh request, and updateLastUpdate asks the
                    // matching visible fragments to redraw their subtitles.
                    showSwipeRefresh(false);
                    FinanceModel.getInstance().setLastRefresh(key, false);
                    updateLastUpdate();

                    break;
                // Nothing here is stored in FinanceModel; the parsed penalties go only to the
                // visible due-list fragments.
                case FINANCE_CALCULATE_INTEREST:
                    try {
                        loadPaymentProcessResponse = this.response.getJSONObject("financesLoadPaymentProcessResponse");
                        String status = "ERR";
                        JSONObject detail = null;
                        JSONObject penaltiesObject = null;

                        if (loadPaymentProcessResponse != null) {
                            status = getString(loadPaymentProcessResponse, "status", "ERR");

                            if (loadPaymentProcessResponse.has("detail")) {
                                detail = loadPaymentProcessResponse.getJSONObject("detail");
                            }

                            // penalties sits beside detail directly under the wrapper, not inside
                            // detail.
                            if (loadPaymentProcessResponse.has("penalties")) {
                                penaltiesObject = loadPaymentProcessResponse.getJSONObject("penalties");
                            }
                        }

                        switch (status) {
                            case "OK":

                                // Penalties are required and detail is optional. Without detail
                                // the fragments receive a null process detail next to the
                                // penalties.
                                if (penaltiesObject != null) {
                                    PenaltyVO penaltyVO = parsePenalties(penaltiesObject);

                                    PaymentProcessDetailVO processDetailVO = detail != null ? parsePaymentProcessDetail(detail) : null;
                                    // No key comparison: every visible due-list fragment with a
                                    // non-null key gets the result, and that can be both lists at
                                    // once.
                                    if (FinanceInstalmentDueListFragment.key != null &&
                                            FinanceInstalmentDueListFragment.isVisible) {
                                        FinanceInstalmentDueListFragment.setPenalties(penaltyVO, processDetailVO);
                                    }

                                    if (FinanceOtherServicesDueListFragment.key != null &&
                                            FinanceOtherServicesDueListFragment.isVisible) {
                                        FinanceOtherServicesDueListFragment.setPenalties(penaltyVO, processDetailVO);
                                    }
                                }

                                break;
                            case "NOK":
                                showToast(getStringFromJSON(loadPaymentProcessResponse, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only the dialog is closed; this action has no in-flight flag or timestamp to
                    // reset.
                    showProgressDialog(false);
                    break;

                case FINANCE_PAYMENT_PROCESS:
                    try {
                        paymentProcessStartResponse = this.response.getJSONObject("paymentProcessStartResponse");
                        String status = "ERR";
                        String url = null;

                        if (paymentProcessStartResponse != null) {
                            status = getString(paymentProcessStartResponse, "status", "ERR");

                            // url stays null when the wrapper has no "url" entry, and then even an
                            // "OK" status calls nobody.
                            if (paymentProcessStartResponse.has("url")) {
                                url = getString(paymentProcessStartResponse, "url", "");
                            }
                        }

                        switch (status) {
                            case "OK":
                                // With no listener set, a received URL is dropped without any
                                // message.
                                if (url != null && urlListener != null) {
                                    urlListener.urlReceived(url);
                                }

                                break;
                            case "NOK":
                                showToast(getStringFromJSON(paymentProcessStartResponse, "message",
                                        context.getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is closed after the catch, so it closes even when the wrapper
                    // cannot be read.
                    showProgressDialog(false);
                    break;

                case FINANCE_GET_PAYMENT_DETAIL:
                    try {
                        paymentDetailResponse = this.response.getJSONObject("paymentDetailResponse");
                        String status = "ERR";
                        JSONObject detail = null;
                        JSONObject transaction = null;

                        if (paymentDetailResponse != null) {
                            status = getString(paymentDetailResponse, "status", "ERR");

                            if (paymentDetailResponse.has("detail")) {
                                detail = paymentDetailResponse.getJSONObject("detail");
                            }

                            // transaction is nested two levels down, inside detail; if either
                            // level is missing, "OK" does nothing.
                            if (detail != null && detail.has("transaction")) {
                                transaction = detail.getJSONObject("transaction");
                            }
                        }

                        switch (status) {
                            case "OK":
                                if (transaction != null) {
                                    PaymentDetailVO paymentDetailVO = parsePaymentDetail(transaction);
                                    // Stored under key alone and persisted before the screen is
                                    // updated.
                                    FinanceModel.getInstance().setPaymentDetail(key, paymentDetailVO);
                                    FinanceModel.getInstance().persistData();

                                    if (FinancePaymentDetailFragment.key != null &&
                                            FinancePaymentDetailFragment.isVisible &&
                                            FinancePaymentDetailFragment.key.equalsIgnoreCase(key)) {

                                        // setData and setList receive the same object's data.
                                        // getItems is never null here because parsePaymentDetail
                                        // always sets a list.
                                        FinancePaymentDetailFragment.setData(paymentDetailVO);
                                        FinancePaymentDetailFragment.setList(paymentDetailVO.getItems());
                                    }

                                }

                                break;
                            case "NOK":
                                showToast(getStringFromJSON(paymentDetailResponse, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Clears the key's flag and closes the dialog whatever the status was.
                    showProgressDialog(false);
                    FinanceModel.getInstance().setLastRefresh(key, false);
                    break;
                case FINANCE_GET_RECEIPT:
                    try {
                        voucherResponse = this.response.getJSONObject("voucherResponse");
                        String status = "ERR";
                        // Assigned only in the "OK" case; other statuses leave it unused.
                        String base64Receipt = "";

                        if (voucherResponse != null) {
                            status = getString(voucherResponse, "status", "ERR");
                        }

                        switch (status) {
                            case "OK":

                                if (voucherResponse != null) {
                                    // The "pdf" value is stored as the receipt string without any
                                    // decoding. An absent value stores the empty string.
                                    base64Receipt = getString(voucherResponse, "pdf", "");
                                    FinanceModel.getInstance().setPaymentReceipt(key, base64Receipt);
                                    FinanceModel.getInstance().persistData();

                                    // No key comparison, as in executeTask's cached path for
                                    // receipts.
                                    if (FinancePaymentDetailFragment.key != null && FinancePaymentDetailFragment.isVisible) {
                                        FinancePaymentDetailFragment.setReceipt(base64Receipt);
                                    }
                                }

                                break;
                            case "NOK":
                                showToast(getStringFromJSON(voucherResponse, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showProgressDialog(false);
                    FinanceModel.getInstance().setLastRefresh(key, false);
                    break;
                case FINANCE_GET_PAID_INSTALMENTS:
                    try {


                        // Missing "historicalPaymentsResponse" throws, skipping the switch but not
                        // the cleanup below.
                        historicalPaymentsResponse = this.response.getJSONObject("historicalPaymentsResponse");
                        String status = "ERR";

                        JSONArray paymentList = null;
                        JSONObject detail = null;

                        if (historicalPaymentsResponse != null) {
                            status = getString(historicalPaymentsResponse, "status", "ERR");

                            if (historicalPaymentsResponse.has("detail")) {
                                detail = historicalPaymentsResponse.getJSONObject("detail");
                            }

                            if (detail != null && detail.has("paymentList")) {
                                paymentList = detail.getJSONArray("paymentList");
                            }
                        }

                        switch (status) {
                            case "OK":
                                if (paymentList != null) {
                                    List<InstalmentPaidVO> instalmentPaidVOList = parseHistoricalPayment(paymentList);

                                    // Stored under both key and year, matching the per-year lookup
                                    // in executeTask.
                                    FinanceModel.getInstance().setPaidInstalment(key, instalmentPaidVOList, year);
                                    FinanceModel.getInstance().persistData();

                                    // The fragment is matched by key only; the year it shows is
                                    // not compared.
                                    if (FinanceInstalmentPaidListFragment.isVisible &&
                                            FinanceInstalmentPaidListFragment.key != null &&
                                            FinanceInstalmentPaidListFragment.key.equalsIgnoreCase(key)) {

                                        FinanceInstalmentPaidListFragment.setList(instalmentPaidVOList);
                                    }
                                }
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(historicalPaymentsResponse, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    // Same cleanup as the information branch: spinner off, flag cleared, subtitles
                    // refreshed.
                    FinanceModel.getInstance().setLastRefresh(key, false);
                    updateLastUpdate();
                    break;
                case FINANCE_GET_PAID_OTHER_SERVICES:
                    try {

                        // Reads the same wrapper name as the paid-instalment branch and parses
                        // with parseHistoricalPayment, so these rows are InstalmentPaidVO too.
                        otherServicesPaymentsResponse = this.response.getJSONObject("historicalPaymentsResponse");
                        String status = "ERR";

                        JSONArray paymentList = null;
                        JSONObject detail = null;

                        if (otherServicesPaymentsResponse != null) {
                            status = getString(otherServicesPaymentsResponse, "status", "ERR");

                            if (otherServicesPaymentsResponse.has("detail")) {
                                detail = otherServicesPaymentsResponse.getJSONObject("detail");
                            }

                            if (detail != null && detail.has("paymentList")) {
                                paymentList = detail.getJSONArray("paymentList");
                            }
                        }

                        switch (status) {
                            case "OK":
                                if (paymentList != null) {
                                    List<InstalmentPaidVO> instalmentPaidVOList = parseHistoricalPayment(paymentList);

                                    // Stored with setPaidOtherServices, a separate setter from
                                    // paid instalments, under the same key and year.
                                    FinanceModel.getInstance().setPaidOtherServices(key, instalmentPaidVOList, year);
                                    FinanceModel.getInstance().persistData();

                                    if (FinanceOtherServicesPaidListFragment.isVisible &&
                                            FinanceOtherServicesPaidListFragment.key != null &&
                                            FinanceOtherServicesPaidListFragment.key.equalsIgnoreCase(key)) {

                                        FinanceOtherServicesPaidListFragment.setList(instalmentPaidVOList);
                                    }
                                }
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(otherServicesPaymentsResponse, "message",
                                        getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    FinanceModel.getInstance().setLastRefresh(key, false);
                    updateLastUpdate();
                    break;
            }
        } else if (Action.FINANCE_GET_INFORMATION.equals(action) || Action.FINANCE_GET_PAID_INSTALMENTS.equals(action)
                || Action.FINANCE_GET_PAID_OTHER_SERVICES.equals(action)) {
            showSwipeRefresh(false);
            FinanceModel.getInstance().setLastRefresh(key, false);
            FinanceModel.getInstance().persistData();
        }
    }

    /**
     * Does not branch on action. It turns off both the dialog and the spinner, clears the key's
     * flag and persists, so the next executeTask can try again.
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        showProgressDialog(false);
        showSwipeRefresh(false);
        FinanceModel.getInstance().setLastRefresh(key, false);
        FinanceModel.getInstance().persistData();
    }

    /**
     * Same cleanup as a server error, for a failed network call.
     */
    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        showProgressDialog(false);
        showSwipeRefresh(false);
        FinanceModel.getInstance().setLastRefresh(key, false);
        FinanceModel.getInstance().persistData();
    }

    /**
     * Asks each visible fragment whose key matches to redraw its subtitle. Four fragments compare
     * keys with equals, which is case-sensitive, and the paid other-services one uses
     * equalsIgnoreCase. Paid instalments also requires its swipe layout to exist.
     */
    private void updateLastUpdate() {
        if (FinanceModeSelectionFragment.key != null &&
                FinanceModeSelectionFragment.key.equals(key) &&
                FinanceModeSelectionFragment.isVisible) {
            FinanceModeSelectionFragment.updateSubtitle();
        }

        if (FinanceInstalmentDueListFragment.key != null &&
                FinanceInstalmentDueListFragment.key.equals(key) &&
                FinanceInstalmentDueListFragment.isVisible) {
            FinanceInstalmentDueListFragment.updateSubtitle();
        }

        if (FinanceOtherServicesDueListFragment.key != null &&
                FinanceOtherServicesDueListFragment.key.equals(key) &&
                FinanceOtherServicesDueListFragment.isVisible) {
            FinanceOtherServicesDueListFragment.updateSubtitle();
        }

        if (FinanceInstalmentPaidListFragment.key != null &&
                FinanceInstalmentPaidListFragment.key.equals(key) &&
                FinanceInstalmentPaidListFragment.isVisible &&
                FinanceInstalmentPaidListFragment.mSwipeRefreshLayout != null) {
            FinanceInstalmentPaidListFragment.updateSubtitle();
        }

        if (FinanceOtherServicesPaidListFragment.isVisible &&
                FinanceOtherServicesPaidListFragment.key != null &&
                FinanceOtherServicesPaidListFragment.key.equalsIgnoreCase(key)) {

            FinanceOtherServicesPaidListFragment.updateSubtitle();
        }
    }

    /**
     * Fills a PenaltyVO with a fallback for every absent field. condonation is read as a number;
     * the rest stay strings. Example: {"penalties":"1500"} gives penalties "1500",
     * penaltiesDisplay "0.0", condonation 0 and "$0" for the three condonation displays. The raw
     * JSON is kept in penaltiesStr.
     */
    private PenaltyVO parsePenalties(JSONObject penalties) {
        PenaltyVO penaltyVO = new PenaltyVO();

        penaltyVO.setPenaltiesDisplay(getString(penalties, "penaltiesDisplay", "0.0"));
        penaltyVO.setPenalties(getString(penalties, "penalties", "0"));
        penaltyVO.setCondonation(getLong(penalties, "condonation", 0));
        penaltyVO.setCondonationDisplay(getString(penalties, "condonationDisplay", "$0"));
        penaltyVO.setPenaltiesCondonation(getString(penalties, "penaltiesCondonation", "0"));
        penaltyVO.setPenaltiesCondonationDisplay(getString(penalties, "penaltiesCondonationDisplay", "$0"));
        penaltyVO.setPenaltiesStr(penalties.toString());

        return penaltyVO;
    }

    /**
     * Two string fields with empty-string fallbacks; any other content of detail is ignored.
     */
    private PaymentProcessDetailVO parsePaymentProcessDetail(JSONObject detail) {
        PaymentProcessDetailVO processDetailVO = new PaymentProcessDetailVO();

        processDetailVO.setBannerToken(getString(detail, "bannerToken", ""));
        processDetailVO.setSequence(getString(detail, "sequence", ""));

        return processDetailVO;

    }


    /**
     * Copies the transaction fields with empty-string fallbacks. The three condonation and
     * fees-penalties totals fall back to "0", and the raw JSON is kept in transactionStr.
     */
    private PaymentDetailVO parsePaymentDetail(JSONObject transaction) {
        PaymentDetailVO paymentDetailVO = new PaymentDetailVO();
        paymentDetailVO.setCreationDateDisplay(getString(transaction, "creationDateDisplay", ""));
        paymentDetailVO.setTransactionId(getString(transaction, "transactionId", ""));
        paymentDetailVO.setAmountDisplay(getString(transaction, "amountDisplay", ""));
        paymentDetailVO.setClientCode(getString(transaction, "clientCode", ""));
        paymentDetailVO.setPaymentTypeId(getString(transaction, "paymentTypeId", ""));
        paymentDetailVO.setPaymentType(getString(transaction, "paymentType", ""));
        paymentDetailVO.setAuthorizationCode(getString(transaction, "authorizationCode", ""));
        paymentDetailVO.setAmount(getString(transaction, "amount", ""));
        paymentDetailVO.setCreationDate(getString(transaction, "creationDate", ""));
        paymentDetailVO.setStudentId(getString(transaction, "studentId", ""));
        paymentDetailVO.setSequence(getString(transaction, "sequence", ""));
        paymentDetailVO.setClientName(getString(transaction, "clientName", ""));
        paymentDetailVO.setVoucher(getString(transaction, "voucher", ""));
        paymentDetailVO.setClientEmail(getString(transaction, "clientEmail", ""));
        paymentDetailVO.setFeesPenaltiesDisplay(getString(transaction, "feesPenaltiesDisplay", ""));
        paymentDetailVO.setPenaltiesCondonationDisplay(getString(transaction, "penaltiesCondonationDisplay", ""));
        paymentDetailVO.setPenaltiesCondonation(getString(transaction, "penaltiesCondonation", "0"));
        paymentDetailVO.setFeesPenalties(getString(transaction, "feesPenalties", "0"));
        paymentDetailVO.setFeesPenaltiesCondonationDisplay(getString(transaction, "feesPenaltiesCondonationDisplay", ""));
        paymentDetailVO.setPenaltiesDisplay(getString(transaction, "penaltiesDisplay", ""));
        paymentDetailVO.setFeesPenaltiesCondonation(getString(transaction, "feesPenaltiesCondonation", "0"));
        paymentDetailVO.setPenalties(getString(transaction, "penalties", ""));
        paymentDetailVO.setTransactionStr(transaction.toString());

        // The list is created before the try and set after the catch, so the VO always carries a
        // list, empty when "paidItems" is absent.
        List<PaymentDetailItemVO> paymentDetailItemVOList = new ArrayList<>();
        try {

            if (transaction.has("paidItems")) {
                JSONArray paidItems = transaction.getJSONArray("paidItems");
                // One catch wraps the whole loop, so a bad entry ends it. Example: with three
                // entries where index 1 is not an object, only index 0 is kept.
                for (int i = 0; i < paidItems.length(); i++) {
                    PaymentDetailItemVO paymentDetailItemVO = new PaymentDetailItemVO();

                    JSONObject paidItem = paidItems.getJSONObject(i);
                    paymentDetailItemVO.setName(getString(paidItem, "name", ""));
                    paymentDetailItemVO.setTransaction(getString(paidItem, "transaction", ""));
                    paymentDetailItemVO.setProductId(getString(paidItem, "productId", ""));
                    paymentDetailItemVO.setQuantity(getString(paidItem, "quantity", ""));
                    paymentDetailItemVO.setTotalDisplay(getString(paidItem, "totalDisplay", ""));
                    paymentDetailItemVO.setType(getString(paidItem, "type", ""));
                    paymentDetailItemVO.setTotal(getString(paidItem, "total", ""));
                    paymentDetailItemVO.setTransactionId(getString(paidItem, "transactionId", ""));
                    paymentDetailItemVO.setProductCode(getString(paidItem, "productCode", ""));
                    paymentDetailItemVO.setAmountDisplay(getString(paidItem, "amountDisplay", ""));
                    paymentDetailItemVO.setAmount(getString(paidItem, "amount", ""));
                    paymentDetailItemVO.setPenalty(getString(paidItem, "penalty", "0"));
                    paymentDetailItemVO.setPenaltyCondonation(getString(paidItem, "penaltyCondonation", "0"));
                    paymentDetailItemVO.setPenaltyCondonationDisplay(getString(paidItem, "penaltyCondonationDisplay", ""));
                    paymentDetailItemVO.setPenaltyDisplay(getString(paidItem, "penaltyDisplay", ""));

                    paymentDetailItemVOList.add(paymentDetailItemVO);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paymentDetailVO.setItems(paymentDetailItemVOList);
        return paymentDetailVO;
    }

    /**
     * The try sits inside the loop, so a bad entry is skipped and the rest are still read.
     */
    private ArrayList<YearVO> parseYears(JSONArray historicalarYearList) {
        ArrayList<YearVO> yearVOArrayList = new ArrayList<>();
        for (int i = 0; i < historicalarYearList.length(); i++) {
            try {
                JSONObject historicalYear = historicalarYearList.getJSONObject(i);

                YearVO yearVO = new YearVO();
                yearVO.setYear(getString(historicalYear, "year", ""));

                // The first year in the list is the default selection
                if (i == 0) {
                    yearVO.setDefault(true);
                } else {
                    yearVO.setDefault(false);
                }

                yearVOArrayList.add(yearVO);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return yearVOArrayList;
    }

    /**
     * Per-entry catch: unreadable entries are dropped, the rest kept in order. Each field falls
     * back to "", and the raw entry is stored as pendingFeeJson.
     */
    private List<InstalmentVO> parsePendingFee(JSONArray pendingFee) {
        List<InstalmentVO> instalmentVOList = new ArrayList<>();
        for (int i = 0; i < pendingFee.length(); i++) {
            try {
                InstalmentVO instalmentVO = new InstalmentVO();
                JSONObject pendingFeeJSON = pendingFee.getJSONObject(i);

                instalmentVO.setStartDate(getString(pendingFeeJSON, "startDate", ""));
                instalmentVO.setDueDateDisplay(getString(pendingFeeJSON, "dueDateDisplay", ""));
                instalmentVO.setAmountDisplay(getString(pendingFeeJSON, "amountDisplay", ""));
                instalmentVO.setStatus(getString(pendingFeeJSON, "status", ""));
                instalmentVO.setFeeName(getString(pendingFeeJSON, "feeName", ""));
                instalmentVO.setTotalAmountDisplay(getString(pendingFeeJSON, "totalAmountDisplay", ""));
                instalmentVO.setPenaltyDisplay(getString(pendingFeeJSON, "penaltyDisplay", ""));
                instalmentVO.setAmount(getString(pendingFeeJSON, "amount", ""));
                instalmentVO.setStartDateDisplay(getString(pendingFeeJSON, "startDateDisplay", ""));
                instalmentVO.setTotalAmount(getString(pendingFeeJSON, "totalAmount", ""));
                instalmentVO.setTransactionNumber(getString(pendingFeeJSON, "transactionNumber", ""));
                instalmentVO.setChargeCode(getString(pendingFeeJSON, "chargeCode", ""));
                instalmentVO.setPenalty(getString(pendingFeeJSON, "penalty", ""));
                instalmentVO.setDueDate(getString(pendingFeeJSON, "dueDate", ""));
                instalmentVO.setPenaltyCondonationDisplay(getString(pendingFeeJSON, "penaltyCondonationDisplay", ""));
                instalmentVO.setPenaltyCondonation(getString(pendingFeeJSON, "penaltyCondonation", ""));
                instalmentVO.setPendingFeeJson(pendingFeeJSON.toString());

                instalmentVOList.add(instalmentVO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return instalmentVOList;
    }

    /**
     * Shared by both paid-list actions. Unreadable entries are dropped and every field falls back
     * to "".
     */
    private List<InstalmentPaidVO> parseHistoricalPayment(JSONArray paymentList) {
        List<InstalmentPaidVO> list = new ArrayList<>();

        for (int i = 0; i < paymentList.length(); i++) {
            try {
                InstalmentPaidVO vo = new InstalmentPaidVO();
                JSONObject payment = paymentList.getJSONObject(i);
                vo.setCreationDateDisplay(getString(payment, "creationDateDisplay", ""));
                vo.setToken(getString(payment, "token", ""));
                vo.setTotalDisplay(getString(payment, "totalDisplay", ""));
                vo.setClientName(getString(payment, "clientName", ""));
                vo.setCreationDate(getString(payment, "creationDate", ""));
                vo.setClientCode(getString(payment, "clientCode", ""));
                vo.setPaymentMethod(getString(payment, "paymentMethod", ""));
                vo.setTotal(getString(payment, "total", ""));
                vo.setTransactionId(getString(payment, "transactionId", ""));
                vo.setStatus(getString(payment, "status", ""));
                vo.setStatusDisplay(getString(payment, "statusDisplay", ""));

                list.add(vo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }




    /**
     * Same per-entry pattern for other services; the raw entry is stored as otherServicesJson.
     */
    private List<OtherPaymentVO> parseOtherServicesFee(JSONArray otherPayments) {
        List<OtherPaymentVO> otherPaymentVOList = new ArrayList<>();
        for (int i = 0; i < otherPayments.length(); i++) {
            try {
                OtherPaymentVO otherPaymentVO = new OtherPaymentVO();
                JSONObject otherPaymentJSON = otherPayments.getJSONObject(i);

                otherPaymentVO.setDueDateDisplay(getString(otherPaymentJSON, "dueDateDisplay", ""));
                otherPaymentVO.setAmountDisplay(getString(otherPaymentJSON, "amountDisplay", ""));
                otherPaymentVO.setFeeName(getString(otherPaymentJSON, "feeName", ""));
                otherPaymentVO.setAmount(getString(otherPaymentJSON, "amount", ""));
                otherPaymentVO.setChargeCode(getString(otherPaymentJSON, "chargeCode", ""));
                otherPaymentVO.setDueDate(getString(otherPaymentJSON, "dueDate", ""));
                otherPaymentVO.setOtherServicesJson(otherPaymentJSON.toString());

                otherPaymentVOList.add(otherPaymentVO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return otherPaymentVOList;
    }

    /**
     * Reads three totals as strings with "" fallbacks. condonations is kept as the raw JSON text
     * of its object.
     */
    private GeneralPendingVO parseGeneralPendings(JSONObject generalInformation) {
        GeneralPendingVO generalPendingVO = new GeneralPendingVO();
        generalPendingVO.setTotalPendingDisplay(getString(generalInformation, "totalPendingDisplay", ""));
        generalPendingVO.setTotalOtherPayments(getString(generalInformation, "totalOtherPayments", ""));
        generalPendingVO.setTotalPendingFees(getString(generalInformation, "totalPendingFees", ""));
        try {
            JSONObject condonationsObject = generalInformation.getJSONObject("condonations");
            String condonations = condonationsObject.toString();
            generalPendingVO.setCondonations(condonations);
        } catch (JSONException e) {
            Log.i(TAG, "Could not get the condonations.");
        }

        return generalPendingVO;
    }

    /**
     * Like the other two persist helpers, this writes the whole model through persistData after
     * every store, so the information reply can persist up to four times.
     */
    private void persistPendingFees(List<InstalmentVO> pendingFees) {
        FinanceModel.getInstance().setPendingFeeList(key, pendingFees);
        FinanceModel.getInstance().persistData();
    }

    private void persistOtherServices(List<OtherPaymentVO>otherPayments) {
        FinanceModel.getInstance().setOtherServicesList(key, otherPayments);
        FinanceModel.getInstance().persistData();
    }

    private void persistGeneralPendings(GeneralPendingVO generalPendingVO) {
        FinanceModel.getInstance().setGeneralPendings(key, generalPendingVO);
        FinanceModel.getInstance().persistData();
    }

    /**
     * Must be called before executeTask; every cache lookup and every fragment match uses this
     * value.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Needed only for the two paid-list actions; the others never read it.
     */
    public void setYear(String year) {
        this.year = year;
    }

    public void setProgressDialog(Dialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Sets the key-level flag that executeTask's GET_INFORMATION, payment detail and receipt
     * branches read with getLastRefresh.
     */
    private void updateIsRefresh(boolean value) {
        FinanceModel.getInstance().setLastRefresh(key, value);
    }

    /**
     * Sets the spinner on every visible fragment whose key matches, so one call can drive several
     * screens showing the same key. The matching rules are the same per-fragment ones used in
     * updateLastUpdate.
     */
    private void showSwipeRefresh(boolean show) {
        if (FinanceModeSelectionFragment.key != null &&
                FinanceModeSelectionFragment.key.equals(key) &&
                FinanceModeSelectionFragment.isVisible &&
                FinanceModeSelectionFragment.mSwipeRefreshLayout != null) {
            FinanceModeSelectionFragment.mSwipeRefreshLayout.setRefreshing(show);

        }

        if (FinanceInstalmentDueListFragment.key != null &&
                FinanceInstalmentDueListFragment.key.equals(key) &&
                FinanceInstalmentDueListFragment.isVisible &&
                FinanceInstalmentDueListFragment.mSwipeRefreshLayout != null) {
            FinanceInstalmentDueListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }

        if (FinanceOtherServicesDueListFragment.key != null &&
                FinanceOtherServicesDueListFragment.key.equals(key) &&
                FinanceOtherServicesDueListFragment.isVisible &&
                FinanceOtherServicesDueListFragment.mSwipeRefreshLayout != null) {
            FinanceOtherServicesDueListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }

        if (FinanceInstalmentPaidListFragment.key != null &&
                FinanceInstalmentPaidListFragment.key.equals(key) &&
                FinanceInstalmentPaidListFragment.isVisible &&
                FinanceInstalmentPaidListFragment.mSwipeRefreshLayout != null) {
            FinanceInstalmentPaidListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }

        if (FinanceOtherServicesPaidListFragment.isVisible &&
                FinanceOtherServicesPaidListFragment.key != null &&
                FinanceOtherServicesPaidListFragment.key.equalsIgnoreCase(key)) {

            FinanceOtherServicesPaidListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    /**
     * Does nothing while no dialog is set.
     */
    private void showProgressDialog(boolean show) {
        if (progressDialog != null) {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Lets a pull-to-refresh skip the freshness check; see the forceRefresh field for where the
     * in-flight check is still applied.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Needed only before FINANCE_PAYMENT_PROCESS.
     */
    public void setUrlListener(FinanceLaunchUrlListener urlListener) {
        this.urlListener = urlListener;
    }

    /**
     * Returns defaultVal when the property is absent, or when it is present but getString throws,
     * which is logged. Example: getString({"status":"OK"}, "status", "ERR") gives "OK"; with no
     * status it gives "ERR".
     */
    private String getString(JSONObject object, String property, String defaultVal) {
        String result = defaultVal;
        if (object.has(property)) {
            try {
                result = object.getString(property);
            } catch (JSONException e) {
                Log.i(TAG, "Could not read key: " + property);
            }
        }
        return result;
    }

    /**
     * Same fallback rule for numbers. org.json converts numeric strings, so "12" gives 12, while
     * "abc" throws, is logged and returns defaultVal.
     */
    private long getLong(JSONObject object, String property, long defaultVal) {
        long result = defaultVal;
        if (object.has(property)) {
            try {
                result = object.getLong(property);
            } catch (JSONException e) {
                Log.i(TAG, "Could not read key: " + property);
            }
        }
        return result;
    }
}
