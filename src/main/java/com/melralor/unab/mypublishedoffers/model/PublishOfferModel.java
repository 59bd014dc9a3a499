/*
 * Process-wide cache of published offers and filter lists, keyed by a string, that survives
 * restarts by Java-serializing itself to a private app file. Each key maps to an inner map holding
 * the offers under publishedList, a lastUpdate Date and an isRefresh flag; filter keys hold
 * publishOfferList. Getters create default entries on first access, so an unknown key reads as an
 * empty list, an epoch lastUpdate and false. getInstance loads the file on first use, changes
 * reach disk only through persistData, and Constants.CONTEXT must be non-null before either runs.
 */
package com.melralor.unab.mypublishedoffers.model;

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

/**
 *Model class
 */

public class PublishOfferModel implements Serializable {


    /**
     * A fixed id lets files written earlier still deserialize after recompiles, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 5637846967453230043L;

    private static String TAG = PublishOfferModel.class.getSimpleName();
    /**
     * Static fields are not serialized, so the saved state is just the two maps.
     */
    private static PublishOfferModel entreprenuerSearchModel;
    private HashMap<String, HashMap<String, Object>> publishedList = new HashMap<>();
    private HashMap<String, HashMap<String, Object>> publishedFilter = new HashMap<>();
    /**
     * Each setter replaces or creates inner maps in memory only; nothing is written here.
     */
    private static String FILENAME = "PublishedOfferModel.fwd";


    /**
     * If loading fails, the field initializers leave both maps empty.
     */
    private PublishOfferModel() {
        loadData();
    }

    public static PublishOfferModel getInstance() {
        if (entreprenuerSearchModel == null) {
            synchronized (PublishOfferModel.class) {
                if (entreprenuerSearchModel == null) {
                    // This assignment runs after the constructor, replacing the reference loadData
                    // set to the deserialized copy, so the static ends up as this new object
                    // holding the copy's maps.
                    entreprenuerSearchModel = new PublishOfferModel();
                }
            }
        }
        return entreprenuerSearchModel;
    }

    private void loadData() {

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // readObject builds a separate instance; its maps are copied into this one two lines
            // below.
            entreprenuerSearchModel = (PublishOfferModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            publishedList = entreprenuerSearchModel.publishedList;
            publishedFilter = entreprenuerSearchModel.publishedFilter;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void persistData() {

        try {

            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                // Writes the static singleton; any non-Serializable value inside the maps makes
                // this throw, and the exception is caught and logged below.
                out.writeObject(entreprenuerSearchModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "Error while writing the file ");
            e1.printStackTrace();
        }
    }

    public void removeModel() {
        try {

            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                // Only a stream header is written, so a later load reads no object, hits
                // EOFException and starts with empty maps.
                out.reset();
                out.close();
            } finally {
                fos.close();
            }
            publishedList.clear();
            publishedFilter.clear();

        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }

    }

    /**
     * Replaces the whole entry, stamping lastUpdate with the current time and resetting isRefresh
     * to false; a null list is stored as null and later read back as an empty list.
     */
    public void setPublishedOffer(String key, List<PublishedOfferVO> publishedOffer) {
        HashMap<String, Object> object = new HashMap<>();
        object.put("publishedList", null);
        if (publishedOffer != null) {
            object.put("publishedList", publishedOffer);
        }
        object.put("lastUpdate", new Date());
        object.put("isRefresh", false);
        publishedList.put(key, object);
    }

    public List<PublishedOfferVO> getPublishedOffer(String key) {
        checkIfKeyExists(key);

        // Unchecked cast; the stored list itself is returned, so a caller's changes to it alter
        // the cache.
        List<PublishedOfferVO> publishedOfferList = (List<PublishedOfferVO>) publishedList.get(key).get("publishedList");

        if (publishedOfferList != null) {
            return publishedOfferList;
        }

        // This empty list is not stored, so changes to it are not kept.
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // Returns Date(0) for a key that has never been set.
        return (Date) publishedList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {

        checkIfKeyExists(key);
        publishedList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean value) {
        checkIfKeyExists(key);
        publishedList.get(key).put("isRefresh", value);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxing throws NullPointerException if setLastRefresh stored null.
        return (Boolean) publishedList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!publishedList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            // The Date(0) placeholder is what callers compare against to detect a key that was
            // never updated.
            map.put("lastUpdate", new Date(0));
            map.put("publishedList", null);
            map.put("isRefresh", false);
            publishedList.put(key, map);
        }
    }

    private void checkIfFilterKeyExists(String key) {
        if (!publishedFilter.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("publishOfferList", null);
            publishedFilter.put(key, map);
        }
    }


    /**
     * Works like setPublishedOffer but keeps no timestamp or refresh flag; a null list reads back
     * as an empty list.
     */
    public void setEntrepreneurFilterList(String key, List<PublishFilterOfferVO> publishFilter) {
        HashMap<String, Object> object = new HashMap<>();
        object.put("publishOfferList", null);
        if (publishFilter != null) {
            object.put("publishOfferList", publishFilter);
        }
        publishedFilter.put(key, object);
    }

    public List<PublishFilterOfferVO> getEntrepreneurFilterList(String key) {

        checkIfFilterKeyExists(key);

        List<PublishFilterOfferVO> publishFilter = (List<PublishFilterOfferVO>) publishedFilter.get(key).get("publishOfferList");

        if (publishFilter != null) {
            return publishFilter;
        }
        return new ArrayList<>();
    }
}
