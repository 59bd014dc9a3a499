/*
 * Runs the notification-center requests and handles their answers. executeTask stores the action,
 * then sends REGISTER_DEVICE through zubron.callRegister and every other listed action through
 * callMashup. The answer comes back through mashupFinishedWithResponse or registrationResponse.
 * Each reads this.response after its superclass call and branches on the stored action. setProfile
 * and setIsFcm must be called before executeTask, because SYNC_CATEGORIES and REGISTER_DEVICE read
 * those fields. A device registration answered "OK" goes on to RegisterUser.registerUser, so one
 * registration can take two requests.
 */
package com.melralor.unab.notificationcore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;
import com.melralor.unab.nudges.model.NudgesModel;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.GaEvent;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCoreTask extends MelralorTask {

    /**
     * SYNC_CATEGORIES stores categories only when this equals the saved "profile" preference. If
     * it is null, an "OK" answer is dropped without any broadcast.
     */
    private String profile;
    /**
     * Set in executeTask and read by the callbacks, so one instance handles one action at a time.
     */
    private Action action;
    /**
     * Passed as is to callRegister and left null unless setIsFcm is called.
     */
    private Boolean isFcm;

    public NotificationCoreTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String service, HashMap<String, Object> payLoad) {
        // Stays false for REGISTER_DEVICE and for any action not listed, whatever the outcome.
        boolean isConnected = false;
        // Stored before the request starts, so the callbacks can take the branch for this action.
        this.action = action;

        switch (action) {
            case SYNC_CATEGORIES:
                isConnected = callMashup(service, payLoad);
                break;
            case REGISTER_DEVICE:
                zubron.callRegister(isFcm, service, this);
                break;
            case REGISTER_USER:
                isConnected = callMashup(service, payLoad);
                break;
            case DEREGISTER_USER:
                isConnected = callMashup(service, payLoad);
                break;
            case MARK_READ:
                isConnected = callMashup(service, payLoad);
                break;
        }

        return isConnected;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // A null response skips every branch, so no broadcast is sent.
        if (this.response != null) {
            switch (this.action) {
                case REGISTER_USER:
                    try {
                        // REGISTER_USER reads its status from "melralorStatus". Any status other
                        // than "success" or "UPTODATE" is ignored without a broadcast.
                        String status = this.response.getJSONObject("melralorStatus").getString("status");
                        switch (status) {
                            case "success":
                                // commit writes synchronously; once "isRegister" is true,
                                // RegisterUser.registerForPushNotification no longer starts a new
                                // registration.
                                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putBoolean("isRegister", true);
                                edit.commit();
                                break;
                            case "UPTODATE":
                                // Unlike the status, this timestamp is read from
                                // "notificationSyncCategoriesResponse".
                                String timestampLastView = this.response.getJSONObject("notificationSyncCategoriesResponse").getString("timestampLastView");
                                NotificationCoreModel.getInstance().setLastTimeView(timestampLastView);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only a JSON parse failure in REGISTER_USER broadcasts a failure; a
                        // successful registration sends no broadcast.
                        bradcastSyncFinish("BROADCAST_SYNC_FAIL");
                    }
                    break;
                case SYNC_CATEGORIES:
                    try {
                        String status = this.response.getJSONObject("notificationSyncCategoriesResponse").getString("status");
                        switch (status) {
                            case "OK":
                                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                // Example: profile "student" with a saved "teacher" means the OK
                                // payload is ignored and BROADCAST_SYNC_FINISH is not sent.
                                if(profile != null && profile.equals(prefs.getString("profile", null))) {
                                    JSONArray categories = this.response.getJSONObject("notificationSyncCategoriesResponse").getJSONArray("categories");
                                    JSONObject createdCategories = new JSONObject();
                                    // Keyed by categoryId, so if two categories share an id,
                                    // JSONObject.put keeps the later one.
                                    JSONObject categoriesAux = new JSONObject();
                                    // create categories object
                                    for (int i = 0; i < categories.length(); i++) {
                                        JSONObject category = categories.getJSONObject(i);
                                        String id = category.getString("categoryId");
                                        categoriesAux.put(id, category);
                                        //Inside categories we verify Nudges(nud), if it is, we sent the Nudges to GA
                                        if ("nud".equals(id))
                                            sendNudgeToGA(prefs.getString("userId", "EMPTY"), category);
                                    }
                                    // set in model
                                    if (NotificationCoreModel.getInstance() != null) {
                                        // The stored shape is {"categories": {"<categoryId>":
                                        // category, ...}}.
                                        createdCategories.put("categories", categoriesAux);

                                        NotificationCoreModel.getInstance().setNotifications(createdCategories);
                                        // The notifications are set before persistData, so what is
                                        // written is the new set.
                                        NotificationCoreModel.getInstance().persistData();

                                        String timestampLastView = this.response.getJSONObject("notificationSyncCategoriesResponse").getString("timestampLastView");
                                        NotificationCoreModel.getInstance().setLastTimeView(timestampLastView);

                                        // Listeners are told only after both the data and the
                                        // last-view timestamp are updated.
                                        NotificationCore.notifyUpdateCategories();
                                    }
                                    // Sent even when the model instance is null and nothing was
                                    // stored.
                                    bradcastSyncFinish("BROADCAST_SYNC_FINISH");
                                }
                                break;
                            case "UPTODATE":
                                String timestampLastView = this.response.getJSONObject("notificationSyncCategoriesResponse").getString("timestampLastView");
                                if (NotificationCoreModel.getInstance() != null)
                                    NotificationCoreModel.getInstance().setLastTimeView(timestampLastView);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MARK_READ:
                    NotificationCore.syncNotifications();
                // Actions without their own case, such as DEREGISTER_USER, land here. MARK_READ
                // also reaches it because it has no break, so it starts a sync and then broadcasts
                // BROADCAST_SYNC_FAIL.
                default:
                    bradcastSyncFinish("BROADCAST_SYNC_FAIL");
                    break;
            }
        }
    }

    /**
     * Reports each unread nudge once per user. The sent list is fetched once, each qualifying
     * notification sends one GA event labelled with its gTag, and its id is recorded. Example: ids
     * a (unread), b (read) and c (unread), with sent list [c], produce one event, for a.
     * persistData runs once at the end and is skipped if a missing key throws. userId is "EMPTY"
     * when no user is saved.
     */
    private void sendNudgeToGA(String userId, JSONObject category) throws JSONException {
        JSONArray notifications = category.getJSONArray("notifications");
        List<String> nudgeSent = NudgesModel.getInstance().getNudgeSent(userId);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            String status = notification.getString("status");
            String gTag = notification.getString("gTag");
            String id = notification.getString("id");
            if (status.equals("unread") && !nudgeSent.contains(id))
            {
                MelralorApp.sendEvent(
                        new GaEvent(
                                "Nudge Received",
                                "Nudge Received",
                                gTag,
                                null,
                                "Push Notification"
                        )
                );
                NudgesModel.getInstance().setNudgeReceived(userId, id);
            }
        }
        NudgesModel.getInstance().persistData();
    }

    @Override
    public void registrationResponse(Object diskResponse) throws MelralorException {
        super.registrationResponse(diskResponse);
        if (this.response != null) {
            switch (action) {
                case REGISTER_DEVICE:
                    try {
                        // The status is upper-cased, so "ok" and "Ok" also count as success.
                        String status = this.response.getString("status").toUpperCase();
                        switch (status) {
                            case "OK":
                                // This relies on RegisterUser.context, which
                                // registerForPushNotification already set when it created this
                                // task.
                                RegisterUser.registerUser();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setIsFcm(Boolean isFcm) {
        this.isFcm = isFcm;
    }


    /**
     * The parameter is the broadcast's intent action, not the task's action field; the intent
     * carries no extras.
     */
    private void bradcastSyncFinish(String action){
        Intent intent = new Intent(action);
        getContext().sendBroadcast(intent);
    }
}
