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
 * Singleton cache of comment lists per key, saved to a private file with Java serialization. Each
 * entry map holds commentList, lastUpdate and isRefresh.
 */
public class JobPortalCommentModel implements Serializable {

    /**
     * Keep this value unchanged. A mismatch with a stored file makes loadData fail, and the model
     * starts with an empty map.
     */
    private static final long serialVersionUID = 5637846967453230043L;
    private static String TAG = JobPortalCommentModel.class.getSimpleName();
    private static String FILENAME = "JobPortalCommentModel.fwd";

    /**
     * Static, so it is not part of the serialized form. Only commentList is saved.
     */
    private static JobPortalCommentModel jobPortalCommentModel;

    private HashMap<String, HashMap<String, Object>> commentList = new HashMap<>();

    /**
     * This is a singleton; it won't be instantiated from outside
     */
    private JobPortalCommentModel() {

        // Constants.CONTEXT must be set before the first getInstance call, because loading opens
        // the file through it.
        loadData();
    }

    /**
     * @return the instance of this class
     */
    public static JobPortalCommentModel getInstance() {
        if (jobPortalCommentModel == null) {
            synchronized (JobPortalCommentModel.class) {
                if (jobPortalCommentModel == null) {
                    // Inside the constructor, loadData points the static field at the deserialized
                    // copy. This assignment runs afterwards and keeps the new object, which now shares
                    // the loaded map.
                    jobPortalCommentModel = new JobPortalCommentModel();
                }
            }
        }
        return jobPortalCommentModel;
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
            jobPortalCommentModel = (JobPortalCommentModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            commentList = jobPortalCommentModel.commentList;

        } catch (IOException e) {
            // A missing file, as on first run, also ends here and leaves the map empty.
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
     * Serialize the model and store it in a file
     */
    public void persistData() {

        try {

            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {

                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // Every stored list and its items must be Serializable. Otherwise writing fails
                // and is only logged.
                objectOutputStream.writeObject(jobPortalCommentModel);
                objectOutputStream.close();

            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    public void removeModel() {
        try {
            // Opening with MODE_PRIVATE truncates the file. The map is cleared only if opening
            // succeeds.
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();

            commentList.clear();
            fileOutputStream.close();

        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }

    }

    /**
     * @param key           key to identify the comment list in the hashmap
     * @param jobPortalCommentsVOList list of comments
     */
    public void setCommentList(String key, List<JobPortalCommentsVO> jobPortalCommentsVOList) {

        // The entry is replaced whole: a null list is stored as null, lastUpdate becomes now, and
        // isRefresh becomes false.
        HashMap<String, Object> hashtableAux = new HashMap<>();
        hashtableAux.put("commentList", null);
        if (jobPortalCommentsVOList != null) {
            hashtableAux.put("commentList", jobPortalCommentsVOList);
        }
        hashtableAux.put("lastUpdate", new Date());
        hashtableAux.put("isRefresh", false);
        commentList.put(key, hashtableAux);
    }

    /**
     * @param key key to identify the comment list in the hashmap
     * @return list of comments
     */
    @SuppressWarnings("unchecked")
    public List<JobPortalCommentsVO> getCommentList(String key) {
        // Reading an unknown key creates a default entry, which persistData will then save.
        checkIfKeyExists(key);
        List<JobPortalCommentsVO> jobPortalCommentsVOList = (List<JobPortalCommentsVO>) commentList.get(key).get("commentList");
        if (jobPortalCommentsVOList != null) {
            return jobPortalCommentsVOList;
        }
        // The empty list is not stored, so adding to it does not change the cache.
        return new ArrayList<>();
    }

    /**
     * @param key key to identify the comment list in the hashmap
     * @return the date of the last update
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) commentList.get(key).get("lastUpdate");
    }

    /**
     * @param key key to identify the comment list in the hashmap
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        commentList.get(key).put("lastUpdate", new Date());
    }

    /**
     * @param key       key to identify the comment list in the hashmap
     * @param isRefresh : true if you have done refresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        commentList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * @param key key to identify the comment list in the hashmap
     * @return true if you have done refresh else false
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // isRefresh must never be set to null, because unboxing it here would throw
        // NullPointerException.
        return (Boolean) commentList.get(key).get("isRefresh");
    }

    /**
     * @param key key to identify the comment list in the hashmap
     */
    private void checkIfKeyExists(String key) {
        if (!commentList.containsKey(key)) {
            HashMap<String, Object> hashtableAux = new HashMap<>();
            // Date(0) is the epoch, earlier than any real update, so an unknown key reads as never
            // updated.
            hashtableAux.put("lastUpdate", new Date(0));
            hashtableAux.put("commentList", null);
            hashtableAux.put("isRefresh", false);
            commentList.put(key, hashtableAux);
        }
    }

}
