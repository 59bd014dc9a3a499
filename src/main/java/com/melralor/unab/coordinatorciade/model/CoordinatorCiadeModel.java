/*
 * Caches, per key, a list of CIADE coordinators, the time it was stored and a refresh flag, in one
 * instance per process. The constructor fills the map from the app-private file through loadData.
 * After that, getters and setters work in memory, persistData writes the whole instance back, and
 * removeModel empties both the file and the map. Any getter called with an unknown key first
 * stores a default record through checkIfKeyExists.
 */
package com.melralor.unab.coordinatorciade.model;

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
 * Process-wide cache of CIADE coordinator lists, saved as one serialized object in an app-private
 * file. Each key maps to "coordinatorCiadeList" (a list or null), "lastUpdate" (a Date) and
 * "isRefresh" (a Boolean).
 */
public class CoordinatorCiadeModel implements Serializable{

    private static final long serialVersionUID = -7290163380565482219L;
    private static String TAG = CoordinatorCiadeModel.class.getSimpleName();
    private static String FILENAME = "CoordinatorCiadeModel.fwd";

    /**
     * Volatile, so a thread that passes the first null test in getInstance sees a fully built
     * instance.
     */
    private static volatile CoordinatorCiadeModel sCoordinatorCiadeModel;

    private HashMap<String, HashMap<String, Object>> coordinatorCiadeList;


    private CoordinatorCiadeModel() {
        // Set before loadData so the map is empty, not null, on a first run. On that run
        // openFileInput throws FileNotFoundException, and the catch only logs it.
        this.coordinatorCiadeList = new HashMap<>();
        loadData();
    }

    public static CoordinatorCiadeModel getInstance() {
        if (sCoordinatorCiadeModel == null) {
            synchronized (CoordinatorCiadeModel.class) {
                if (sCoordinatorCiadeModel == null) {
                    sCoordinatorCiadeModel = new CoordinatorCiadeModel();
                }
            }
        }
        return sCoordinatorCiadeModel;
    }

    private void loadData() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream;
        try {
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // Deserializing does not run the private constructor, so loadData does not recurse.
            // getInstance reassigns this static reference to the new instance once the constructor
            // returns.
            sCoordinatorCiadeModel = (CoordinatorCiadeModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            coordinatorCiadeList = sCoordinatorCiadeModel.coordinatorCiadeList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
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
        FileOutputStream fileOutputStream;
        ObjectOutputStream objectOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // MODE_PRIVATE has already truncated the file, so this write replaces the saved
                // cache. A non-serializable element fails with NotSerializableException, which the
                // IOException catch below logs.
                objectOutputStream.writeObject(sCoordinatorCiadeModel);
                objectOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        FileOutputStream fileOutputStream;
        ObjectOutputStream objectOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            // Here the stream is closed before clear runs, so a failing close leaves the
            // coordinators in memory even though the file was already truncated.
            objectOutputStream.close();
            coordinatorCiadeList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setCoordinatorCiadeList(String key, List<CoordinatorCiadeVO> coordinatorCiadeVOList) {
        HashMap<String, Object> temp = new HashMap<>();
        temp.put("coordinatorCiadeList", null);
        // The key is always present, with null meaning no list.
        if(coordinatorCiadeVOList != null) temp.put("coordinatorCiadeList", coordinatorCiadeVOList);
        temp.put("lastUpdate", new Date());
        temp.put("isRefresh", false);
        this.coordinatorCiadeList.put(key, temp);
    }

    public List<CoordinatorCiadeVO> getCoordinatorCiadeList(String key) {
        checkIfKeyExists(key);
        // Returns the cached list itself, not a copy. The empty list returned for null is new each
        // time and is never stored.
        List<CoordinatorCiadeVO> list = (List<CoordinatorCiadeVO>) coordinatorCiadeList.get(key).get("coordinatorCiadeList");
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) coordinatorCiadeList.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh){
        checkIfKeyExists(key);
        coordinatorCiadeList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        // A null stored through setLastRefresh makes this unboxing throw NullPointerException.
        return (boolean) coordinatorCiadeList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!coordinatorCiadeList.containsKey(key)) {
            HashMap<String, Object> temp = new HashMap<>();
            // The epoch is earlier than any time stamped by setCoordinatorCiadeList, so an unknown
            // key reads as having the oldest possible update.
            temp.put("lastUpdate", new Date(0));
            temp.put("coordinatorCiadeList", null);
            temp.put("isRefresh", false);
            this.coordinatorCiadeList.put(key, temp);
        }
    }
}
