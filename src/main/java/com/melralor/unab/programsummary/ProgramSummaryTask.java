/*
 * Loads a user's program summary, either by calling a mashup or by showing data already cached in
 * ProgramSummaryModel. executeTask reads the cache entry for key: if its refresh flag is set it
 * only shows the progress dialog, if the refresh interval has passed or forceRefresh is set it
 * calls the mashup, and otherwise it asks the fragment to load the cached data.
 * mashupFinishedWithResponse turns the mashup response into a ProgramSummaryVO, stores and
 * persists it under key, and reloads the fragment. key, the progress dialog and the fragment are
 * used without null checks, so their setters must be called before executeTask. The three mashup
 * callbacks end by dismissing the dialog.
 */
package com.melralor.unab.programsummary;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.programsummary.model.ProgramSummaryModel;
import com.melralor.unab.programsummary.model.ProgramSummaryVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProgramSummaryTask :
 * Async task to get user program summary information 
 */
public class ProgramSummaryTask extends MelralorTask {

    /**
     * Kept so the response callback parses the reply for the action this run was started with.
     */
    private Action action;
    /**
     * Key of the cache entry in ProgramSummaryModel, where it is passed as the username argument.
     */
    private String key;
    private boolean forceRefresh;
    private ProgressDialog mProgressDialog;
    ProgramSummaryFragment programSummaryFragment;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ProgramSummaryTask(Context context) {
        super(context);
    }

    /**
     * Execute task method
     *
     * @param action   Task action
     * @param mashup   Mashup to call in this task
     * @param postData HashMap with mashup post data
     */
    @Override
    public boolean executeTask(Action action, String mashup, HashMap<String, Object> postData) {

        this.action = action;
        // showError is set from forceRefresh on each run, so it reflects the flag as set before
        // this call.
        showError = forceRefresh;

        switch (action) {

            case GET_PROGRAM_SUMMARY: // Get program summary list

                // For a key the model has never stored, reading it creates a default entry whose
                // last update is the epoch and whose refresh flag is false.
                Date lastUpdate = ProgramSummaryModel.getInstance().getLastUpdate(key);
                boolean isRefresh = ProgramSummaryModel.getInstance().getLastRefresh(key);

                // When the stored flag says a refresh is under way, only the dialog is shown and
                // no second mashup call is made.
                if (isRefresh) {
                    mProgressDialog.show();
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {

                        // The dialog is shown only when callMashup reports the call was started;
                        // otherwise it is dismissed straight away.
                        if (callMashup(mashup, postData)) {
                            mProgressDialog.show();
                        } else {
                            mProgressDialog.dismiss();
                        }

                    } else {
                        // Use cached data
                        programSummaryFragment.loadData();
                    }
                }


                break;

        }

        // Returns false on every path, whichever branch ran.
        return false;
    }

    /**
     * Mashup finished with response method
     *
     * @param responseObj Response object
     */
    @Override
    public void mashupFinishedWithResponse(Object responseObj) throws MelralorException {

        super.mashupFinishedWithResponse(responseObj);

        if (response != null) {

            switch (action) {
                case GET_PROGRAM_SUMMARY: // Get program summary list
                    try {

                        JSONObject summaryJSON = null;
                        JSONObject academicInfoJSON;
                        String status;

                        // org.json's getJSONObject throws instead of returning null when the key
                        // is missing, so a reply without this object ends in the catch block with
                        // the default error.
                        academicInfoJSON = response.getJSONObject("academicInfoClientResponse");

                        if (academicInfoJSON != null) {
                            status = academicInfoJSON.getString("status");
                            // summaryCarrer is optional. If it is absent, summaryJSON stays null and
                            // is passed as is to the field reads.
                            if (academicInfoJSON.has("summaryCarrer")) {
                                summaryJSON = academicInfoJSON.getJSONObject("summaryCarrer");
                            }
                        } else {
                            status = "ERR";
                        }

                        // "OK" stores the summary, "NOK" shows the server's message (or the
                        // default error if there is none), and any other status, including the
                        // "ERR" set above, shows the default error.
                        switch (status) {
                            case "OK":

                                ProgramSummaryVO summaryInfo = new ProgramSummaryVO();

                                // Each text field gets "--" as its fallback, so the stored object
                                // has a value for every field even when summaryCarrer or one of
                                // its keys is absent.
                                summaryInfo.setProgramName(getStringFromJSON(summaryJSON, "programName", "--"));
                                summaryInfo.setProgramCode(getStringFromJSON(summaryJSON, "program", "--"));
                                summaryInfo.setCampus(getStringFromJSON(summaryJSON, "campus", "--"));
                                summaryInfo.setSchool(getStringFromJSON(summaryJSON, "school", "--"));
                                summaryInfo.setLastActivePeriod(getStringFromJSON(summaryJSON, "lastActivePeriod", "--"));
                                summaryInfo.setLevel(getStringFromJSON(summaryJSON, "level", "--"));
                                summaryInfo.setLoan(getStringFromJSON(summaryJSON, "loan", "--"));
                                summaryInfo.setTime(getStringFromJSON(summaryJSON, "time", "--"));
                                summaryInfo.setStatus(getStringFromJSON(summaryJSON, "studentStatus", "--"));
                                summaryInfo.setDeduction(getStringFromJSON(summaryJSON, "deduction", "--"));
                                summaryInfo.setAdmissionPeriod(getStringFromJSON(summaryJSON, "admissionPeriod", "--"));
                                summaryInfo.setPeriod(getStringFromJSON(summaryJSON, "period", "--"));
                                summaryInfo.setApprovedSubject(getStringFromJSON(summaryJSON, "approvedSubject", "--"));
                                summaryInfo.setApprovedCredit(getStringFromJSON(summaryJSON, "approvedCredit", "--"));
                                summaryInfo.setPpa(getStringFromJSON(summaryJSON, "PPA", "--"));
                                summaryInfo.setPga(getStringFromJSON(summaryJSON, "PGA", "--"));

                                // The PPA and PGA flags fall back to false, and the three labels
                                // fall back to "ppa", "pga" and "Promedios".
                                boolean displayPPA = getBooleanFromJSON(summaryJSON, "displayPPA", false);
                                boolean displayPGA = getBooleanFromJSON(summaryJSON, "displayPGA",false);
                                String ppaToDisplay = getStringFromJSON(summaryJSON, "ppaToDisplay","ppa");
                                String pgaToDisplay = getStringFromJSON(summaryJSON, "pgaToDisplay","pga");
                                String averageToDisplay = getStringFromJSON(summaryJSON, "averageToDisplay","Promedios");


                                // The order of the last three arguments matters: the model reads
                                // them as params[0] for the PPA label, params[1] for the PGA label
                                // and params[2] for the averages label. The call also stamps the
                                // entry with the current time and clears its refresh flag.
                                ProgramSummaryModel.getInstance().setProgramSummaryList(key, summaryInfo, displayPPA, displayPGA, ppaToDisplay, pgaToDisplay, averageToDisplay);
                                // Persisted before the fragment reloads, so the file already holds
                                // the new data by the time the screen reads it.
                                ProgramSummaryModel.getInstance().persistData();
                                programSummaryFragment.loadData();

                                break;
                            case "NOK":

                                showToast(getStringFromJSON(academicInfoJSON, "message", getContext().getString(R.string.defaultError)));

                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Runs after every status and after a JSON error, so a failed parse still
                    // clears the refresh flag and does not leave later runs stuck on showing only
                    // the dialog.
                    ProgramSummaryModel.getInstance().setLastRefresh(key, false);
                    ProgramSummaryModel.getInstance().persistData();
                    break;

            }

        }
        // Also reached when response is null, so the dialog never stays open after a reply.
        mProgressDialog.dismiss();
    }

    /**
     * Mashup finished with error method
     *
     * @param errorObj Error object
     */
    @Override
    public void mashupFinishedWithError(Object errorObj) throws MelralorException {
        // The error callbacks only dismiss the dialog and leave the model's refresh flag
        // unchanged.
        super.mashupFinishedWithError(errorObj);
        mProgressDialog.dismiss();
    }

    /**
     * Mashup network error method
     *
     * @param networkErrorObj Network error object
     */
    @Override
    public void mashupNetworkError(Object networkErrorObj) throws MelralorException {
        super.mashupNetworkError(networkErrorObj);
        mProgressDialog.dismiss();
    }

    /* Setters */

    public void setKey(String key) {
        // Must be set before executeTask, because both the cache lookups and the stored results
        // are filed under this key.
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setProgramSummaryFragment(ProgramSummaryFragment programSummaryFragment) {
        this.programSummaryFragment = programSummaryFragment;
    }
}
