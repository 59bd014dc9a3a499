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
 * Singleton cache of search filter lists per key, saved to a private file with Java serialization.
 */
public class JobPortalSearchModel implements Serializable {

    /**
     * Keep this value unchanged, or stored files fail to load and the model starts empty.
     */
    private static final long serialVersionUID = 5637846967453230043L;
    private static String TAG = JobPortalSearchModel.class.getSimpleName();
    private static String FILENAME = "JobPortalSearchModel.fwd";
    /**
     * Static, so it is not written to the file. Only jobPortalfilterList is saved.
     */
    private static JobPortalSearchModel jobPortalSearchModel;

    private HashMap<String, HashMap<String, Object>> jobPortalfilterList = new HashMap<>();

    /**
     * This is a singleton; it won't be instantiated from outside
     */
    private JobPortalSearchModel() {

        // Constants.CONTEXT must be set before the first getInstance call.
        loadData();
    }

    /**
     * @return the instance of this class
     */
    public static JobPortalSearchModel getInstance() {
        if (jobPortalSearchModel == null) {
            synchronized (JobPortalSearchModel.class) {
                if (jobPortalSearchModel == null) {
                    // loadData has already pointed this field at the deserialized copy. This
                    // assignment keeps the new object instead, and that object shares the loaded
                    // map.
                    jobPortalSearchModel = new JobPortalSearchModel();
                }
            }
        }
        return jobPortalSearchModel;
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
            jobPortalSearchModel = (JobPortalSearchModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            jobPortalfilterList = jobPortalSearchModel.jobPortalfilterList;

        } catch (IOException e) {
            // A missing file on first run ends here and leaves the map empty.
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
                // Every stored list and item must be Serializable. A failure is only logged.
                objectOutputStream.writeObject(jobPortalSearchModel);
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
            // MODE_PRIVATE truncates the file. The map is cleared only when opening succeeds.
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            fileOutputStream.close();
            jobPortalfilterList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * @param key key to identify the filter list in the hashmap
     * @return the date of the last update
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) jobPortalfilterList.get(key).get("lastUpdate");
    }

    /**
     * @param key key to identify the filter list in the hashmap
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        jobPortalfilterList.get(key).put("lastUpdate", new Date());
    }

    /**
     * @param key       key to identify the filter list in the hashmap
     * @param isRefresh : true if you have done refresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        jobPortalfilterList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * @param key key to identify the filter list in the hashmap
     * @return true if you have done refresh else false
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Throws NullPointerException on unboxing when null was set.
        return (Boolean) jobPortalfilterList.get(key).get("isRefresh");
    }

    /**
     * @param key key to identify the filter list in the hashmap
     */
    private void checkIfKeyExists(String key) {

        if (!jobPortalfilterList.containsKey(key)) {
            HashMap<String, Object> hashtableAux = new HashMap<>();
            hashtableAux.put("lastUpdate", new Date(0));
            // This default entry stores entrepreneurList, not entrepreneurFilterList.
            // getJobSearchFilterList therefore gets null for the list and returns an empty one.
            hashtableAux.put("entrepreneurList", null);
            hashtableAux.put("isRefresh", false);
            jobPortalfilterList.put(key, hashtableAux);
        }
    }

    /**
     * @param key key to identify the list in the hashmap
     * checkIfFilterKeyExists
     */
    private void checkIfFilterKeyExists(String key) {

        if (!jobPortalfilterList.containsKey(key)) {
            HashMap<String, Object> hashtableAux = new HashMap<>();
            // Full default entry with an epoch lastUpdate, so the key reads as never updated.
            hashtableAux.put("lastUpdate", new Date(0));
            hashtableAux.put("entrepreneurFilterList", null);
            hashtableAux.put("isRefresh", false);
            jobPortalfilterList.put(key, hashtableAux);
        }
    }

    /**
     * @param key       key to identify the filter list in the hashmap
     * @param jobPortalSearchVOList list of filters
     */
    public void setJobSearchFilterList(String key, List<JobPortalSearchVO> jobPortalSearchVOList) {

        // The entry is replaced whole. lastUpdate is set to now and isRefresh to false.
        HashMap<String, Object> hashtableAux = new HashMap<>();
        hashtableAux.put("entrepreneurFilterList", null);
        if (jobPortalSearchVOList != null) {
            hashtableAux.put("entrepreneurFilterList", jobPortalSearchVOList);
        }
        hashtableAux.put("lastUpdate", new Date());
        hashtableAux.put("isRefresh", false);
        jobPortalfilterList.put(key, hashtableAux);
    }

    /**
     * @param key key to identify the filter list in the hashmap
     * @return list of filters
     */
    @SuppressWarnings("unchecked")
    public List<JobPortalSearchVO> getJobSearchFilterList(String key) {
        // Only unknown keys get a default entry. An existing entry is read as it is.
        checkIfFilterKeyExists(key);
        List<JobPortalSearchVO> entrepreneurFilterList = (List<JobPortalSearchVO>) jobPortalfilterList.get(key).get("entrepreneurFilterList");
        if (entrepreneurFilterList != null) {
            return entrepreneurFilterList;
        }
        // A fresh list that is not stored, so changes to it do not reach the cache.
        return new ArrayList<>();
    }
}
