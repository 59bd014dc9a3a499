package com.melralor.unab.jobportal.Model;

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
 * Singleton cache per key of a filter list, a job count, lastUpdate and isRefresh, saved to a
 * private file with Java serialization.
 */
public class JobPortalSearchModelNew implements Serializable {

    /**
     * Keep this value unchanged, or a stored file fails to load and the model starts empty.
     */
    private static final long serialVersionUID = 5637846967453230043L;
    private static String TAG = JobPortalSearchModelNew.class.getSimpleName();
    private static String FILENAME = "JobPortalSearchModelNew.fwd";

    private HashMap<String, HashMap<String, Object>> historicalCourseList = new HashMap<>();

    /**
     * Static, so it is not serialized. Only historicalCourseList is written.
     */
    private static JobPortalSearchModelNew sJobPortalSearchModelNew;

    /**
     * This is a singleton; it won't be instantiated from outside
     */
    private JobPortalSearchModelNew() {
        // Constants.CONTEXT must be set before the first getInstance call.
        loadData();
    }

    /**
     * @return the instance of this class
     */
    public static JobPortalSearchModelNew getInstance() {
        if (sJobPortalSearchModelNew == null) {
            synchronized (JobPortalSearchModelNew.class) {
                if (sJobPortalSearchModelNew == null) {
                    // loadData already set this field to the deserialized copy. This assignment
                    // replaces it with the new object, which shares the loaded map.
                    sJobPortalSearchModelNew = new JobPortalSearchModelNew();
                }
            }
        }
        return sJobPortalSearchModelNew;
    }

    /**
     * reads the data from a file and apply it to the model
     */
    private void loadData() {
        FileInputStream fileInputStream = null;

        try {

            // reads the data from the private file
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            sJobPortalSearchModelNew = (JobPortalSearchModelNew) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            historicalCourseList = sJobPortalSearchModelNew.historicalCourseList;

        } catch (IOException e) {
            // A missing file, as on first run, ends here with an empty map.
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

    /**
     * Serialize the model and store it in a file
     */
    public void persistData() {

        try {

            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {

                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // Stored lists and their items must be Serializable. A failed write is only
                // logged.
                objectOutputStream.writeObject(sJobPortalSearchModelNew);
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
        try {
            // MODE_PRIVATE truncates the file. If opening throws, the map is not cleared.
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.reset();
                objectOutputStream.close();
            } finally {
                fileOutputStream.close();
            }
            historicalCourseList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * @param key                   key to identify the list in the hashmap
     * @param jobPortalSearchVOList list of filters
     * @param count                 the count of the jobs
     */
    public void setJobSearchFilterList(String key, List<JobPortalSearchVO> jobPortalSearchVOList, String count) {
        // The entry is replaced whole. lastUpdate is set to now and isRefresh to false.
        HashMap<String, Object> hashtableAux = new HashMap<>();
        // Stored exactly as passed. A null count makes getJobCount return null.
        hashtableAux.put("count", count);
        hashtableAux.put("historicalCourseList", null);
        if (jobPortalSearchVOList != null) {
            hashtableAux.put("historicalCourseList", jobPortalSearchVOList);
        }
        hashtableAux.put("lastUpdate", new Date());
        hashtableAux.put("isRefresh", false);
        historicalCourseList.put(key, hashtableAux);
    }

    /**
     * @param key key to identify the list in the hashmap
     * @return the count of the jobs
     */
    public String getJobCount(String key) {
        checkIfKeyExists(key);
        // count must be stored as a String, or this cast throws ClassCastException.
        return (String) historicalCourseList.get(key).get("count");
    }

    /**
     * @param key key to identify the list in the hashmap
     * @return list of filters
     */
    @SuppressWarnings("unchecked")
    public List<JobPortalSearchVO> getJobSearchFilterList(String key) {
        // Unknown keys get a default entry, so reads add keys that persistData will save.
        checkIfKeyExists(key);
        List<JobPortalSearchVO> jobPortalSearchVOList = (List<JobPortalSearchVO>) historicalCourseList.get(key).get("historicalCourseList");
        if (jobPortalSearchVOList != null) {
            return jobPortalSearchVOList;
        }
        // The empty list is not stored, so adding to it does not reach the cache.
        return new ArrayList<>();
    }

    /**
     * @param key key to identify the list in the hashmap
     * @return the date of the last update
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) historicalCourseList.get(key).get("lastUpdate");
    }

    /**
     * @param key key to identify the list in the hashmap
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        historicalCourseList.get(key).put("lastUpdate", new Date());
    }

    /**
     * @param key       key to identify the list in the hashmap
     * @param isRefresh : true if you have done refresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        historicalCourseList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * @param key key to identify the list in the hashmap
     * @return true if you have done refresh else false
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Throws NullPointerException if setLastRefresh stored null.
        return (Boolean) historicalCourseList.get(key).get("isRefresh");
    }

    /**
     * @param key key to identify the list in the hashmap
     */
    private void checkIfKeyExists(String key) {

        if (!historicalCourseList.containsKey(key)) {
            HashMap<String, Object> hashtableAux = new HashMap<>();
            // Epoch date, earlier than any real update, so a new key reads as never updated.
            hashtableAux.put("lastUpdate", new Date(0));
            hashtableAux.put("historicalCourseList", null);
            // The default count is the string "0", so getJobCount never returns null for an
            // unknown key.
            hashtableAux.put("count", "0");
            hashtableAux.put("isRefresh", false);
            historicalCourseList.put(key, hashtableAux);
        }
    }

}
