/*
 * Keeps attendance lists per key in memory and saves them to one app-private file with Java
 * serialization. Each key maps to an entry holding the list, a lastUpdate date and an isRefresh
 * flag, and checkIfKeyExists creates a default entry so every getter works on keys not seen
 * before. getInstance builds one shared instance whose constructor loads the saved map. Callers
 * change the map through the setters and must call persistData to write it; removeModel empties
 * both file and map.
 */
package com.melralor.unab.activityciade.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

import java.io.Closeable;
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

public class ActivityCiadeAttendanceModel implements Serializable{

    /**
     * Kept fixed so files written by persistData stay readable; a different value makes loadData
     * fail and start with an empty map.
     */
    private static final long serialVersionUID = -600751002045194484L;
    private static String TAG = ActivityCiadeAttendanceModel.class.getSimpleName();
    private static String FILENAME = "ActivityCiadeAttendanceModel.fwd";

    private static ActivityCiadeAttendanceModel sActivityCiadeAttendanceModel;

    private HashMap<String, HashMap<String, Object>> activityCiadeAttendanceList;


    private ActivityCiadeAttendanceModel() {
        this.activityCiadeAttendanceList = new HashMap<>();
        // Runs during construction, before getInstance stores the new object in the static field.
        loadData();
    }

    public static ActivityCiadeAttendanceModel getInstance() {
        if (sActivityCiadeAttendanceModel == null) {
            synchronized (ActivityCiadeAttendanceModel.class) {
                if (sActivityCiadeAttendanceModel == null)
                    sActivityCiadeAttendanceModel = new ActivityCiadeAttendanceModel();
            }
        }
        return sActivityCiadeAttendanceModel;
    }

    private void loadData() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream;
        try {
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // The static field briefly holds the deserialized copy; only its map is kept, and
            // getInstance then replaces the field with the instance under construction. Any read
            // or class error leaves the map empty, e.g. on first launch when the file does not
            // exist.
            sActivityCiadeAttendanceModel = (ActivityCiadeAttendanceModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            activityCiadeAttendanceList = sActivityCiadeAttendanceModel.activityCiadeAttendanceList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
        }
    }

    /**
     * Writes the whole singleton, its map of entries and their lists, over the previous file
     * contents; errors are logged and not rethrown, so callers cannot tell a write failed.
     */
    public void persistData() {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(sActivityCiadeAttendanceModel);
                objectOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Opening with MODE_PRIVATE truncates the file and only the stream header is written, so the
     * next loadData reads no object, gets EOFException and starts empty. The in-memory map is
     * cleared here as well.
     */
    public void removeModel() {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            activityCiadeAttendanceList.clear();
            objectOutputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Null-safe close used by the finally blocks; a close error is logged, not thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while closing the file ");
        }
    }

    /**
     * Replaces any existing entry for key: a null list is stored as null, lastUpdate becomes now
     * and isRefresh false.
     */
    public void setActivityCiadeAttendanceList(String key, List<ActivityCiadeAttendanceVO> activityCiadeAttendanceVOList) {
        HashMap<String, Object> temp = new HashMap<>();
        temp.put("activityCiadeAttendanceList", null);
        if(activityCiadeAttendanceVOList != null) temp.put("activityCiadeAttendanceList", activityCiadeAttendanceVOList);
        temp.put("lastUpdate", new Date());
        //SI VIENE TRUE SI FUE UN REFRESH DESDE EL SERVICIO SI ES FALSE ESTO ESTA EN LA MEMORIA DEL CELULAR
        temp.put("isRefresh", false);
        this.activityCiadeAttendanceList.put(key, temp);
    }

    /**
     * A missing list yields a fresh empty ArrayList that is not stored, so adding to it changes
     * nothing in the model.
     */
    public List<ActivityCiadeAttendanceVO> getActivityCiadeAttendanceList(String key) {
        checkIfKeyExists(key);
        List<ActivityCiadeAttendanceVO> list = (List<ActivityCiadeAttendanceVO>) activityCiadeAttendanceList.get(key).get("activityCiadeAttendanceList");
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Counts items whose attended flag is set, e.g. true, false, true gives 2; an unknown key
     * gives 0.
     */
    public int getAttendanceCount(String key) {

        int i = 0;

        List<ActivityCiadeAttendanceVO> list = getActivityCiadeAttendanceList(key);

        for (ActivityCiadeAttendanceVO item : list){
            if(item.isAttended()){
                i = i + 1;
            }
        }

        return i;
    }

    /**
     * Returns Date(0) until setActivityCiadeAttendanceList or setLastUpdate has run for key.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) activityCiadeAttendanceList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key){
        checkIfKeyExists(key);
        activityCiadeAttendanceList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh){
        checkIfKeyExists(key);
        activityCiadeAttendanceList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Unboxes the stored Boolean; if setLastRefresh was given null, this throws
     * NullPointerException.
     */
    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        return (boolean) activityCiadeAttendanceList.get(key).get("isRefresh");
    }

    /**
     * Default entry: Date(0) for lastUpdate, a null list and isRefresh false. HashMap accepts a
     * null key, so null gets its own entry.
     */
    private void checkIfKeyExists(String key) {
        if (!activityCiadeAttendanceList.containsKey(key)) {
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("lastUpdate", new Date(0));
            temp.put("activityCiadeAttendanceList", null);
            temp.put("isRefresh", false);
            this.activityCiadeAttendanceList.put(key, temp);
        }
    }
}
