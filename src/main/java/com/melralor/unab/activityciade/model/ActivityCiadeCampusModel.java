/*
 * Keeps campus lists per key in memory and saves them to one app-private file with Java
 * serialization, in the same shape as the attendance model. Each key has an entry with the list, a
 * lastUpdate date and an isRefresh flag, and checkIfKeyExists adds a default entry so getters work
 * on keys not seen before. The single instance from getInstance loads the saved map in its
 * constructor and callers change it through the setters. persistData must be called to write it
 * back; removeModel empties file and map.
 */
package com.melralor.unab.activityciade.model;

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

public class ActivityCiadeCampusModel implements Serializable{

    /**
     * Kept fixed so files written by persistData stay readable; a different value makes loadData
     * fail and start with an empty map.
     */
    private static final long serialVersionUID = 4826490001221923991L;
    private static String TAG = ActivityCiadeCampusModel.class.getSimpleName();
    private static String FILENAME = "ActivityCiadeCampusModel.fwd";

    private static ActivityCiadeCampusModel sActivityCiadeCampusModel;

    private HashMap<String, HashMap<String, Object>> activityCiadeCampusList;


    private ActivityCiadeCampusModel() {
        this.activityCiadeCampusList = new HashMap<>();
        loadData();
    }

    public static ActivityCiadeCampusModel getInstance() {
        if (sActivityCiadeCampusModel == null) {
            synchronized (ActivityCiadeCampusModel.class) {
                if (sActivityCiadeCampusModel == null) {
                    // The constructor's loadData may first set this field to the deserialized
                    // copy; this assignment then replaces it with the new instance, which holds
                    // the loaded map.
                    sActivityCiadeCampusModel = new ActivityCiadeCampusModel();
                }
            }
        }
        return sActivityCiadeCampusModel;
    }

    private void loadData() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream;
        try {
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            objectInputStream = new ObjectInputStream(fileInputStream);
            sActivityCiadeCampusModel = (ActivityCiadeCampusModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            // Only the deserialized map is kept; any read or class error, such as a missing file
            // on first launch, leaves it empty.
            activityCiadeCampusList = sActivityCiadeCampusModel.activityCiadeCampusList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            // Closes again after the close in the try, which also covers exceptions thrown before
            // that close; close errors here are ignored without logging.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Serializes the whole instance over the old file; failures are only logged, so callers cannot
     * tell a write failed.
     */
    public void persistData() {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(sActivityCiadeCampusModel);
                objectOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Truncates the file to a bare stream header so the next load reads no object and starts
     * empty. The map is cleared only after close succeeds; an exception before that leaves it
     * intact.
     */
    public void removeModel() {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            objectOutputStream.close();
            activityCiadeCampusList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Replaces the key's entry; lastUpdate becomes now and isRefresh false whether or not the list
     * is null.
     */
    public void setActivityCiadeCampusList(String key, List<ActivityCiadeCampusVO> activityCiadeCampusVOList) {
        HashMap<String, Object> temp = new HashMap<>();
        temp.put("activityCiadeCampusList", null);
        if(activityCiadeCampusVOList != null) temp.put("activityCiadeCampusList", activityCiadeCampusVOList);
        temp.put("lastUpdate", new Date());
        //SI VIENE TRUE SI FUE UN REFRESH DESDE EL SERVICIO SI ES FALSE ESTO ESTA EN LA MEMORIA DEL CELULAR
        temp.put("isRefresh", false);
        this.activityCiadeCampusList.put(key, temp);
    }

    /**
     * A null list returns a new ArrayList that is not stored, so writes to it are lost.
     */
    public List<ActivityCiadeCampusVO> getActivityCiadeCampusList(String key) {
        checkIfKeyExists(key);
        List<ActivityCiadeCampusVO> list = (List<ActivityCiadeCampusVO>) activityCiadeCampusList.get(key).get("activityCiadeCampusList");
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Date(0) until setActivityCiadeCampusList or setLastUpdate has run for key.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) activityCiadeCampusList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key){
        checkIfKeyExists(key);
        activityCiadeCampusList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh){
        checkIfKeyExists(key);
        activityCiadeCampusList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Unboxing throws NullPointerException if setLastRefresh stored null.
     */
    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        return (boolean) activityCiadeCampusList.get(key).get("isRefresh");
    }

    /**
     * Default entry used by every getter and setter; HashMap allows null, so a null key has its
     * own entry.
     */
    private void checkIfKeyExists(String key) {
        if (!activityCiadeCampusList.containsKey(key)) {
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("lastUpdate", new Date(0));
            temp.put("activityCiadeCampusList", null);
            temp.put("isRefresh", false);
            this.activityCiadeCampusList.put(key, temp);
        }
    }
}
