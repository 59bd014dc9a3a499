package com.melralor.unab.agenda.model;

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
 * Process-wide cache of agenda news grouped by key. Each key maps to a record with "newsList",
 * "lastUpdate" and "isRefresh". The whole object is serialized to one private app file.
 */
public class AgendaNewsModel implements Serializable {

    private static final long serialVersionUID = 7716093548274961203L;
    private static String TAG = AgendaNewsModel.class.getSimpleName();
    private static String FILENAME = "AgendaNewsModel.fwd";

    private static volatile AgendaNewsModel sNewsModel;

    /**
     * Per-key records. Every getter first calls checkIfKeyExists, so a lookup always finds a
     * record.
     */
    private HashMap<String, HashMap<String, Object>> newsList = new HashMap<>();

    private AgendaNewsModel() {
        loadData();
    }

    public static AgendaNewsModel getInstance() {
        if (sNewsModel == null) {
            synchronized (AgendaNewsModel.class) {
                if (sNewsModel == null) {
                    sNewsModel = new AgendaNewsModel();
                }
            }
        }
        return sNewsModel;
    }

    /**
     * Reads the persisted model from FILENAME and takes over its newsList. On a first run the
     * file is absent. FileNotFoundException is an IOException, so it is only logged and the empty
     * map from the field initializer stays.
     */
    private void loadData() {
        // Get input stream to file
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // read it into the model
            AgendaNewsModel loadedModel = (AgendaNewsModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            this.newsList = loadedModel.newsList;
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
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Serializes the singleton to FILENAME with MODE_PRIVATE, replacing earlier content. Failures
     * are only logged.
     */
    public void persistData() {
        // open stream to file
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                // write our model into this stream
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(sNewsModel);
                objectOutputStream.close();
            } catch (IOException ex) {
                Log.e(TAG, "Error while writing the file ");
                ex.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Opening with MODE_PRIVATE truncates the stored file before the in-memory map is cleared. If
     * opening throws, the catch runs before clear(), so the news stay in memory.
     */
    public void removeModel() {
        try {
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            newsList.clear();
            objectOutputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the whole record for key. A null list is stored as null, lastUpdate becomes now and
     * isRefresh resets to false.
     */
    public void setNewsList(String key, List<AgendaNewsVO> newsList) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("newsList", null);
        if (newsList != null) {
            map.put("newsList", newsList);
        }
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        this.newsList.put(key, map);
    }

    /**
     * Never returns null: a missing key or a stored null list gives a new empty list. Otherwise
     * the stored list itself is returned, so changes to it change the cache.
     */
    public List<AgendaNewsVO> getNewsList(String key) {
        checkIfKeyExists(key);
        List<AgendaNewsVO> newslist = new ArrayList<>();

        if (this.newsList.get(key).get("newsList") != null) {
            newslist = (List<AgendaNewsVO>) this.newsList.get(key).get("newsList");
        }

        return newslist;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) newsList.get(key).get("lastUpdate");
    }

    /**
     * isRefresh must not be null, because getLastRefresh unboxes it.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        newsList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) newsList.get(key).get("isRefresh");
    }

    /**
     * Default record for an unknown key. lastUpdate is Date(0), the epoch, which is older than any
     * time set by setNewsList.
     */
    private void checkIfKeyExists(String key) {
        if (!newsList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("lastUpdate", new Date(0));
            map.put("newsList", null);
            map.put("isRefresh", false);
            newsList.put(key, map);
        }
    }
}
