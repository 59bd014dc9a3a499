/*
 * Runs the survey feature's server requests and applies their replies. There are four kinds: the
 * survey list, a survey's question list, an answer sync and the final submission. executeTask
 * records the requested action and sends it through the inherited callMashup. The mashup callbacks
 * then switch on that same field to parse the reply, update and persist the SurveyModel and
 * SurveyQuestionModel singletons, and refresh static state on the list, description, question and
 * summary fragments. Sync and send replies can start further requests on the same instance,
 * because syncQuestions and updateQuestionList reassign the action before calling callMashup. The
 * request builders and handlers read key, survey, fragment and surveyQuestions, so their setters
 * are expected to run before executeTask.
 */
package com.melralor.unab.survey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.survey.model.SurveyOptionVO;
import com.melralor.unab.survey.model.SurveyQuestionModel;
import com.melralor.unab.survey.model.SurveyQuestionVO;
import com.melralor.unab.survey.model.SurveyVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.unab.utils.ObservableObject;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyTask extends MelralorTask {

    /**
     * Set through setForceRefresh. For the list it bypasses both the in-progress check and the
     * staleness check. A question-list request is only sent when it is true.
     */
    private boolean forceRefresh;
    /**
     * Key of the model entries this task reads and writes. It is also compared with
     * SurveyListFragment.key to decide whether the visible list belongs to this task.
     */
    private String key;
    /**
     * The request whose reply is expected next. Every callback dispatches on it, and the list
     * spinner helpers act only when it is GET_SURVEY_LIST.
     */
    private Action action;
    private Fragment fragment;
    /**
     * Receives loadSummary or loadQuestion after a question list loads without a pending change or
     * close.
     */
    private SurveyDescriptionFragment surveyDescriptionFragment;
    /**
     * Sent as the "sequence" attribute whenever updateQuestionList reloads the questions.
     */
    private String surveyQuestions;
    /**
     * Supplies the ids sent with sync, reload and send requests. It is compared with the survey
     * held by the question and summary fragments to tell whether a reply concerns the screen
     * currently shown.
     */
    private SurveyVO survey;
    /**
     * Captured from fragment when a sync or send starts. It is used later to clear the back stack
     * once a closed survey has been reloaded.
     */
    private FragmentActivity activity;
    /**
     * Estimated server time, in seconds, of the last sync request. updateSyncToQuestions treats
     * unsynced answers older than it as delivered.
     */
    private long timestampRequest;
    /**
     * Set when the server reports a changed survey or the user chooses to download. While it is
     * true, sync replies reload the question list instead of merging answers. A successful
     * question-list reply clears it.
     */
    private boolean surveyChanged = false;
    /**
     * Set when the server reports the survey closed. The next successful question-list reply then
     * dismisses dialogs, flags the list for refresh and leaves the survey screens.
     */
    private boolean surveyClosed = false;
    /**
     * Blocking dialog for change and close reloads. It is created lazily, reused across requests
     * of this instance, and dismissed on errors and when the reload completes.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared by all instances. getObservableObject creates it on first use, and
     * notifyUpdateCategories does nothing until that has happened.
     */
    private static ObservableObject objectObservable;

    public SurveyTask(Context context) {
        super(context);
    }
    /**
     * Creates the shared observable on the first call and returns the same instance on later
     * calls.
     */
    public static ObservableObject getObservableObject() {
        if(objectObservable == null){
            objectObservable = new ObservableObject();
        }
        return objectObservable;
    }

    /**
     * Tells observers that the list for key was saved. It is a silent no-op if getObservableObject
     * was never called.
     */
    public static void notifyUpdateCategories(String key) {
        if (objectObservable != null) {
            objectObservable.modelNotificationUpdated(key);
        }
    }

    /**
     * Returns true only when a forced question-list request was accepted by callMashup. Every
     * other path returns false, including accepted list, sync and send requests.
     */
    @Override
    public boolean executeTask(Action action, String uri, HashMap<String, Object> params) {
        // Stored first because showSwipeRefresh, hideSwipeRefresh and the later callbacks all test
        // this field.
        this.action = action;
        switch (action){
            case GET_SURVEY_LIST:
                // showError mirrors forceRefresh here: a forced list refresh sets it and an
                // automatic refresh clears it.
                showError = this.forceRefresh;
                Date lastUpdate = SurveyModel.getInstance().getLastUpdate(key);
                // The model's refresh flag stops a second list request while one is in flight,
                // unless the user forces a refresh. It is cleared in every response and error path.
                // A flag left set would make each later call only show the spinner.
                if(SurveyModel.getInstance().getLastRefresh(key) && !this.forceRefresh){
                    // A refresh is already in progress
                    showSwipeRefresh();
                }else{
                    // When the data is not stale and no refresh is forced, nothing is sent and the
                    // spinner is left as it is.
                    if(isTimeToRefresh(lastUpdate) || this.forceRefresh){
                        // doGetList returns callMashup's result. Only an accepted request shows
                        // the spinner and sets the in-progress flag. A refused one just hides the
                        // spinner and leaves the flag alone.
                        if(doGetList(uri, params)){
                            showSwipeRefresh();
                            updateIsRefresh(true);
                        }else{
                            hideSwipeRefresh();
                        }
                    }
                }
                break;

            // The request goes out only when forced. If it is not forced, or callMashup refuses
            // it, the description's progress is hidden at once because no reply will come to hide
            // it.
            case GET_SURVEY_QUESTION_LIST:
                showError = true;
                if(this.forceRefresh){
                    if(callMashup(uri, params)){
                        return true;
                    }
                }
                SurveyDescriptionFragment.hideProgress();
                break;

            // The activity is captured now so a later survey-closed reload can pop its back stack.
            // Offline, syncQuestions sends nothing, and false is returned either way.
            case SYNC_QUESTIONS:
                activity = this.fragment.getActivity();
                syncQuestions(uri,"");
                return false;

            // The summary's progress dialog is shown only for an accepted request. Each
            // SEND_SURVEY reply branch dismisses it again.
            case SEND_SURVEY:
                showError = true;
                if(callMashup(uri, params)){
                    activity = this.fragment.getActivity();
                    SurveySummaryFragment.mProgressDialog.show();
                }
                break;

        }
        return false;
    }

    /**
     * forceUpload is sent as the "force" attribute. It is "" for a normal sync and "FORCE_UPLOAD"
     * when the user picks upload in the unsync dialog. Without a connection nothing happens and no
     * callback follows.
     */
    private void syncQuestions(String uri, String forceUpload) {
        showError = false;
        if(isConnectedToInternet()){
            JSONArray questionsToSync = getQuestionsToSync();
            // Because && binds tighter than ||, this reads (surveyChanged && pending > 0) ||
            // !surveyChanged. A normal sync is sent even with nothing pending. During a change
            // reload, answers are uploaded first only when some are pending; otherwise the else
            // branch reloads the questions directly.
            if(surveyChanged && questionsToSync.length() > 0 || !surveyChanged){
                SharedPreferences preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                // Last server timestamp stored for this key. It is sent so the server can compare
                // it with its own state.
                long timestamp = SurveyQuestionModel.getInstance().getTimestamp(key);
                long timestampL = System.currentTimeMillis() / 1000;
                HashMap<String, Object> attributes = new HashMap<>();

                attributes.put("roleId", preferences.getString("profile",null));
                attributes.put("userNC", preferences.getString("userNC",null));
                attributes.put("timestamp", timestamp);
                attributes.put("clientSource", "MOBILE");
                attributes.put("answers", getQuestionsToSync());
                attributes.put("surveyId", survey.getSurveyId());
                attributes.put("subjectId", survey.getSubjectId());
                attributes.put("professorId", survey.getProfessorId());
                attributes.put("programCode", survey.getProgramCode());
                attributes.put("previousClientTS", SurveyQuestionModel.getInstance().getPreviousClientTS(key));
                // All client times here are Unix seconds, taken from System.currentTimeMillis() /
                // 1000.
                attributes.put("actualClientTS", System.currentTimeMillis() / 1000);
                attributes.put("force", forceUpload);

                // Local seconds plus the stored server-minus-client difference estimate the
                // server's clock. Example: local 1000 and diff 30 give 1030. Unsynced answers
                // stamped before 1030 are later marked delivered.
                timestampRequest = timestampL + SurveyQuestionModel.getInstance().getDiffTimestamp(key);

                // Set here, not by the caller, so the button handlers in the unsync dialogs also
                // route the reply to the SYNC_QUESTIONS branch.
                this.action = Action.SYNC_QUESTIONS;
                callMashup(uri, attributes);
            }else{
                if(surveyChanged){
                    updateQuestionList();
                }
            }
        }
    }

    /**
     * Undoes the waiting UI of whichever request failed. For the list, the in-progress flag is
     * cleared and a last-update time is recorded and persisted, just as after a reply.
     */
    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        if(Action.GET_SURVEY_QUESTION_LIST == this.action){
            SurveyDescriptionFragment.hideProgress();
        }else if (Action.GET_SURVEY_LIST == this.action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
            SurveyModel.getInstance().persistData();
        }else if(Action.SEND_SURVEY == this.action){
            SurveySummaryFragment.mProgressDialog.dismiss();
        }
        // Dismissed for every action, which also covers chained change or close reloads whose
        // request failed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Mirrors mashupNetworkError step for step, so a change to one usually belongs in the other.
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        if(Action.GET_SURVEY_QUESTION_LIST == this.action){
            SurveyDescriptionFragment.hideProgress();
        }else if (Action.GET_SURVEY_LIST == this.action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
            SurveyModel.getInstance().persistData();
        }else if(Action.SEND_SURVEY == this.action){
            SurveySummaryFragment.mProgressDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The inherited response field is examined only after the super call, and each action parses
     * its own wrapper object from it.
     */
    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        super.mashupFinishedWithResponse(object);
        // With no parsed response, only the list spinner and the list's in-progress flag are
        // reset. That reset has an effect only for GET_SURVEY_LIST.
        if(this.response != null){
            // Any status other than the ones a branch names falls to its default case with the
            // generic error toast. org.json's getJSONObject and getString throw when a key is
            // missing, which lands in the catch blocks.
            String status = "ERR";
            switch(action){
                case GET_SURVEY_LIST:
                    try{
                        // If "list" is absent, surveyList stays null and getListSurvey returns an
                        // empty list. That empties the visible adapter and the saved list for this
                        // key.
                        JSONObject surveyListClient = this.response.getJSONObject("surveyListClient");
                        JSONArray surveyList = null;
                        if(surveyListClient != null){
                            surveyList = (surveyListClient.has("list") ? surveyListClient.getJSONArray("list"):null);
                            status = surveyListClient.getString("status");
                        }
                        switch (status){
                            case "OK":
                                // Only the presence of "hasSurveys" matters here, not its value.
                                // Each text falls back to a local string resource when the server
                                // omits it, and commit writes the preferences synchronously.
                                if (surveyListClient.has("hasSurveys")) {
                                    String surveyAlertMessage = context.getString(R.string.survey_message_alert);
                                    String surveyAlertBtnYes = context.getString(R.string.ok);
                                    String surveyAlertBtnNo = context.getString(R.string.cancel);
                                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    String alertMsg = getStringFromJSON(surveyListClient, "alertMsg", surveyAlertMessage);
                                    String btnYes = getStringFromJSON(surveyListClient, "btnYes", surveyAlertBtnYes);
                                    String btnNo = getStringFromJSON(surveyListClient, "btnNo", surveyAlertBtnNo);
                                    editor.putString("alertMsg", alertMsg);
                                    editor.putString("btnYes", btnYes);
                                    editor.putString("btnNo", btnNo);
                                    editor.commit();
                                }

                                List<SurveyVO> listSurvey = getListSurvey(surveyList);

                                // update UI if data is visible
                                if(SurveyListFragment.isVisible && SurveyListFragment.key.equals(key)){
                                    SurveyListFragment.mAdapter.clear();
                                    for (SurveyVO survey : listSurvey) {
                                        SurveyListFragment.mAdapter.add(survey);
                                    }
                                    SurveyListFragment.mAdapter.notifyDataSetChanged();
                                }

                                // persist data
                                persistData(listSurvey);

                                // Observers are notified after persistence, so anything they read
                                // from SurveyModel is already the new list.
                                notifyUpdateCategories(key);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(surveyListClient, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // These clean-up steps run after OK, NOK and parse failures alike. That is
                    // what keeps the in-progress flag from staying set.
                    hideSwipeRefresh();
                    SurveyModel.getInstance().setLastRefresh(key, false);
                    SurveyModel.getInstance().persistData();
                    // Shows the model's last-update time in the list's action bar, but only when
                    // that list is visible for this key.
                    updateLastUpdate();
                    break;

                // Besides the questions, this branch stores sync metadata with the list and then
                // chooses the next screen from surveyChanged, surveyClosed and the survey's
                // userStatus.
                case GET_SURVEY_QUESTION_LIST:
                    try{
                        JSONObject questionClient = this.response.getJSONObject("questionClient");
                        JSONArray questionList = null;
                        HashMap<String, Object> attributesMap = null;
                        if(questionClient != null){
                            questionList = (questionClient.has("list") ? questionClient.getJSONArray("list"):null);
                            status = questionClient.getString("status");
                            attributesMap = new HashMap<>();
                            attributesMap.put("startIndex", getStringFromJSON(questionClient, "startIndex", "0"));
                            // diffTimestamp is the server timestamp minus local seconds. Example:
                            // server 5000 and local 4990 give 10, which syncQuestions later adds
                            // to local time.
                            long timestamp = Long.parseLong(getStringFromJSON(questionClient, "timestamp", "0"));
                            attributesMap.put("timestamp", timestamp);
                            attributesMap.put("diffTimestamp", getDiffTimestamp(timestamp));
                            // Local seconds at load time, later sent as "previousClientTS" in the
                            // next sync.
                            attributesMap.put("previousClientTS", System.currentTimeMillis() / 1000);
                            attributesMap.put("surveyClosed", false);
                        }
                        switch (status){
                            case "OK":
                                // getListFromJSONArray returns null when "list" was absent, and
                                // that null is what gets stored for the key.
                                List<SurveyQuestionVO> list = getListFromJSONArray(questionList);
                                SurveyQuestionModel.getInstance().setQuestionList(key, list, attributesMap);
                                SurveyQuestionModel.getInstance().persistData();

                                // At most one follow-up runs. A pending change refreshes the
                                // summary, a pending close leaves the survey screens, and
                                // otherwise userStatus selects the summary or the question screen.
                                if(surveyChanged){
                                    surveyChanged = false;
                                    if(progressDialog != null){
                                        progressDialog.dismiss();
                                    }
                                    if(SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(this.survey)) {
                                        // Hidden flags are recomputed on the reloaded list before
                                        // the summary rebuilds its items and redraws.
                                        updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                        SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                        SurveySummaryFragment.mAdapter.setItems(SurveySummaryFragment.questionsVisibles);
                                        SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                    }
                                }else if(surveyClosed){
                                    surveyClosed = false;
                                    // Dialogs are dismissed only when the question or summary
                                    // screen for this survey is showing.
                                    if(progressDialog != null &&
                                            (SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(this.survey) ||
                                                    (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(this.survey)))){
                                        progressDialog.dismiss();
                                    }
                                    if(SurveySummaryFragment.mProgressDialog != null &&
                                            SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(this.survey) && SurveySummaryFragment.mProgressDialog.isShowing()){
                                        SurveySummaryFragment.mProgressDialog.dismiss();
                                    }
                                    // The list is flagged for refresh and the survey marked as
                                    // having synced questions before the whole back stack is
                                    // popped with POP_BACK_STACK_INCLUSIVE.
                                    SurveyListFragment.forceToRefresh = true;
                                    survey.setQuestionsSync(true);
                                    if(SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(this.survey) ||
                                            (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(this.survey))){
                                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                }else if(survey.getUserStatus().equals("answered")){
                                    survey.setQuestionsSync(true);
                                    SurveyModel.getInstance().persistData();
                                    this.getSurveyDescriptionFragment().loadSummary();
                                }else{
                                    this.getSurveyDescriptionFragment().loadQuestion();
                                }
                                break;

                            case "NOK":
                                showToast(getStringFromJSON(questionClient, "message", getContext().getString(R.string.defaultError)));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                break;
                        }
                    }catch (JSONException e){
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    // The description's progress indicator is hidden after every question-list
                    // reply, whatever its status.
                    SurveyDescriptionFragment.hideProgress();
                    break;

                // Each status below first updates timestamps where the server sent them. It then
                // either merges answers, asks the user to resolve a conflict, or chains a further
                // sync or reload.
                case SYNC_QUESTIONS:
                    try {
                        JSONObject syncClient = this.response.getJSONObject("syncClient");
                        if(syncClient != null){
                            status = syncClient.getString("status");
                        }
                        // The local questions are read once up front, so the merge helpers change
                        // these same objects before persisting the model.
                        List<SurveyQuestionVO> questionList = SurveyQuestionModel.getInstance().getQuestionList(key);
                        switch (status){
                            // The server accepted the upload. Sent answers are marked synced, and
                            // during a change reload the questions are reloaded next.
                            case "upToDate":
                                setDiffAndActualTS(key, syncClient);
                                updateSyncToQuestions(questionList);
                                if(surveyChanged){
                                    updateQuestionList();
                                }
                                break;
                            // The server holds newer answers. These are merged unless a change
                            // reload is pending; hidden flags are then recomputed and whichever
                            // survey screen is showing is refreshed.
                            case "syncToClient":
                                setDiffAndActualTS(key, syncClient);
                                if(surveyChanged){
                                    updateQuestionList();
                                }else{
                                    syncToClient(syncClient, questionList);
                                    updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                    // Question at the question screen's current position after the
                                    // merge. If the merged answers hid it, the dialog below
                                    // advances the position by one: from 3 to 4, for example,
                                    // before validating and loading that question.
                                    SurveyQuestionVO question = SurveyQuestionModel.getInstance().getQuestion(key,SurveyQuestionFragment.position);
                                    if(SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)){
                                        SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                        SurveySummaryFragment.mAdapter.setItems(SurveySummaryFragment.questionsVisibles);
                                        SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                        SurveySummaryFragment.updateTextPercentage();
                                    }else if(question != null && question.getHidden().equals("true") &&
                                            SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setCancelable(false);
                                        builder.setMessage(getContext().getString(R.string.survey_dependency_change));
                                        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                int position = SurveyQuestionFragment.position;
                                                position++;
                                                SurveyQuestionFragment.position = position;
                                                SurveyQuestionFragment.instance.validateDependency(question, SurveyQuestionFragment.position);
                                                SurveyQuestionFragment.instance.loadQuestion();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                                break;
                            // Local and server answers conflict. The non-cancelable dialog offers
                            // a download (reload from the server with surveyChanged set) or an
                            // upload (resend with FORCE_UPLOAD). It is shown only when a screen
                            // for this survey is visible, otherwise the reply has no effect.
                            case "surveyUnsync":
                                String surveyAlertMessageUnsync = getStringFromJSON(syncClient, "message", getContext().getString(R.string.survey_survey_unsync));

                                AlertDialog.Builder builderUnsync = new AlertDialog.Builder(getContext());
                                builderUnsync.setCancelable(false);
                                builderUnsync.setMessage(surveyAlertMessageUnsync);
                                builderUnsync.setNegativeButton(getContext().getString(R.string.survey_force_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                builderUnsync.setPositiveButton(getContext().getString(R.string.survey_force_upload), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accept SurveyUnSync answers
                                        syncQuestions("surveySyncQuestionsClientV2", "FORCE_UPLOAD");
                                    }
                                });
                                if(SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(this.survey) ||
                                        (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(this.survey))){
                                    builderUnsync.show();
                                }
                                break;
                            // The survey definition changed. Sent answers are marked synced, a
                            // blocking dialog appears if a screen for this survey is visible and
                            // none exists yet, and another sync runs with surveyChanged set. That
                            // sync uploads pending answers or reloads the questions directly.
                            case "surveyChanged":
                                setDiffAndActualTS(key, syncClient);
                                updateSyncToQuestions(questionList);
                                if((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(this.survey) ||
                                        (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(this.survey))) &&
                                        progressDialog == null){
                                    progressDialog = new ProgressDialog(getContext());
                                    progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                }
                                surveyChanged = true;
                                syncQuestions("surveySyncQuestionsClientV2", "");
                                break;
                            // The saved closed flag makes this branch act once per key. A repeat
                            // surveyClosed status after setSurveyClosed(true) only updates
                            // timestamps. The reload started here finishes the close through the
                            // surveyClosed field.
                            case "surveyClosed":
                                setDiffAndActualTS(key, syncClient);
                                if(!SurveyQuestionModel.getInstance().isSurveyClosed(key)){
                                    if((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(this.survey) ||
                                            (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(this.survey)))){
                                        if(syncClient.has("message")){
                                            showToast(getStringFromJSON(syncClient,"message",""));
                                        }
                                        if(progressDialog == null){
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_updating_survey));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                    surveyClosed = true;
                                    SurveyQuestionModel.getInstance().setSurveyClosed(key, true);
                                    SurveyQuestionModel.getInstance().persistData();
                                    updateQuestionList();
                                }
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(syncClient, "message", getContext().getString(R.string.defaultError)));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    break;

                // The summary's progress dialog shown by executeTask is dismissed in every status
                // branch. The shared builder has a plain OK button that only closes the message.
                case SEND_SURVEY:
                    try{
                        JSONObject sendSurveyClient = this.response.getJSONObject("sendSurveyClient");
                        if(sendSurveyClient != null){
                            status = sendSurveyClient.getString("status");
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setPositiveButton(getContext().getString(R.string.ok), null);
                        switch (status){
                            // Submission accepted: the list is flagged for refresh. If the summary
                            // is still visible the back stack is cleared; otherwise surveySent is
                            // recorded on the summary instead.
                            case "upToDate":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                SurveyListFragment.forceToRefresh = true;
                                if(SurveySummaryFragment.visible){
                                    this.fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }else{
                                    SurveySummaryFragment.surveySent = true;
                                }
                                break;
                            // Newer server answers are merged and the summary redrawn before the
                            // user is told. The merge itself is skipped while surveyChanged is
                            // set.
                            case "syncToClient":
                                syncToClient(sendSurveyClient, SurveyQuestionModel.getInstance().getQuestionList(key));
                                updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                SurveySummaryFragment.mAdapter.setItems(SurveySummaryFragment.questionsVisibles);
                                SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                builder.setMessage(getContext().getString(R.string.survey_send_sync_to_client));
                                builder.show();
                                break;
                            // Same download-or-upload choice as in the sync branch. It is shown
                            // without a visibility check because the send started from the
                            // summary.
                            case "surveyUnsync":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                String surveyAlertMessageUnsync = getStringFromJSON(sendSurveyClient, "message", getContext().getString(R.string.survey_survey_unsync));

                                AlertDialog.Builder builderUnsync = new AlertDialog.Builder(getContext());
                                builderUnsync.setCancelable(false);
                                builderUnsync.setMessage(surveyAlertMessageUnsync);
                                builderUnsync.setNegativeButton(getContext().getString(R.string.survey_force_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                builderUnsync.setPositiveButton(getContext().getString(R.string.survey_force_upload), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accept SurveyUnSync answers
                                        syncQuestions("surveySyncQuestionsClientV2", "FORCE_UPLOAD");
                                    }
                                });
                                builderUnsync.show();
                                break;
                            case "surveyChanged":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                builder.setMessage(getContext().getString(R.string.survey_send_survey_change));
                                // This listener replaces the plain OK button, so the reload starts
                                // only after the user confirms. An existing progressDialog is not
                                // shown again here.
                                builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(progressDialog == null){
                                            progressDialog = new ProgressDialog(getContext());
                                            progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                            progressDialog.setIndeterminate(true);
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                        }
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                builder.show();
                                break;
                            case "surveyClosed":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                // As in the sync branch, the closed flag saved below makes this
                                // act once per key, and the reload's reply finishes the close.
                                if(!SurveyQuestionModel.getInstance().isSurveyClosed(key)){
                                    if(sendSurveyClient.has("message")){
                                        showToast(getStringFromJSON(sendSurveyClient,"message",""));
                                    }
                                    surveyClosed = true;
                                    if(progressDialog == null){
                                        progressDialog = new ProgressDialog(getContext());
                                        progressDialog.setMessage(getContext().getString(R.string.survey_updating_survey));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                    surveyClosed = true;
                                    SurveyQuestionModel.getInstance().setSurveyClosed(key,true);
                                    SurveyQuestionModel.getInstance().persistData();
                                    updateQuestionList();
                                }
                                break;
                            case "NOK":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                showToast(getStringFromJSON(sendSurveyClient, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }catch (JSONException e){
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (SurveySummaryFragment.mProgressDialog != null) {
                            SurveySummaryFragment.mProgressDialog.dismiss();
                        }
                    }
                    break;
            }
        }else{
            hideSwipeRefresh();
            if (Action.GET_SURVEY_LIST == action) {
                SurveyModel.getInstance().setLastRefresh(key, false);
                SurveyModel.getInstance().persistData();
            }
        }
    }

    /**
     * For each question whose dependsOn is not the literal "null", its parent is taken by
     * indexParent as a list position and used only if the parent's id equals dependsOn. Matching
     * options are counted by comparator. Example: "=" with value "Yes" counts when option "Yes" is
     * selected; "!=" counts when "Yes" is not selected. Any other comparator counts nothing, which
     * hides the question.
     */
    public void updateDependency(List<SurveyQuestionVO> list){
        for (int j = 0; j < list.size(); j++) {
            SurveyQuestionVO questionChanged = list.get(j);
            if (!questionChanged.getDependsOn().equals("null")) {
                int cont = 0;
                String dependsOn = questionChanged.getDependsOn();
                String dependsComparator = questionChanged.getDependsComparator();
                String dependsValue = questionChanged.getDependsValue();
                // indexParent must parse as an int and be a valid index into list, otherwise this
                // call throws.
                SurveyQuestionVO question = list.get(Integer.parseInt(questionChanged.getIndexParent()));
                if (question.getId().equals(dependsOn)) {
                    for (SurveyOptionVO surveyOptionVO : question.getOptions()) {
                        if (dependsComparator.equals("=")) {
                            if (surveyOptionVO.getOptionName().equals(dependsValue) && surveyOptionVO.isOptionSelected()) {
                                cont++;
                            }
                        } else if (dependsComparator.equals("!=")) {
                            if (surveyOptionVO.getOptionName().equals(dependsValue) && !surveyOptionVO.isOptionSelected()) {
                                cont++;
                            }
                        }
                    }
                    // The question is visible only when at least one option matched and the parent
                    // itself is visible. A mandatory parent ("1") with a blank answer hides it
                    // again. Because j runs upward, a parent at a lower index is already updated
                    // when its children are checked, so chains settle in one pass.
                    if (cont > 0 && question.getHidden().equals("false")) {
                        questionChanged.setHidden("false");
                        if (question.getMandatory().equals("1")) {
                            if (question.getAnswer().trim().length() == 0) {
                                questionChanged.setHidden("true");
                            }
                        }
                    } else {
                        questionChanged.setHidden("true");
                    }
                }
            }
        }
        // Persists the model even when no flag changed.
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * While a change reload is pending, server answers are not merged and the questions are
     * reloaded instead. Otherwise the "answers" object maps question ids to objects holding answer
     * and timestamp.
     */
    private void syncToClient(JSONObject syncToClient, List<SurveyQuestionVO> questionList) throws JSONException {
        if(surveyChanged){
            updateQuestionList();
        }else{
            //Prepara las answers que hay que sincronizar al cliente
            if(syncToClient.has("answers")){
                JSONObject answers = syncToClient.getJSONObject("answers");
                Iterator<String> keys= answers.keys();
                while(keys.hasNext()) {
                    String keyString = keys.next();
                    String answer = getStringFromJSON(answers.getJSONObject(keyString), "answer" , "");
                    long timestamp = Long.parseLong(getStringFromJSON(answers.getJSONObject(keyString), "timestamp" , "0"));
                    for(SurveyQuestionVO questionVO: questionList){
                        // A server answer replaces the local one only when it is strictly newer.
                        // Example: local 100 and server 120 replace it; server 90 or 100 leaves
                        // it. break stops at the first question with that id.
                        if(questionVO.getId().equals(keyString) && questionVO.getTimestamp() < timestamp){
                            questionVO.setTimestamp(timestamp);
                            questionVO.setAnswer(answer);
                            questionVO.setSync(true);
                            // The literal "null" is stored as an empty answer, while
                            // updateQuestionOptions still receives the raw text.
                            if(answer.equals("null")){
                                questionVO.setAnswer("");
                            }
                            updateQuestionOptions(questionVO, answer);
                            break;
                        }
                    }
                }
                // With no "answers" key, nothing is marked synced or persisted.
                updateSyncToQuestions(questionList);
                SurveyQuestionModel.getInstance().persistData();
            }
        }
    }

    /**
     * Reloads this survey's questions. Setting action first routes the reply to the
     * GET_SURVEY_QUESTION_LIST branch, where surveyChanged and surveyClosed decide what follows.
     */
    private void updateQuestionList(){
        HashMap<String, Object> attributes = new HashMap<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        attributes.put("roleId", sharedPreferences.getString("profile",null));
        attributes.put("userNC", sharedPreferences.getString("userNC",null));
        attributes.put("surveyId", survey.getSurveyId());
        attributes.put("subjectId", survey.getSubjectId());
        attributes.put("professorId", survey.getProfessorId());
        attributes.put("programCode", survey.getProgramCode());
        attributes.put("sequence", surveyQuestions);
        action = Action.GET_SURVEY_QUESTION_LIST;
        callMashup("surveyQuestionGetListClientV2", attributes);
    }

    /**
     * For each unsynced question: one stamped before the last request's estimated server time
     * counts as delivered. One stamped after the stored server timestamp is marked synced and
     * moved back to that timestamp. Example, stored 500 and request 480: 470 is synced; 490 stays
     * unsynced; 510 is synced and set to 500.
     */
    private void updateSyncToQuestions(List<SurveyQuestionVO> list){
        // In the sync branches, setDiffAndActualTS runs before this helper, so the stored
        // timestamp is already the server's latest.
        long timestamp = SurveyQuestionModel.getInstance().getTimestamp(key);
        for(SurveyQuestionVO question : list){
            if(question.getTimestamp() < timestampRequest && !question.getSync()){
                question.setSync(true);
            }else if(question.getTimestamp() > timestamp && !question.getSync()){
                question.setSync(true);
                question.setTimestamp(timestamp);
            }
        }
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * Does nothing when "timestampLastUpdate" is absent. Otherwise it stores the server timestamp,
     * the current local seconds as previous client time, and their difference, then persists. With
     * the local-time fallback, the difference comes out as 0.
     */
    private void setDiffAndActualTS(String key,JSONObject jsonObject){
        if(jsonObject.has("timestampLastUpdate")){
            long timestampL = System.currentTimeMillis() / 1000;
            long diffTimestamp;
            long timestamp = Long.parseLong(getStringFromJSON(jsonObject, "timestampLastUpdate", Long.toString(timestampL)));
            SurveyQuestionModel.getInstance().updateTimestamp(key,timestamp);
            SurveyQuestionModel.getInstance().setPreviousClientTS(key, timestampL);
            diffTimestamp = getDiffTimestamp(timestamp);
            SurveyQuestionModel.getInstance().setDiffTimestamp(key, diffTimestamp);
            SurveyQuestionModel.getInstance().persistData();
        }
    }

    /**
     * Server seconds minus local seconds, positive when the server is ahead. Example: 1030 − 1000
     * = 30.
     */
    private long getDiffTimestamp(long timestamp){
        long timestampL = System.currentTimeMillis() / 1000;
        return timestamp - timestampL;
    }

    /**
     * Collects every question not yet synced for upload. An empty answer is sent as the marker
     * "MelralorNull", and getListFromJSONArray turns that marker back into an empty string.
     */
    private JSONArray getQuestionsToSync(){
        // The hidden flag and local timestamp travel with each unsynced answer.
        List<SurveyQuestionVO> questions = SurveyQuestionModel.getInstance().getQuestionList(key);
        JSONArray questionsToSync = new JSONArray();
        for(SurveyQuestionVO question: questions){
            if(!question.getSync()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", question.getId());
                    jsonObject.put("timestamp", question.getTimestamp());
                    jsonObject.put("hidden", question.getHidden());
                    if (question.getAnswer().length() == 0) {
                        jsonObject.put("answer", "MelralorNull");
                    } else {
                        jsonObject.put("answer", question.getAnswer());
                    }
                    questionsToSync.put(jsonObject);
                } catch (JSONException e) {
                    // A question that cannot be serialized is logged and left out. Its sync flag
                    // is not changed here.
                    Log.e("Survey", "Cannot build the JSONObject for survey, id : " + question.getId());
                }
            }
        }
        return questionsToSync;
    }

    /**
     * Only single and multiple choice questions are touched. The answer is a pipe-separated list
     * of option names, and each option becomes selected exactly when its name appears. Example:
     * "A|C" over options A, B, C selects A and C and clears B.
     */
    private void updateQuestionOptions(SurveyQuestionVO questionVO, String answer){
        if(questionVO.getQtype().equals("singlechoice") || questionVO.getQtype().equals("multichoice")){
            String []array = answer.split("\\|");
            for(SurveyOptionVO optionVO : questionVO.getOptions()){
                optionVO.setOptionSelected(false);
                for(String ansr : array){
                    if(optionVO.getOptionName().equals(ansr)){
                        optionVO.setOptionSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The null checks come before equals, so nothing runs while the list fragment has no key or
     * action bar.
     */
    private void updateLastUpdate(){
        if(SurveyListFragment.key != null && SurveyListFragment.mActionBar != null &&
                SurveyListFragment.key.equals(key) && SurveyListFragment.isVisible){
            FragmentMelralor.updateLastUpdate(SurveyModel.getInstance().getLastUpdate(key),SurveyListFragment.mActionBar);
        }
    }

    /**
     * Replaces the whole stored list for key and saves it.
     */
    private void persistData(List<SurveyVO> surveyList) {
        SurveyModel.getInstance().setSurveyList(key, surveyList);
        SurveyModel.getInstance().persistData();
    }

    /**
     * Missing fields become "". The local questionsSync flag is copied from the stored survey
     * matching key and all four ids, so a reload keeps it. The empty-list view is updated with the
     * count, which is 0 for a null array.
     */
    private List<SurveyVO> getListSurvey(JSONArray jsonArray) {
        List<SurveyVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SurveyVO item = new SurveyVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setUserStatus(getStringFromJSON(jsonObject, "userStatus", ""));
                item.setSurveyName(getStringFromJSON(jsonObject, "name", ""));
                item.setValidatyDate(getStringFromJSON(jsonObject, "closeOn", ""));
                item.setSurveyId(getStringFromJSON(jsonObject, "id", ""));
                item.setSurveyQuestion(getStringFromJSON(jsonObject, "questions", ""));
                item.setSurveyDescription(getStringFromJSON(jsonObject, "description", ""));
                item.setUrl(getStringFromJSON(jsonObject, "url", ""));
                item.setSubjectName(getStringFromJSON(jsonObject, "subjectName", ""));
                item.setProfessorName(getStringFromJSON(jsonObject, "professorName", ""));
                item.setProgramName(getStringFromJSON(jsonObject, "programName", ""));
                item.setSubjectId(getStringFromJSON(jsonObject, "subjectId", ""));
                item.setProfessorId(getStringFromJSON(jsonObject, "professorId", ""));
                item.setProgramCode(getStringFromJSON(jsonObject, "programCode", ""));
                item.setStatusDisplay(getStringFromJSON(jsonObject, "statusDisplay", ""));
                item.setSubjectType(getStringFromJSON(jsonObject, "subjectType", ""));

                SurveyVO survey = SurveyModel.getInstance().getSurvey(key, item.getSurveyId(), item.getSubjectId(), item.getProfessorId(), item.getProgramCode());
                if (survey != null) {
                    item.setQuestionsSync(survey.isQuestionsSync());
                }

                list.add(item);
            }
        }
        updateVisibilityList(list.size());
        return list;
    }

    /**
     * Returns null for a null array, not an empty list. Each question is built field by field, and
     * the answer and display statement turn the upload marker back into an empty string.
     */
    private List<SurveyQuestionVO> getListFromJSONArray(JSONArray jsonArray) {
        if (jsonArray != null) {
            List<SurveyQuestionVO> surveyQuestionVOList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                HashMap<String, Object> answered = null;
                ArrayList<SurveyOptionVO> listOptions = new ArrayList<>();
                SurveyQuestionVO item = new SurveyQuestionVO();
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // "answered" holds JSON array text. Only its first element is converted, and
                    // an empty array or a parse failure leaves answered null.
                    JSONArray answeredArray = new JSONArray(getStringFromJSON(jsonObject, "answered", ""));
                    if (answeredArray.length() > 0) {
                        answered = JSONObjetcToMap(answeredArray.getJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setAnswered(answered);
                String answer = getStringFromJSON(jsonObject, "answer","");
                if(answer.equals("MelralorNull")){
                    item.setAnswer("");
                }else{
                    item.setAnswer(answer);
                }
                String questionOptions = getStringFromJSON(jsonObject, "questionOptions", null);
                if(questionOptions != null ){
                    // questionOptions is pipe-separated text; when the key is missing the options
                    // array is set to null.
                    item.setQuestionOptions(questionOptions.split("\\|"));
                }else{
                    item.setQuestionOptions(null);
                }
                String questionStatementDisplay = getStringFromJSON(jsonObject, "questionStatementDisplay","");
                if(questionStatementDisplay.equals("MelralorNull")){
                    item.setQuestionStatementDisplay("");
                }else{
                    item.setQuestionStatementDisplay(questionStatementDisplay);
                }
                item.setCategory(getStringFromJSON(jsonObject, "category", null));
                item.setDependsComparator(getStringFromJSON(jsonObject, "dependsComparator",""));
                item.setDependsOn(getStringFromJSON(jsonObject, "dependsOn",""));
                item.setDependsValue(getStringFromJSON(jsonObject, "dependsValue",""));
                item.setHasDependency(getStringFromJSON(jsonObject, "hasDependency",""));
                item.setHidden(getStringFromJSON(jsonObject, "hidden",""));
                item.setId(getStringFromJSON(jsonObject, "id",""));
                item.setIndexParent(getStringFromJSON(jsonObject, "indexParent",""));
                item.setMandatory(getStringFromJSON(jsonObject, "mandatory",""));
                item.setQtype(getStringFromJSON(jsonObject, "qtype",""));
                item.setQuestionId(getStringFromJSON(jsonObject, "questionId",""));
                item.setQuestionStatement(getStringFromJSON(jsonObject, "questionStatement",""));
                item.setSurveyId(getStringFromJSON(jsonObject, "surveyId",""));
                // A missing "sync" counts as synced, so freshly loaded questions are left out of
                // getQuestionsToSync.
                item.setSync(getBooleanFromJSON(jsonObject, "sync", true));
                long timestamp = Long.parseLong(getStringFromJSON(jsonObject, "timestamp","0"));
                item.setTimestamp(timestamp);
                item.setOrder(Integer.parseInt(getStringFromJSON(jsonObject, "order","0")));
                try {
                    // Options arrive as JSON array text. If parsing fails partway, the options
                    // read before the failure are kept and the rest are dropped.
                    JSONArray options = new JSONArray(getJSONArrayFromJSON(jsonObject, "options", ""));
                    for (int j = 0; j < options.length(); j++){
                        SurveyOptionVO option = new SurveyOptionVO();
                        JSONObject itemOpt = options.getJSONObject(j);
                        option.setOptionName(itemOpt.getString("optionName"));
                        option.setType(item.getQtype());
                        option.setOptionSelected(false);
                        // optionSelected is compared as the text "true"; any other value leaves
                        // the option unselected.
                        if(itemOpt.getString("optionSelected").equals("true")){
                            option.setOptionSelected(true);
                        }
                        listOptions.add(option);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setOptions(listOptions);
                surveyQuestionVOList.add(item);
            }
            return surveyQuestionVOList;
        }
        return null;
    }

    /**
     * Copies every key as a string, except "answer", which is split on "|" into a String array.
     * Keys whose value cannot be read as a string are skipped.
     */
    private HashMap<String, Object> JSONObjetcToMap(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> it = jsonObject.keys();
        String key = "";
        while (it.hasNext()) {
            key = it.next();
            String answer = "";
            try {
                answer = jsonObject.getString(key);
                if (key.equals("answer")) {
                    map.put(key, answer.split("\\|"));
                } else {
                    map.put(key, answer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private void updateIsRefresh(boolean isRefresh) {
        SurveyModel.getInstance().setLastRefresh(key, isRefresh);
    }

    private boolean doGetList(String uri, HashMap<String, Object> attributes) {
        return callMashup(uri, attributes);
    }

    /**
     * Acts only for the list action and only when the layout exists, so other actions can call it
     * without effect.
     */
    private void hideSwipeRefresh() {
        if (Action.GET_SURVEY_LIST == action) {
            if (SurveyListFragment.mSwipeRefreshLayout != null) {
                SurveyListFragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void showSwipeRefresh() {
        if (Action.GET_SURVEY_LIST == action) {
            if (SurveyListFragment.mSwipeRefreshLayout != null) {
                SurveyListFragment.mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * The empty-list view is toggled by size, but only for the visible list of this key.
     */
    private void updateVisibilityList(int size) {
        if (SurveyListFragment.key != null && SurveyListFragment.mEmptyList != null &&
                SurveyListFragment.key.equals(key) && SurveyListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(SurveyListFragment.mEmptyList ,size);
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public SurveyDescriptionFragment getSurveyDescriptionFragment() {
        return surveyDescriptionFragment;
    }

    public void setSurveyDescriptionFragment(SurveyDescriptionFragment surveyDescriptionFragment) {
        this.surveyDescriptionFragment = surveyDescriptionFragment;
    }

    public void setSurveyQuestions(String surveyQuestions) {
        this.surveyQuestions = surveyQuestions;
    }

    public void setSurvey(SurveyVO survey) {
        this.survey = survey;
    }

}
