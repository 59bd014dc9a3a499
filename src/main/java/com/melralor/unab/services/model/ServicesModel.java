package com.melralor.unab.services.model;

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

/**
 * Process-wide cache of service lists grouped by key. Each key maps to a record with
 * "servicesList", "lastUpdate" and "isRefresh". The whole object is serialized to one private app file.
 */
public class ServicesModel implements Serializable {

    private static final long serialVersionUID = 5290384716502938471L;
    private static String TAG = ServicesModel.class.getSimpleName();
    private static String FILENAME = "ServicesModel.fwd";

    private static volatile ServicesModel sServicesModel;

    /**
     * Per-key records. Every getter first calls checkIfKeyExists, so a lookup always finds a
     * record.
     */
    private HashMap<String, HashMap<String, Object>> servicesList = new HashMap<>();

    private ServicesModel() {
        loadData();
    }

    public static ServicesModel getInstance() {
        if (sServicesModel == null) {
            synchronized (ServicesModel.class) {
                if (sServicesModel == null) {
                    sServicesModel = new ServicesModel();
                }
            }
        }
        return sServicesModel;
    }

    /**
     * Reads the persisted model from FILENAME and takes over its servicesList. On a first run the
     * file is absent. FileNotFoundException is an IOException, so it is only logged and the empty
     * map from the field initializer stays.
     */
    private void loadData() {
        // Get input stream to file
        try (FileInputStream fileInputStream = Constants.CONTEXT.openFileInput(FILENAME)) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // read it into the model
            sServicesModel = (ServicesModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            this.servicesList = sServicesModel.servicesList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }

    }

    /**
     * Serializes the singleton to FILENAME with MODE_PRIVATE, replacing earlier content. Failures
     * are only logged.
     */
    public void persistData() {
        // open stream to file
        try (FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            try {
                // write our model into this stream
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(sServicesModel);
                objectOutputStream.close();
            } catch (IOException ex) {
                Log.e(TAG, "Error while writing the file ");
                ex.printStackTrace();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Opening with MODE_PRIVATE truncates the stored file before the in-memory map is cleared. If
     * opening throws, the catch runs before clear(), so the items stay in memory.
     */
    public void removeModel() {
        try {
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            objectOutputStream.close();
            servicesList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the whole record for key. A null list is stored as null, lastUpdate becomes now and
     * isRefresh resets to false.
     */
    public void setServicesList(String key, List<ServicesVO> servicesList) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("servicesList", null);
        if (servicesList != null) {
            map.put("servicesList", servicesList);
        }
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        this.servicesList.put(key, map);
    }

    /**
     * Never returns null: a missing key or a stored null list gives a new empty list. Otherwise
     * the stored list itself is returned, so changes to it change the cache.
     */
    public List<ServicesVO> getServicesList(String key) {
        checkIfKeyExists(key);
        List<ServicesVO> serviceslist = new ArrayList<>();

        if (this.servicesList.get(key).get("servicesList") != null) {
            serviceslist = (List<ServicesVO>) this.servicesList.get(key).get("servicesList");
        }

        return serviceslist;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) servicesList.get(key).get("lastUpdate");
    }

    /**
     * isRefresh must not be null, because getLastRefresh unboxes it.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        servicesList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) servicesList.get(key).get("isRefresh");
    }

    /**
     * Default record for an unknown key. lastUpdate is Date(0), the epoch, which is older than any
     * time set by setServicesList.
     */
    private void checkIfKeyExists(String key) {
        if (!servicesList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("lastUpdate", new Date(0));
            map.put("servicesList", null);
            map.put("isRefresh", false);
            servicesList.put(key, map);
        }
    }
}
