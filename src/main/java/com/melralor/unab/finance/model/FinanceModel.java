package com.melralor.unab.finance.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that will store all the information about the pending fees and permit temporarily caching.
 */

@SuppressWarnings("unchecked")
public class FinanceModel implements Serializable {

    /**
     * Fixed so that the persisted file still loads after compatible changes to the class. Changing
     * it makes the old file fail to deserialize, which loadData logs before starting empty.
     */
    private static final long serialVersionUID = -2848131953218738889L;
    private static volatile FinanceModel financeModel;
    private static String TAG = FinanceModel.class.getSimpleName();

    /**
     * Stored in the app's private files directory through Constants.CONTEXT.
     */
    private static String FILENAME = "FinanceModel.fwd";
    private static final String PENDING_FEE_KEY = "pendingFeeList";
    private static final String OTHER_SERVICES_FEE_KEY = "otherServicesList";
    private static final String GENERAL_PENDINGS_KEY = "generalInformation";
    private static final String YEARS_KEY = "years";
    private static final String INSTALMENT_PAID_KEY = "instalmentPaid";
    private static final String OTHER_SERVICES_PAID_KEY = "instalmentPaid";
    private static final String PAYMENT_DETAIL_KEY = "paymentDetail";
    private static final String PAYMENT_RECEIPT = "paymentReceipt";
    private static final String LAST_UPDATE_KEY = "lastUpdate";
    private static final String IS_REFRESH_KEY = "isRefresh";
    private static final String FORCE_REFRESH = "forceRefresh";

    /**
     * The outer key is a caller key, or key plus year for paid lists. Each inner map holds the
     * cached values together with LAST_UPDATE_KEY, IS_REFRESH_KEY and, once set, FORCE_REFRESH.
     */
    private HashMap<String, HashMap<String, Object>> mDataList;

    /**
     * This is a singleton class. It can only be accessed using this method.
     * @return Instance of the class.
     */
    public static FinanceModel getInstance() {

        // The first call builds the model, and that reads the persisted file, so Constants.CONTEXT
        // must be set before then.
        if (financeModel == null) {
            synchronized (FinanceModel.class) {
                if (financeModel == null) {
                    financeModel = new FinanceModel();
                }
            }
        }
        return financeModel;
    }
    /**
     * Constructor that creates the data cache and loads the persisted copy.
     */
    private FinanceModel() {
        mDataList = new HashMap<>();
        // Loading runs inside the constructor, so the first getInstance call does file I/O on the
        // calling thread.
        loadData();
    }

    /**
     * Method to load the data cache from a file to avoid too many request calls.
     */
    private void loadData() {

        // Any read failure is logged and leaves the empty map from the constructor. This includes
        // the missing file on first run.
        try {
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in   = new ObjectInputStream(fileIn);
                // This briefly replaces the static instance. getInstance then overwrites it with the
                // new object, which keeps the loaded map through the next line.
                financeModel = (FinanceModel) in.readObject();
                in.close();

                mDataList = financeModel.mDataList;
            } finally {
                fileIn.close();
            }

        } catch (IOException e) {

            Log.e(TAG,"Error while reading the file ");
            e.printStackTrace();

        } catch (ClassNotFoundException e) {

            Log.e(TAG,"Error while deserializing");
            e.printStackTrace();

        }
    }

    /**
     * Method to persist the data cache in a file.
     */
    public void persistData() {

        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            try {

                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                // Writes the whole map, so every cached value must be Serializable. Otherwise the
                // write fails with an IOException that is only logged.
                out.writeObject(financeModel);
                out.close();

            } catch (IOException e) {

                Log.e(TAG,"Error while writing the file ");
                e.printStackTrace();

            } finally {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {

            Log.e(TAG,"Error while writing the file ");
            e.printStackTrace();

        }
    }

    /**
     * Method to remove the model from persisted storage.
     */
    public void removeModel()  {

        // Opening for output truncates the persisted file, so a later load cannot read a model and
        // starts with an empty cache. The in-memory map is cleared afterwards as well.
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);

            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.reset();
            out.close();

            mDataList.clear();
        } catch (Exception e) {
            Log.e(TAG,"Error trying delete file ");
        }
    }

    /**
     * Method to set the list of pending fees in the cache.
     *
     * @param key Key for the pending fee list
     * @param pendingFees List of pending fees.
     */
    public void setPendingFeeList(String key, List<InstalmentVO> pendingFees) {
        HashMap<String, Object> data;

        // An existing inner map is updated in place, so it is put back only when it is new.
        // Storing any value stamps the current time and resets IS_REFRESH_KEY to false.
        if (!mDataList.containsKey(key)) {
            data = new HashMap<>();
        } else {
            data = mDataList.get(key);
        }
        data.put(PENDING_FEE_KEY, pendingFees == null ? null : pendingFees);
        data.put(LAST_UPDATE_KEY, new Date());
        data.put(IS_REFRESH_KEY, false);

        if (!mDataList.containsKey(key)) {
            mDataList.put(key, data);
        }
    }

    /**
     * Method to set the list of pending other services fees in the cache.
     *
     * @param key Key for the list.
     * @param pendingFees List of pending other services fees.
     */
    public void setOtherServicesList(String key, List<OtherPaymentVO> pendingFees) {
        HashMap<String, Object> data;

        if (!mDataList.containsKey(key)) {
            data = new HashMap<>();
        } else {
            data = mDataList.get(key);
        }
        data.put(OTHER_SERVICES_FEE_KEY, pendingFees == null ? null : pendingFees);
        data.put(LAST_UPDATE_KEY, new Date());
        data.put(IS_REFRESH_KEY, false);

        if (!mDataList.containsKey(key)) {
            mDataList.put(key, data);
        }
    }

    /**
     * Method to set the general information for the pending payments.
     *
     * @param key Key for which the information is related to.
     * @param info General information of the pending payments.
     */
    public void setGeneralPendings(String key, GeneralPendingVO info) {
        HashMap<String, Object> data;

        if (!mDataList.containsKey(key)) {
            data = new HashMap<>();
        } else {
            data = mDataList.get(key);
        }
        data.put(GENERAL_PENDINGS_KEY, info);
        data.put(LAST_UPDATE_KEY, new Date());
        data.put(IS_REFRESH_KEY, false);

        if (!mDataList.containsKey(key)) {
            mDataList.put(key, data);
        }
    }

    /**
     * Method to set the list of Years the student has registers for.

     * @param key Key for the list.
     * @param years List of years the student register for.
     */
    public void setYears(String key, List<YearVO> years) {
        HashMap<String, Object> data;

        if (!mDataList.containsKey(key)) {
            data = new HashMap<>();
        } else {
            data = mDataList.get(key);
        }
        data.put(YEARS_KEY, years);
        data.put(LAST_UPDATE_KEY, new Date());
        data.put(IS_REFRESH_KEY, false);

        if (!mDataList.containsKey(key)) {
            mDataList.put(key, data);
        }
    }

    /**
     * Method to get the list of year the student has registers for.

     * @param key Key for the list.
     * @return List of years the student register for.
     */
    public ArrayList<YearVO> getYears(String key) {

        // Looking up a missing key creates an entry with defaults, so every getter can add the key
        // as a side effect.
        checkIfKeyExists(key);
        List<YearVO> years = (List<YearVO>) mDataList.get(key).get(YEARS_KEY);
        // The stored list must be an ArrayList for this cast. An empty list is returned when
        // nothing is cached.
        return years == null ? new ArrayList<YearVO>() : (ArrayList<YearVO>) years;
    }

    /**
     * Method to set the list of paid instalments.
     *
     * @param pendingFees List of instalments.
     */
    public void setPaidInstalment(String key, List<InstalmentPaidVO> pendingFees, String year) {
        HashMap<String, Object> data;
        // Paid lists are stored per year under the concatenated key: key "paid" and year "2019"
        // give "paid2019". The paid getters and refresh methods build the same key.
        String realKey = key + year;

        if (!mDataList.containsKey(realKey)) {
            data = new HashMap<>();
        } else {
            data = mDataList.get(realKey);
        }
        data.put(INSTALMENT_PAID_KEY, pendingFees);
        data.put(LAST_UPDATE_KEY, new Date());
        data.put(IS_REFRESH_KEY, false);

        if (!mDataList.containsKey(realKey)) {
            mDataList.put(realKey, data);
        }
    }

    /**
     * Method to set the list of paid instalments for other services.
     *
     * @param pendingFees List of instalments from other services fees.
     */
    public void setPaidOtherServices(String key, List<InstalmentPaidVO> pendingFees, String year) {
        HashMap<String, Object> data;
        String realKey = key + year;

        if (!mDataList.containsKey(realKey)) {
            data = new HashMap<>();
        } else {
            data = mDataList.get(realKey);
        }
        data.put(OTHER_SERVICES_PAID_KEY, pendingFees);
        data.put(LAST_UPDATE_KEY, new Date());
        data.put(IS_REFRESH_KEY, false);

        if (!mDataList.containsKey(realKey)) {
            mDataList.put(realKey, data);
        }
    }

    /**
     * Method to set the payment detail of a payed instalment.
     *
     * @param detail Payment detail.
     */
    public void setPaymentDetail(String key, PaymentDetailVO detail) {
        HashMap<String, Object> data;

        if (!mDataList.containsKey(key)) {
            data = new HashMap<>();
        } else {
            data = mDataList.get(key);
        }
        data.put(PAYMENT_DETAIL_KEY, detail);
        data.put(LAST_UPDATE_KEY, new Date());
        data.put(IS_REFRESH_KEY, false);

        if (!mDataList.containsKey(key)) {
            mDataList.put(key, data);
        }
    }

    /**
     * Method to set the payment receipt.
     *
     * @param url Receipt URL.
     */
    public void setPaymentReceipt(String key, String url) {
        HashMap<String, Object> data;

        if (!mDataList.containsKey(key)) {
            data = new HashMap<>();
        } else {
            data = mDataList.get(key);
        }
        data.put(PAYMENT_RECEIPT, url);
        data.put(LAST_UPDATE_KEY, new Date());
        data.put(IS_REFRESH_KEY, false);

        if (!mDataList.containsKey(key)) {
            mDataList.put(key, data);
        }
    }

    /**
     * Method to get the payment receipt url.
     *
     * @param key Key
     * @return URL, empty string otherwise.
     */
    public String getPaymentReceipt(String key) {
        checkIfKeyExists(key);
        String url = (String) mDataList.get(key).get(PAYMENT_RECEIPT);
        // A missing receipt is reported as an empty string, not null.
        return url == null ? "" : url;
    }

    /**
     * Method to get the payment details of a paid instalment.
     *
     * @param key Key
     * @return Payment details, null otherwise.
     */
    public PaymentDetailVO getPaymentDetail(String key) {

        checkIfKeyExists(key);
        PaymentDetailVO details = (PaymentDetailVO) mDataList.get(key).get(PAYMENT_DETAIL_KEY);
        // There is no default object here. Callers get null when no detail was stored.
        return details == null ? null : details;
    }

    /**
     * Method to get the list of paid other services instalments.
     *
     * @param key Other services key
     * @return List of paid other services instalments.
     */
    public List<InstalmentPaidVO> getPaidOtherServices(String key, String year) {
        String realKey = key + year;
        checkIfKeyExists(realKey);
        List<InstalmentPaidVO> otherServices =
                (List<InstalmentPaidVO>)mDataList.get(realKey).get(OTHER_SERVICES_PAID_KEY);

        return otherServices == null ? new ArrayList<InstalmentPaidVO>() : otherServices;
    }

    /**
     * Method to get the list of paid instalments.
     *
     * @param key Key
     * @return List of paid instalments.
     */
    public List<InstalmentPaidVO> getPaidInstalments(String key, String year) {
        String realKey = key + year;
        checkIfKeyExists(realKey);
        List<InstalmentPaidVO> instalments =
                (List<InstalmentPaidVO>)mDataList.get(realKey).get(INSTALMENT_PAID_KEY);

        return instalments == null ? new ArrayList<InstalmentPaidVO>() : instalments;
    }

    /**
     * Method to get the general information of the pending fees for the selected year.
     *
     * @param year Year for which the information will be retrieved.
     * @return General pending information.
     */
    public GeneralPendingVO getGeneralPendings(String year) {
        // Unlike the list getters, this returns null when nothing is cached for the key.
        checkIfKeyExists(year);
        return (GeneralPendingVO) mDataList.get(year).get(GENERAL_PENDINGS_KEY);
    }


    /**
     * Method to get the list of pending fees for the selected year.
     *
     * @param key Year for which the information will be retrieved.
     * @return List of pending fees for that year.
     */
    public List<InstalmentVO> getPendingFeeList(String key) {

        checkIfKeyExists(key);
        List<InstalmentVO> pending = (List<InstalmentVO>) mDataList.get(key).get(PENDING_FEE_KEY);
        return pending == null ? new ArrayList<InstalmentVO>() : pending;
    }

    /**
     * Method to get the list of pending other services fees for the selected year.
     *
     * @param key Year for which the information will be retrieved.
     * @return List of pending instalments for that year.
     */
    public List<OtherPaymentVO> getOtherServicesFeeList(String key) {

        checkIfKeyExists(key);
        List<OtherPaymentVO> pending = (List<OtherPaymentVO>) mDataList.get(key).
                get(OTHER_SERVICES_FEE_KEY);
        return pending == null ? new ArrayList<OtherPaymentVO>() : pending;
    }

    /**
     * Method to return an unchecked version of a list of pending payments from due instalments
     *  screen.
     *
     * @param key Key of the list.
     * @return List of pending payments to make the payment (no checked).
     */
    public List<InstalmentVO> getPendingFeeListUnchecked(String key) {

        // The returned list is the cached one, not a copy, so clearing the flags here also clears
        // them in the cache.
        List<InstalmentVO> originalList = getPendingFeeList(key);

        int length = originalList.size();

        for (int i = 0; i < length; i++) {
            originalList.get(i).setChecked(false);
        }

        return originalList;
    }

    /**
     * Method to return an unchecked version of a list of other services from pending screen to
     *  start the payment process.
     *
     * @param key Key of the other services list.
     * @return List of other services to be paid.
     */
    public List<OtherPaymentVO> getOtherServicesListUnchecked(String key){

        List<OtherPaymentVO> originalList = getOtherServicesFeeList(key);

        int length = originalList.size();

        for (int i = 0; i < length; i++) {
            originalList.get(i).setChecked(false);
        }

        return originalList;
    }

    /**
     * Method to retrieve the time at which the information was last loaded.
     *
     * @param key Key which will return the last date.
     * @return Date of the last time the information was retrieved for the key.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // A key that was never set reports Date(0), the epoch.
        return (Date) mDataList.get(key).get(LAST_UPDATE_KEY);
    }

    /**
     * Method to retrieve the time at which the paid information was last loaded.
     *
     * @param key Key which will return the last date.
     * @return Date of the last time the information was retrieved for the key.
     */
    public Date getLastUpdateForPaid(String key, String year) {
        // Reads the same concatenated key that setPaidInstalment and setPaidOtherServices write.
        String realKey = key + year;
        checkIfKeyExists(realKey);
        return (Date) mDataList.get(realKey).get(LAST_UPDATE_KEY);
    }

    /**
     * Method to update the date when the cache is used.
     *
     * @param key Key for which the date will be updated.
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        // Only the timestamp changes. The cached value and the refresh flags stay as they are.
        mDataList.get(key).put(LAST_UPDATE_KEY, new Date());
    }

    /**
     * Method to set if the information was updated using the app.
     *
     * @param key Key which will be refreshed.
     * @param isRefresh Boolean to know what the status is.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        mDataList.get(key).put(IS_REFRESH_KEY, isRefresh);
    }

    /**
     * Method to know if the key has been refreshed through the app.
     *
     * @param key Key value.
     * @return true if the key has been refreshed by the app.
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxing needs a non-null value. The setters and checkIfKeyExists both store false, so
        // this fails only if setLastRefresh was given null.
        return (Boolean) mDataList.get(key).get(IS_REFRESH_KEY);
    }

    /**
     * Method to know if the key has been refreshed through the app.
     *
     * @param key Key value.
     * @return true if the key has been refreshed by the app.
     */
    public boolean getLastRefreshForPaid(String key, String year) {
        String realKey = key + year;
        checkIfKeyExists(realKey);
        return (Boolean) mDataList.get(realKey).get(IS_REFRESH_KEY);
    }

    /**
     * Method to set if the info in all the keys is forced to be refreshed.
     *
     * @param forceRefresh True if it will force the update
     */
    public void setForceRefreshForAll(boolean forceRefresh) {

        if (mDataList != null) {

            // Only inner maps are changed, so writing while iterating the entry set is allowed.
            // Keys added later do not inherit this flag.
            for (Map.Entry<String, HashMap<String, Object>> entry : mDataList.entrySet()) {

                String key = entry.getKey();
                mDataList.get(key).put(FORCE_REFRESH, forceRefresh);
            }
        }
    }

    /**
     * Method to know if the key will update the info.
     *
     * @param key Key value.
     * @return true if the key will update the info.
     */
    public boolean getForceRefresh(String key) {
        checkIfKeyExists(key);
        // Entries created by the setters have no force refresh flag yet.
        Boolean forceRefresh = (Boolean)mDataList.get(key).get(FORCE_REFRESH);
        return forceRefresh != null && forceRefresh;
    }

    /**
     * Method to know if the key will update the info.
     *
     * @param key Key value.
     * @return true if the key will update the info.
     */
    public boolean getForceRefreshForPaid(String key, String year) {
        String realKey = key + year;
        checkIfKeyExists(realKey);
        Boolean forceRefresh = (Boolean)mDataList.get(realKey).get(FORCE_REFRESH);
        return forceRefresh != null && forceRefresh;
    }

    /**
     * Method to set if the key will update the info.
     *
     * @param key Key value.
     * @param refresh Update info.
     */
    public void setForceRefresh(String key, boolean refresh) {
        checkIfKeyExists(key);
        mDataList.get(key).put(FORCE_REFRESH, refresh);
    }

    /**
     * Method to set if the key will update the info.
     *
     * @param key Key value.
     * @param refresh Update info.
     */
    public void setForceRefreshForPaid(String key, String year, boolean refresh) {
        String realKey = key + year;
        checkIfKeyExists(realKey);
        mDataList.get(realKey).put(FORCE_REFRESH, refresh);
    }

    /**
     * Method to verify if a key exists, if it does not, it will create a new entry with null values.
     *
     * @param key Key value to verify.
     */
    private void checkIfKeyExists(String key) {
        // Missing keys get an entry with null values and false flags, so callers can dereference
        // mDataList.get(key) without a null check.
        if (!mDataList.containsKey(key)) {

            HashMap<String, Object> data = new HashMap<>();
            // Using the epoch as the last update makes a key that was never loaded look older than
            // any real load.
            data.put(LAST_UPDATE_KEY, new Date(0));
            data.put(PENDING_FEE_KEY, null);
            data.put(GENERAL_PENDINGS_KEY, null);
            data.put(OTHER_SERVICES_FEE_KEY, null);
            data.put(PAYMENT_RECEIPT, null);
            data.put(INSTALMENT_PAID_KEY, null);
            data.put(IS_REFRESH_KEY, false);
            data.put(FORCE_REFRESH, false);
            mDataList.put(key, data);
        }
    }
}
