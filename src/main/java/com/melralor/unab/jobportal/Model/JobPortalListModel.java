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
 * Singleton cache of job lists per key, saved to a private file with Java serialization. Each
 * entry map holds jobportalList, lastUpdate and isRefresh.
 */
public class JobPortalListModel implements Serializable{

    /**
     * Keep this value unchanged, or stored files stop loading and the model starts empty.
     */
    private static final long serialVersionUID = 5637846967453230043L;
    private static String TAG = JobPortalListModel.class.getSimpleName();
    private static String FILENAME = "JobPortalListModel.fwd";

    /**
     * Static fields are not serialized, so the file holds only jobportallist.
     */
    private static JobPortalListModel jobPortalListModel;

    private HashMap<String, HashMap<String, Object>> jobportallist = new HashMap<>();

    /**
     * This is a singleton; it won't be instantiated from outside
     */
    private JobPortalListModel() {

      // Needs Constants.CONTEXT to be set before the first getInstance call.
      loadData();
    }

    /**
     * @return the instance of this class
     */
    public static JobPortalListModel getInstance() {
        if (jobPortalListModel == null) {
            synchronized(JobPortalListModel.class) {
                if (jobPortalListModel == null) {
                    // Runs after loadData has pointed this field at the deserialized copy. It
                    // replaces that copy with the new object, which already shares the loaded map.
                    jobPortalListModel = new JobPortalListModel();
                }
            }
        }
        return jobPortalListModel;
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
            jobPortalListModel = (JobPortalListModel)objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            jobportallist = jobPortalListModel.jobportallist;

        } catch (IOException e) {
            // First run, with no file yet, ends here with an empty map.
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
                    Log.e(TAG, "Error while closing the file ");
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
                // Stored lists and their items must be Serializable, or the write fails and is
                // only logged.
                objectOutputStream.writeObject(jobPortalListModel);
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
            // MODE_PRIVATE truncates the file. If opening throws, the map keeps its entries.
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            objectOutputStream.close();
            jobportallist.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * @param key key to identify the jobportal list in the hashmap
     * @param jobPortalListVO list of jobportal
     */
    public void setJobPortalList(String key, List<JobPortalListVO> jobPortalListVO) {
        // Replaces any existing entry. A null list is kept as null, and lastUpdate and isRefresh
        // are reset.
        HashMap<String, Object> hashtableAux = new HashMap<>();
        hashtableAux.put("jobportalList", null);
        if (jobPortalListVO  != null) {
            hashtableAux.put("jobportalList", jobPortalListVO);
        }
        hashtableAux.put("lastUpdate", new Date());
        hashtableAux.put("isRefresh", false);
        jobportallist.put(key, hashtableAux);
    }

    /**
     * @param key key to identify the jobportal list in the hashmap
     */
    @SuppressWarnings("unchecked")
    public List<JobPortalListVO>  getJobPortalList(String key) {
        // Unknown keys get a default entry here, so plain reads add keys that persistData saves.
        checkIfKeyExists(key);
        List<JobPortalListVO> jobPortalListVO = (List<JobPortalListVO>) jobportallist.get(key).get("jobportalList");
        if (jobPortalListVO  != null) {
            return jobPortalListVO;
        }
        // Not stored in the map, so changes to this list are lost.
        return new ArrayList<>();
    }


    /**
     * @param key key to identify the jobportal list in the hashmap
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) jobportallist.get(key).get("lastUpdate");
    }

    /**
     * @param key key to identify the jobportal list in the hashmap
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        jobportallist.get(key).put("lastUpdate", new Date());
    }


    /**
     * @param key key to identify the jobportal list in the hashmap
     * @param isRefresh : true if you have done refresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        jobportallist.get(key).put("isRefresh", isRefresh);
    }

    /**
     * @param key key to identify the jobportal list in the hashmap
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Throws NullPointerException if setLastRefresh stored null.
        return (Boolean) jobportallist.get(key).get("isRefresh");
    }

    /**
     * @param key key to identify the jobportal list in the hashmap
     */
    private void checkIfKeyExists(String key) {

        if (!jobportallist.containsKey(key)) {
            HashMap<String, Object> hashtableAux = new HashMap<>();
            // Epoch date, so a new key looks older than any real update.
            hashtableAux.put("lastUpdate", new Date(0));
            hashtableAux.put("jobportalList", null);
            hashtableAux.put("isRefresh", false);
            jobportallist.put(key, hashtableAux);
        }
    }

    /**
     * @param key key to identify the list in the hashmap
     * checkIfFilterKeyExists
     */
    private void checkIfFilterKeyExists(String key) {

        if (!jobportallist.containsKey(key)) {
            HashMap<String, Object> hashtableAux = new HashMap<>();
            hashtableAux.put("jobportalList", null);
            jobportallist.put(key, hashtableAux);
        }
    }

}
