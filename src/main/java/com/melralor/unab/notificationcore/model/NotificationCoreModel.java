/*
 * Process-wide store of notifications kept as one JSON string plus the last-view timestamp, both
 * written to one private file by serializing the whole object. Every read parses the string
 * afresh, so each caller gets a detached JSONObject; setNotifications replaces the text whole, and
 * markRead edits it by parsing, changing statuses and writing the text back. Changes stay in
 * memory until persistData is called.
 */
package com.melralor.unab.notificationcore.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

/**
 * Singleton holding the user's notifications, stored to a private app file as JSON text of the
 * shape {"categories": {categoryId: {"notifications": [{id, status, reference, subreference,
 * gTag}]}}}.
 */
public class NotificationCoreModel implements Serializable {

    private static final long serialVersionUID = 4410927384756102938L;
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NotificationCoreModel notificationCoreModel = null;
    private static String TAG = NotificationCoreModel.class.getSimpleName();
    private static String FILENAME = "NotificationCoreModel.fwd";
    /**
     * Held as JSON text, which is what gets serialized; the default is an empty category map, the
     * same state removeModel restores.
     */
    private String notifications = "{\"categories\":{}}";
    private String lastTimeView = "";

    private NotificationCoreModel() {
        loadData();
    }

    public static NotificationCoreModel getInstance() {
        if (notificationCoreModel == null) {
            synchronized (NotificationCoreModel.class) {
                if (notificationCoreModel == null) {
                    notificationCoreModel = new NotificationCoreModel();
                }
            }
        }
        return notificationCoreModel;
    }

    private void loadData() {
        // Only the two instance fields are copied from the stored object; any failure, such as a
        // missing file on first run or a changed serialVersionUID, is logged and leaves the
        // defaults.
        try (ObjectInputStream ois = new ObjectInputStream(Constants.CONTEXT.openFileInput(FILENAME))) {
            NotificationCoreModel saved = (NotificationCoreModel) ois.readObject();
            notifications = saved.notifications;
            lastTimeView = saved.lastTimeView;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Error while reading the file ");
        }
    }

    public void persistData() {
        // Overwrites the whole file with the current object; a write error is only logged, so the
        // caller cannot tell it failed.
        try (ObjectOutputStream out = new ObjectOutputStream(Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE))) {
            out.writeObject(this);
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
        }
    }

    /**
     * Does not write a new file; the next persistData stores the emptied state.
     */
    public void removeModel() {
        Constants.CONTEXT.deleteFile(FILENAME);
        notifications = "{\"categories\":{}}";
        lastTimeView = "";
    }

    public void setNotifications(JSONObject notifications) {
        this.notifications = notifications.toString();
    }

    public void setLastTimeView(String lastTimeView) {
        this.lastTimeView = lastTimeView;
    }

    public String getLastTimeView() {
        return lastTimeView;
    }

    /**
     * Sums countUnread over every category with no reference filter; for two categories holding 2
     * and 1 unread notifications the result is 3.
     */
    public int getcountUnreadNotifications() {
        int count = 0;
        JSONObject categories = categories();
        for (Iterator<String> it = categories.keys(); it.hasNext(); ) {
            count += countUnread(it.next(), null);
        }
        return count;
    }

    /**
     * Unread notifications of a category; a reference narrows them to one course or item.
     */
    public int countUnread(String category, String reference) {
        int count = 0;
        JSONArray list = notificationsOf(category);
        for (int i = 0; i < list.length(); i++) {
            // Subreference is passed as null, so unread notifications of any subreference count.
            if (matches(list.optJSONObject(i), reference, null)) {
                count++;
            }
        }
        return count;
    }

    public boolean isNotificationUnread(String category, String reference, String subreference) {
        JSONArray list = notificationsOf(category);
        for (int i = 0; i < list.length(); i++) {
            if (matches(list.optJSONObject(i), reference, subreference)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the unread notifications that match read; returns whether any did.
     */
    public boolean markRead(String category, String reference, String subreference) {
        // Works on its own parsed copy, because categories() and notificationsOf return fresh
        // objects that are never written back.
        JSONObject all = parse();
        JSONObject categories = all.optJSONObject("categories");
        JSONObject categoryObject = categories == null ? null : categories.optJSONObject(category);
        JSONArray list = categoryObject == null ? null : categoryObject.optJSONArray("notifications");
        boolean changed = false;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject notification = list.optJSONObject(i);
            if (matches(notification, reference, subreference)) {
                try {
                    notification.put("status", "read");
                    changed = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The copy is written back to text whether or not any status changed; the caller uses the
        // return value to decide whether to persist.
        notifications = all.toString();
        return changed;
    }

    /**
     * The notification with that id in a category, or an empty object.
     */
    public JSONObject getNotification(String category, String id) {
        JSONArray list = notificationsOf(category);
        for (int i = 0; i < list.length(); i++) {
            JSONObject notification = list.optJSONObject(i);
            // A notification with no id field reads as an empty string, so an empty id matches it;
            // a null id never matches.
            if (notification != null && notification.optString("id").equals(id)) {
                // Taken from a fresh parse, so changes to the returned object do not reach the
                // store.
                return notification;
            }
        }
        return new JSONObject();
    }

    private static boolean matches(JSONObject notification, String reference, String subreference) {
        // A missing reference or subreference field reads as an empty string, so it is matched
        // only by a null filter or an empty one. Read notifications never match, so markRead skips
        // those already read.
        return notification != null && "unread".equals(notification.optString("status"))
                && (reference == null || reference.equals(notification.optString("reference")))
                && (subreference == null || subreference.equals(notification.optString("subreference")));
    }

    private JSONArray notificationsOf(String category) {
        JSONObject categoryObject = categories().optJSONObject(category);
        JSONArray list = categoryObject == null ? null : categoryObject.optJSONArray("notifications");
        return list == null ? new JSONArray() : list;
    }

    public JSONObject categories() {
        JSONObject categories = parse().optJSONObject("categories");
        return categories == null ? new JSONObject() : categories;
    }

    /**
     * Text that cannot be parsed yields an empty object, which every reader treats as no
     * categories.
     */
    private JSONObject parse() {
        try {
            return new JSONObject(notifications);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
