package com.melralor.unab.social.model;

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
 * Process-wide cache of social networks grouped by key. Each key maps to a record with "socialList",
 * "lastUpdate" and "isRefresh". The whole object is serialized to one private app file.
 */
public class SocialModel implements Serializable {

    private static final long serialVersionUID = -1187465092836451720L;
    private static String TAG = SocialModel.class.getSimpleName();
    private static String FILENAME = "SocialModel.fwd";

    private static volatile SocialModel sSocialModel;

    /**
     * Per-key records. Every getter first calls checkIfKeyExists, so a lookup always finds a
     * record.
     */
    private HashMap<String, HashMap<String, Object>> socialList = new HashMap<>();

    private SocialModel() {
        loadData();
    }

    public static SocialModel getInstance() {
        if (sSocialModel == null) {
            synchronized (SocialModel.class) {
                if (sSocialModel == null) {
                    sSocialModel = new SocialModel();
                }
            }
        }
        return sSocialModel;
    }

    /**
     * Reads the persisted model from FILENAME and takes over its socialList. On a first run the
     * file is absent. FileNotFoundException is an IOException, so it is only logged and the empty
     * map from the field initializer stays.
     */
    private void loadData() {
        // Get input stream to file
        try (FileInputStream fileInputStream = Constants.CONTEXT.openFileInput(FILENAME)) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // read it into the model
            sSocialModel = (SocialModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            this.socialList = sSocialModel.socialList;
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
                objectOutputStream.writeObject(sSocialModel);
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
     * opening throws, the catch runs before clear(), so the networks stay in memory.
     */
    public void removeModel() {
        try {
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            objectOutputStream.close();
            socialList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the whole record for key. A null list is stored as null, lastUpdate becomes now and
     * isRefresh resets to false.
     */
    public void setSocialList(String key, List<SocialVO> socialList) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("socialList", null);
        if (socialList != null) {
            map.put("socialList", socialList);
        }
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        this.socialList.put(key, map);
    }

    /**
     * Never returns null: a missing key or a stored null list gives a new empty list. Otherwise
     * the stored list itself is returned, so changes to it change the cache.
     */
    public List<SocialVO> getSocialList(String key) {
        checkIfKeyExists(key);
        List<SocialVO> sociallist = new ArrayList<>();

        if (this.socialList.get(key).get("socialList") != null) {
            sociallist = (List<SocialVO>) this.socialList.get(key).get("socialList");
        }

        return sociallist;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) socialList.get(key).get("lastUpdate");
    }

    /**
     * isRefresh must not be null, because getLastRefresh unboxes it.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        socialList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) socialList.get(key).get("isRefresh");
    }

    /**
     * Default record for an unknown key. lastUpdate is Date(0), the epoch, which is older than any
     * time set by setSocialList.
     */
    private void checkIfKeyExists(String key) {
        if (!socialList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("lastUpdate", new Date(0));
            map.put("socialList", null);
            map.put("isRefresh", false);
            socialList.put(key, map);
        }
    }
}
