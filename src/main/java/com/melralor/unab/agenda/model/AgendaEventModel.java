/*
 * Keeps one in-memory cache of agenda event lists per string key and saves it across runs with
 * Java serialization to an app-private file. Each key maps to a small map holding an "eventList"
 * list, a "lastUpdate" date and an "isRefresh" flag. Every per-key accessor first calls
 * checkIfKeyExists, so reads never find a missing key. The first getInstance call loads the saved
 * data, callers must call persistData to write changes back, and removeModel empties both the file
 * and the cache. Constants.CONTEXT must be set before the first getInstance, because loading opens
 * the file through it.
 */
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

public class AgendaEventModel implements Serializable {

    private static final long serialVersionUID = -4019864409775976800L;
    private static String TAG = AgendaEventModel.class.getSimpleName();
    private static String FILENAME = "AgendaEventModel.fwd";

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile AgendaEventModel sEventModel;

    /**
     * Maps each key to its entry map; entries are created on demand and changed in place by the
     * setters below.
     */
    private HashMap<String, HashMap<String, Object>> eventList = new HashMap<>();

    private AgendaEventModel() {
        loadData();
    }

    public static AgendaEventModel getInstance() {
        if (sEventModel == null) {
            synchronized (AgendaEventModel.class) {
                if (sEventModel == null) {
                    sEventModel = new AgendaEventModel();
                }
            }
        }
        return sEventModel;
    }

    private void loadData() {
        // Get input stream to file
        FileInputStream fileInputStream = null;
        // On the first run the file does not exist, so openFileInput throws FileNotFoundException,
        // which is an IOException, and the cache starts empty. The same happens after removeModel,
        // because its header-only file makes readObject reach the end of the stream.
        try {
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // read it into the model
            sEventModel = (AgendaEventModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            // Java deserialization does not run this private constructor, so there is no
            // recursion. The loaded object stays in sEventModel only until getInstance replaces it
            // with the instance under construction, which keeps the loaded data through this
            // assignment.
            this.eventList = sEventModel.eventList;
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

    public void persistData() {
        // open stream to file
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                // write our model into this stream
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // Writes sEventModel rather than this; once getInstance has returned they are the
                // same object.
                objectOutputStream.writeObject(sEventModel);
                objectOutputStream.close();
            } catch (IOException ex) {
                Log.e(TAG, "Error while writing the file ");
                ex.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeModel() {
        try {
            // Opening with MODE_PRIVATE truncates the file and then only a stream header is
            // written, so the next load finds no object and starts empty. If anything fails, it is
            // logged and the in-memory map is left as it was.
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            objectOutputStream.close();
            eventList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the whole entry for the key: lastUpdate is set to now and isRefresh is reset to
     * false. A null list is stored as null, and getEventList turns that into an empty list.
     */
    public void setEventList(String key, List<AgendaEventVO> eventList) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("eventList", null);
        if (eventList != null) {
            map.put("eventList", eventList);
        }
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        this.eventList.put(key, map);
    }

    public List<AgendaEventVO> getEventList(String key) {
        checkIfKeyExists(key);
        List<AgendaEventVO> eventslist = new ArrayList<>();

        // Returns the stored list itself, so changes to it alter the cache; a new empty list is
        // returned only when none was stored.
        if (this.eventList.get(key).get("eventList") != null) {
            eventslist = (List<AgendaEventVO>) this.eventList.get(key).get("eventList");
        }

        return eventslist;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) eventList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        eventList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        eventList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) eventList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!eventList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            // Epoch time, so a key that was never set reports a lastUpdate earlier than any real
            // update.
            map.put("lastUpdate", new Date(0));
            map.put("eventList", null);
            map.put("isRefresh", false);
            eventList.put(key, map);
        }
    }
}
