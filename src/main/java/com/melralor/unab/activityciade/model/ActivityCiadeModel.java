/*
 * Keeps an app-wide, disk-backed cache of ActivityCiadeVO lists keyed by a filter string, each
 * with a last-update time and a refresh flag. getInstance builds the single instance, whose
 * constructor reads the whole object back from a private file. persistData writes it out again,
 * and removeModel empties both the file and memory. Each filter maps to an inner map with the keys
 * "activityCiadeList", "lastUpdate" and "isRefresh", and checkIfKeyExists seeds missing filters so
 * the getters and single-field setters can read or write them. Constants.CONTEXT must already hold
 * a Context before the first getInstance, persistData or removeModel call.
 */
package com.melralor.unab.activityciade.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityCiadeModel implements Serializable {

    /**
     * Fixed so that files written by persistData still deserialize after the class is recompiled;
     * changing it makes old files fail in loadData with an IOException.
     */
    private static final long serialVersionUID = -7707049959082126447L;
    private static String TAG = ActivityCiadeModel.class.getSimpleName();
    private static String FILENAME = "ActivityCiadeModel.fwd";
    /**
     * Shared instance, written by getInstance and also, briefly, by loadData with the object read
     * from disk.
     */
    private static ActivityCiadeModel sActivityCiadeModel = null;

    /**
     * Filter string to an inner map of the three keys; this map is the data that gets serialized
     * with the instance.
     */
    private HashMap<String, HashMap<String, Object>> activityCiadeList = new HashMap<>();

    /**
     * Reached only through getInstance. Deserializing a Serializable class does not run this
     * constructor, so loadData reading an ActivityCiadeModel does not recurse.
     */
    private ActivityCiadeModel() {
        loadData();
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static ActivityCiadeModel getInstance() {
        if (sActivityCiadeModel == null) {
            synchronized (ActivityCiadeModel.class) {
                if (sActivityCiadeModel == null)
                    sActivityCiadeModel = new ActivityCiadeModel();
            }
        }

        return sActivityCiadeModel;
    }

    /**
     * Reads the saved object and adopts its map. On any read failure the error is logged and the
     * map stays the empty one from its initializer. This includes a missing file on first run and
     * a file holding only a stream header after removeModel.
     */
    private void loadData() {
        try {

            FileInputStream f = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in = new ObjectInputStream(f);

                // Points the static field at the object read from disk for now; getInstance then
                // replaces it with this new instance, which keeps the map copied a few lines
                // below.
                sActivityCiadeModel = (ActivityCiadeModel) in.readObject();

                in.close();
            } finally {
                f.close();
            }
            activityCiadeList = sActivityCiadeModel.activityCiadeList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();

        } catch (ClassNotFoundException cnfe) {
            Log.e(TAG, "Error while deserializing");
            cnfe.printStackTrace();
        }

    }

    /**
     * Serializes the current shared instance, map included, over the whole file; static fields
     * such as the file name are not part of the stream. Errors are only logged, so the caller gets
     * no signal of a failed write.
     */
    public void persistData() {
        try {
            FileOutputStream f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream outputStream = new ObjectOutputStream(f);

                outputStream.writeObject(sActivityCiadeModel);

                outputStream.close();
            } catch (IOException ex) {
                Log.e(TAG, "Error while writing the file ");

                ex.printStackTrace();
            } finally {
                // Runs even when writing fails so the descriptor is released; an error while
                // closing falls to the outer catch.
                f.close();
            }
        } catch (IOException ex) {
            Log.e(TAG, "Error while writing the file ");
            ex.printStackTrace();
        }

    }

    /**
     * Opening in MODE_PRIVATE truncates the file and only a stream header is written, so the saved
     * map is gone. The in-memory map is cleared only if these file steps succeed; any exception is
     * logged and leaves the map as it was.
     */
    public void removeModel() {
        try {
            FileOutputStream f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream outputStream = new ObjectOutputStream(f);
                outputStream.reset();
                outputStream.close();
            } finally {
                f.close();
            }
            activityCiadeList.clear();
        } catch (Exception ex) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    // Activity Ciade
    public void setActivityCiadeList(String filter, List<ActivityCiadeVO> activityCiadeListAux) {
        // Replaces the filter's whole entry, so isRefresh goes back to false and lastUpdate
        // becomes now even if the filter already existed.
        HashMap<String, Object> aux = new HashMap<>();
        // The key is present even when the list passed is null, which getActivityCiadeList turns
        // into an empty list.
        aux.put("activityCiadeList", null);
        if (activityCiadeListAux != null)
            aux.put("activityCiadeList", activityCiadeListAux);

        aux.put("lastUpdate", new Date());
        aux.put("isRefresh", false);
        this.activityCiadeList.put(filter, aux);
    }

    /**
     * Returns the stored list object itself, so changes made by the caller reach the cache. A null
     * or never-set list gives a fresh empty ArrayList that is not stored.
     */
    public List<ActivityCiadeVO> getActivityCiadeList(String filter) {
        checkIfKeyExists(filter);
        List<ActivityCiadeVO> activityCiadeList = (List) this.activityCiadeList.get(filter).get("activityCiadeList");
        if (activityCiadeList != null)
            return activityCiadeList;
        return new ArrayList<>();

    }

    public Date getLastUpdate(String filter) {
        this.checkIfKeyExists(filter);
        return (Date) this.activityCiadeList.get(filter).get("lastUpdate");
    }

    public void setLastUpdate(String filter) {
        this.checkIfKeyExists(filter);
        this.activityCiadeList.get(filter).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String filter, Boolean refresh) {
        this.checkIfKeyExists(filter);
        this.activityCiadeList.get(filter).put("isRefresh", refresh);
    }

    public boolean getLastRefresh(String filter) {
        this.checkIfKeyExists(filter);
        return (Boolean) this.activityCiadeList.get(filter).get("isRefresh");
    }

    /**
     * Seeds an unknown filter with a null list, refresh false and lastUpdate at Date(0), the
     * epoch, earlier than any time stamped by the setters. Existing entries are left untouched.
     */
    private void checkIfKeyExists(String filter) {

        if (!this.activityCiadeList.containsKey(filter)) {

            HashMap<String, Object> aux = new HashMap<>();
            aux.put("lastUpdate", new Date(0));
            aux.put("activityCiadeList", null);
            aux.put("isRefresh", false);
            this.activityCiadeList.put(filter, aux);
        }
    }
}
