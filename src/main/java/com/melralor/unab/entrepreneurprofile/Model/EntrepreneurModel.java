/*
 * Keeps one instance per process, created lazily by getInstance, that maps a key chosen by the
 * caller to a small wrapper map holding a list of EntrepreneurVO entries. Creating the instance
 * reads back the last saved instance from the app's private file, so lists saved in an earlier run
 * come back. Changes made through setEntrepreneurFilterList stay in memory until persistData
 * writes the whole instance to the file. Every file access goes through Constants.CONTEXT, so it
 * must be set before the first getInstance call.
 */
package com.melralor.unab.entrepreneurprofile.Model;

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
import java.util.HashMap;
import java.util.List;

/**
 * Singleton cache of the profile screen's filter lists (cities, industries, job types) per key,
 * stored to a private app file. Each entry is a map holding "entrepreneurFilterList".
 */
public class EntrepreneurModel implements Serializable {

    private static final long serialVersionUID = 2916457083517749203L;
    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to an instance that is only partly built.
     */
    private static volatile EntrepreneurModel entrepreneurModel = null;
    private static String TAG = EntrepreneurModel.class.getSimpleName();
    private static String FILENAME = "EntrepreneurModel.fwd";
    private HashMap<String, HashMap<String, Object>> entrepreneurFilterList;

    private EntrepreneurModel() {
        // The map is filled before loadData runs, so the instance still has an empty map when
        // there is no file or the file cannot be read.
        this.entrepreneurFilterList = new HashMap<>();
        loadData();
    }

    public static EntrepreneurModel getInstance() {
        if (entrepreneurModel == null) {
            synchronized (EntrepreneurModel.class) {
                if (entrepreneurModel == null) {
                    entrepreneurModel = new EntrepreneurModel();
                }
            }
        }
        return entrepreneurModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // getInstance then replaces the static with the new object, so the saved map is
                // copied across.
                entrepreneurModel = (EntrepreneurModel) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
            // Takes the map of the object just read, so this instance and the deserialized one
            // share one map. Deserializing does not run the private constructor, so reading the
            // file never recurses into loadData.
            entrepreneurFilterList = entrepreneurModel.entrepreneurFilterList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            // MODE_PRIVATE replaces any earlier file, so each call overwrites the saved state with
            // the whole current map.
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fOut);
                out.writeObject(entrepreneurModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole list stored under key; a null list is kept as null.
     */
    public void removeModel() {
        Constants.CONTEXT.deleteFile(FILENAME);
        entrepreneurFilterList.clear();
    }

    public void setEntrepreneurFilterList(String key, List<EntrepreneurVO> filterList) {
        HashMap<String, Object> hm = new HashMap<>();
        // A null list still creates an entry for the key, with a null value that
        // getEntrepreneurFilterList turns into a new empty list.
        hm.put("entrepreneurFilterList", null);
        if (filterList != null) {
            hm.put("entrepreneurFilterList", filterList);
        }
        entrepreneurFilterList.put(key, hm);
    }

    /**
     * Never returns null; a key never stored gives a new empty list.
     */
    public List<EntrepreneurVO> getEntrepreneurFilterList(String key) {
        if (entrepreneurFilterList.containsKey(key)) {
            // Unchecked cast of whatever the wrapper holds. The stored list itself is returned, so
            // edits the caller makes to it change the cache.
            List<EntrepreneurVO> list = (List<EntrepreneurVO>) entrepreneurFilterList.get(key).get("entrepreneurFilterList");
            if (list != null) {
                return list;
            }
        }
        // The new list is not stored. For example, an unknown key returns an empty list, and
        // adding to that list leaves the cache unchanged.
        return new ArrayList<>();
    }
}
