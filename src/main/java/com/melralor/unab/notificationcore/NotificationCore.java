package com.melralor.unab.notificationcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.melralor.unab.app.Constants;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.ObservableObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Keeps the user's notifications in step with the server and paints the unread badges. Observers
 * of getObservableObject() receive Constants.KEY_NOTIFICATION when the notifications change.
 */
public class NotificationCore {

    public static final String SYNC_CATEGORIES_CLIENT = "notificationSyncCategoriesClient";
    public static final String MARK_READ_CLIENT = "notificationMarkReadClient";
    /**
     * Badge key that sums the categories a course holds.
     */
    public static final String COURSES = "crs";

    private static final ObservableObject observableObject = new ObservableObject();

    public static Observable getObservableObject() {
        return observableObject;
    }

    /**
     * Asks the server for the user's notification categories; only a signed-in user is synced.
     */
    public static void syncNotifications() {
        Context context = MelralorApp.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (!prefs.getBoolean(Constants.LOGIN, false)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constants.USER_NC, prefs.getString(Constants.USER_NC, ""));
        params.put(Constants.ROLE_ID, prefs.getString(Constants.ROLE_ID, ""));
        params.put(Constants.DEVICE_ID, MelralorApp.getUUID(context));
        params.put("timestampLastView", NotificationCoreModel.getInstance().getLastTimeView());
        NotificationCoreTask task = new NotificationCoreTask(context);
        task.setProfile(prefs.getString(Constants.PROFILE, null));
        task.executeTask(Action.SYNC_CATEGORIES, SYNC_CATEGORIES_CLIENT, params);
    }

    /**
     * Marks the matching notifications of a category read, here and on the server (a null
     * reference or subreference matches any).
     */
    public static void markRead(String category, String subreference, String reference) {
        if (!NotificationCoreModel.getInstance().markRead(category, reference, subreference)) {
            return;
        }
        NotificationCoreModel.getInstance().persistData();
        notifyUpdateCategories();

        Context context = MelralorApp.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constants.USER_NC, prefs.getString(Constants.USER_NC, ""));
        params.put("categoryId", category);
        params.put("reference", reference == null ? "" : reference);
        params.put("subreference", subreference == null ? "" : subreference);
        new NotificationCoreTask(context).executeTask(Action.MARK_READ, MARK_READ_CLIENT, params);
    }

    public static void notifyUpdateCategories() {
        observableObject.modelNotificationUpdated(Constants.KEY_NOTIFICATION);
    }

    /**
     * Shows each badge with its category's unread count; the categories listed in
     * courseCategories also count toward the COURSES badge.
     */
    public static void highlightingIcon(HashMap<String, TextView> badges, List<String> courseCategories) {
        NotificationCoreModel model = NotificationCoreModel.getInstance();
        for (Map.Entry<String, TextView> badge : badges.entrySet()) {
            int count = model.countUnread(badge.getKey(), null);
            if (COURSES.equals(badge.getKey())) {
                for (String category : courseCategories) {
                    count += model.countUnread(category, null);
                }
            }
            paint(badge.getValue(), count);
        }
    }

    /**
     * Shows each badge with the unread count of its category for one course.
     */
    public static void highlightingIcon(HashMap<String, TextView> badges, String reference) {
        for (Map.Entry<String, TextView> badge : badges.entrySet()) {
            paint(badge.getValue(), NotificationCoreModel.getInstance().countUnread(badge.getKey(), reference));
        }
    }

    private static void paint(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
