/*
 * Keeps the search filter lists in one lazily created instance, as a map from key to an entry map.
 * Each entry holds "historicalCourseList" (the List of FilterModel or null), "lastUpdate" (a Date)
 * and "isRefresh" (a Boolean). The object is saved to and restored from a private app file with
 * Java serialization, and the constructor loads it. Every getter and per-key setter first calls
 * checkIfKeyExists, so it never meets a missing key. A missing entry gets the epoch as lastUpdate,
 * a null list and isRefresh false. Constants.CONTEXT must be set before the first getInstance or
 * persistData call.
 */
package com.melralor.unab.entrepreneursearch.model;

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

public class EntrepreneurSearchModelNew implements Serializable {

    /**
     * Changing this makes readObject reject the existing file with an IOException, and loadData
     * then starts with an empty cache.
     */
    private static final long serialVersionUID = 5637846967453230043L;

    /**
     * The field is volatile for the double-checked locking in getInstance.
     */
    private static volatile EntrepreneurSearchModelNew sEntrepreneurSearchModelNew;
    private static String TAG = EntrepreneurSearchModelNew.class.getSimpleName();

    private static String FILENAME = "EntrepreneurSearchModelNew.fwd";

    /**
     * The outer key is the caller's key, such as "dashStudent". The inner maps always use the
     * three names set in checkIfKeyExists.
     */
    private HashMap<String, HashMap<String, Object>> historicalCourseList = new HashMap<String, HashMap<String, Object>>();

    /**
     * EntrepreneurSearchModelNew contructor
     */
    private EntrepreneurSearchModelNew() {

        loadData();
    }

    /**
     * Lazy singleton
     *
     * @return EntrepreneurSearchModelNew singleton
     */
    public static EntrepreneurSearchModelNew getInstance() {
        if (sEntrepreneurSearchModelNew == null) {
            synchronized (EntrepreneurSearchModelNew.class) {
                if (sEntrepreneurSearchModelNew == null) {
                    // During this constructor, loadData briefly sets the static field to the
                    // deserialized copy. This assignment then replaces it with the new instance,
                    // which keeps the copy's map.
                    sEntrepreneurSearchModelNew = new EntrepreneurSearchModelNew();
                }
            }
        }

        return sEntrepreneurSearchModelNew;
    }

    /**
     * Load serialized EntrepreneurSearchModelNew
     */
    private void loadData() {

        try {

            // On first run the file does not exist, and openFileInput throws
            // FileNotFoundException, an IOException. It is logged, and the map stays empty.
            FileInputStream fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                sEntrepreneurSearchModelNew = (EntrepreneurSearchModelNew) objectInputStream.readObject();
                objectInputStream.close();
            } finally {
                fileInputStream.close();
            }
            // Only the map reference is taken from the deserialized object, so this constructed
            // instance serves the stored data.
            historicalCourseList = sEntrepreneurSearchModelNew.historicalCourseList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Store serialized EntrepreneurSearchModelNew
     */
    public void persistData() {

        try {
            // Opening in MODE_PRIVATE without append replaces the previous file.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // The whole singleton is written, so every stored list and its elements must be
                // Serializable, or writeObject throws NotSerializableException and only a log line
                // follows.
                os.writeObject(sEntrepreneurSearchModelNew);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Remove serialized EntrepreneurSearchModelNew
     */
    public void removeModel() {

        try {
            // Opening for output empties the old file, and no object is written afterwards.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);

                os.reset();
                // After the map is cleared, the next getter recreates the default entry for its
                // key.
                historicalCourseList.clear();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Sets entrepreneur search filter list.
     *
     * @param key                        the key
     * @param entrepreneurSearhFilterList the entrepreneur search filter list
     */
    public void setEntrepreneurSearchFilterList(String key, List<FilterModel> entrepreneurSearhFilterList) {
        // The key's previous entry is replaced outright, with lastUpdate set to now and isRefresh
        // reset to false.
        HashMap<String, Object> entry = new HashMap<String, Object>();
        // A null list is stored as null, and getEntrepreneurSearchFilterList turns that into an
        // empty list.
        entry.put("historicalCourseList", null);
        if (entrepreneurSearhFilterList != null)
            entry.put("historicalCourseList", entrepreneurSearhFilterList);
        entry.put("lastUpdate", new Date());
        entry.put("isRefresh", false);
        historicalCourseList.put(key, entry);
    }

    /**
     * Gets entrepreneur search filter list.
     *
     * @param key the key
     * @return the entrepreneur search filter list
     */
    @SuppressWarnings("unchecked")
    public List<FilterModel> getEntrepreneurSearchFilterList(String key) {
        // Reading an unknown key has the side effect of adding a default entry for it.
        checkIfKeyExists(key);
        Object object = historicalCourseList.get(key).get("historicalCourseList");

        // The stored list object itself is returned, so changes the caller makes to it also change
        // the cache.
        if (object != null)
            return (List<FilterModel>) object;
        else
            return new ArrayList<FilterModel>();
    }

    /**
     * Gets last update.
     *
     * @param key the key
     * @return the last update
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // A key that was never set returns Date(0), the epoch.
        return (Date) historicalCourseList.get(key).get("lastUpdate");
    }

    /**
     * Sets last update.
     *
     * @param key the key
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        historicalCourseList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Sets last refresh.
     *
     * @param key       the key
     * @param isRefresh the is refresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        historicalCourseList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Gets last refresh.
     *
     * @param key the key
     * @return the last refresh
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // The value is unboxed, so after setLastRefresh(key, null) this throws
        // NullPointerException.
        return (Boolean) historicalCourseList.get(key).get("isRefresh");
    }

    /**
     * check if key exists. If it does not, it creates it.
     *
     * @param key to verify
     */
    private void checkIfKeyExists(String key) {
        if (!historicalCourseList.containsKey(key)) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("lastUpdate", new Date(0));
            entry.put("historicalCourseList", null);
            entry.put("isRefresh", false);
            historicalCourseList.put(key, entry);
        }
    }
}
