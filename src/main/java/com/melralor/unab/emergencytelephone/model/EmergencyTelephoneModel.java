/*
 * Keeps named lists of emergency telephone entries in memory and saves the whole object to a file
 * in the app's private storage so the lists survive restarts. Callers get the one shared instance
 * through getInstance, whose first call reads the saved file back in. Each list is stored under
 * its name as a small map with three keys: "list", "lastUpdate" and "isRefresh". The getters first
 * make sure an entry exists, creating a default one if needed. Changes stay in memory until
 * persistData writes the shared instance out again.
 */
package com.melralor.unab.emergencytelephone.model;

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

public class EmergencyTelephoneModel implements Serializable {

    /**
     * The saved file can only be read back while this value stays the same; if it changes,
     * readObject throws InvalidClassException, the IOException handler catches it, and the model
     * starts empty.
     */
    private static final long serialVersionUID = -4047227889881088072L;

    private static String TAG = EmergencyTelephoneModel.class.getSimpleName();

    /**
     * Plain file name resolved by openFileInput/openFileOutput inside the app's private files
     * directory.
     */
    private static String FILENAME = "EmergencyTelephoneModel.fwd";

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance
     * published by another thread.
     */
    private static volatile EmergencyTelephoneModel sEmergencyTelephoneModel;


    /**
     * Outer key is the list name; the inner map holds "list" (List of EmergencyTelephoneVO or
     * null), "lastUpdate" (Date) and "isRefresh" (Boolean).
     */
    private HashMap<String, HashMap<String, Object>> emergencyTelephoneList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Runs only from getInstance, so loading from disk happens once per process.
     */
    private EmergencyTelephoneModel() {
        loadData();
    }

    public static EmergencyTelephoneModel getInstance() {

        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the first check from each building one.
        if (sEmergencyTelephoneModel == null) {
            synchronized (EmergencyTelephoneModel.class) {
                if (sEmergencyTelephoneModel == null) {
                    sEmergencyTelephoneModel = new EmergencyTelephoneModel();
                }
            }
        }

        return sEmergencyTelephoneModel;
    }

    private void loadData() {
        FileInputStream fileIn = null;
        try {
            // Constants.CONTEXT must already be set before the first getInstance call; if the file
            // is missing, the FileNotFoundException is caught as an IOException and the map stays
            // empty.
            fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            sEmergencyTelephoneModel = (EmergencyTelephoneModel) in.readObject();
            in.close();

            fileIn.close();

            // Takes over the saved map, so this new object exposes the previously persisted lists.
            emergencyTelephoneList = sEmergencyTelephoneModel.emergencyTelephoneList;

        } catch (IOException i) {
            Log.e(TAG, "Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG, "Error while deserializing");
            c.printStackTrace();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        }
    }

    /**
     * Serializes the shared instance, including its whole map, replacing the previous file
     * contents.
     */
    public void persistData() {


        try {
            // MODE_PRIVATE truncates any existing file, so each save is a full rewrite.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(sEmergencyTelephoneModel);
                oos.close();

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
     * Truncates the saved file so it holds no serialized model, then empties the in-memory map;
     * any failure is only logged.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            oos.close();
            emergencyTelephoneList.clear();

        } catch (Exception ex) {

            Log.e(TAG, "Error trying delete file ");

        }

    }

    /**
     * Replaces any existing entry for the name, stamps it with the current time and resets its
     * refresh flag to false.
     */
    public void setTeleList(String name, List<EmergencyTelephoneVO> teleList) {
        HashMap<String, Object> modelMap = new HashMap<>();
        modelMap.put("list", teleList);
        modelMap.put("lastUpdate", new Date());
        modelMap.put("isRefresh", false);

        emergencyTelephoneList.put(name, modelMap);
    }


    public List<EmergencyTelephoneVO> getTeleList(String listName) {
        // After this call the entry exists, so the get below cannot return null for the outer map.
        checkIfKeyExists(listName);
        List<EmergencyTelephoneVO> list = (List<EmergencyTelephoneVO>) emergencyTelephoneList.get(listName).get("list");
        // A default entry holds a null list, so an unknown name yields an empty list rather than
        // null.
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }


    public Date getLastUpdate(String listName) {

        checkIfKeyExists(listName);
        // A name never set returns new Date(0), the epoch, so comparing it with the current time
        // makes it look older than any real update.
        return (Date) emergencyTelephoneList.get(listName).get("lastUpdate");
    }

    public void setLastUpdate(String listName) {
        checkIfKeyExists(listName);
        emergencyTelephoneList.get(listName).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String listName, Boolean refresh) {
        emergencyTelephoneList.get(listName).put("isRefresh", refresh);
    }

    public boolean getLastRefresh(String listName) {
        checkIfKeyExists(listName);
        // The cast unboxes the stored Boolean; default entries store false.
        return (Boolean) emergencyTelephoneList.get(listName).get("isRefresh");
    }

    /**
     * Lazily creates a placeholder entry with epoch date, null list and refresh flag false, so
     * later lookups always find the inner map.
     */
    private void checkIfKeyExists(String listName) {
        if (!emergencyTelephoneList.containsKey(listName)) {
            HashMap<String, Object> newEmergencyMap = new HashMap<>();
            newEmergencyMap.put("lastUpdate", new Date(0));
            newEmergencyMap.put("list", null);
            newEmergencyMap.put("isRefresh", false);

            emergencyTelephoneList.put(listName, newEmergencyMap);
        }
    }
}
