/*
 * Caches comment lists per key in one process-wide instance and saves them as a single
 * Java-serialized file in app-private storage. Each key maps to an entry holding the list, its
 * last-update time and an in-flight flag; every getter and the two setters that take only a key
 * first create a default entry for an unknown key. The first getInstance reads the saved file, so
 * Constants.CONTEXT must be set before then, and callers call persistData after changes because
 * the setters only touch memory.
 */
package com.melralor.unab.entrepreneurnews.model;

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

public class EntrepreneurNewsModel implements Serializable {

    /**
     * Data Object of a news comment list cache singleton
     */
    private static final long serialVersionUID = 5637846967453230043L;

    private static String TAG = EntrepreneurNewsModel.class.getSimpleName();
    private static String FILENAME = "EntrepreneurNewsModel.fwd";
    /**
     * volatile together with the double-checked lock in getInstance, so another thread does not
     * see a partly built instance.
     */
    private static volatile EntrepreneurNewsModel entrepreneurNewsModel;
    /**
     * Maps each key to an entry that uses the string keys commentList, lastUpdate and isRefresh.
     */
    private HashMap<String, HashMap<String, Object>> entrepreneurNewsCommentList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Constructor de la clase
     */
    private EntrepreneurNewsModel() {
        loadData();
    }

    public static EntrepreneurNewsModel getInstance() {
        if (entrepreneurNewsModel == null) {
            synchronized (EntrepreneurNewsModel.class) {
                if (entrepreneurNewsModel == null) {
                    entrepreneurNewsModel = new EntrepreneurNewsModel();
                }
            }
        }
        return entrepreneurNewsModel;
    }


    /**
     * Only the map is taken from the saved object; a missing, unreadable or incompatible file is
     * logged and the empty map stays.
     */
    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fis);
                EntrepreneurNewsModel savedModel = (EntrepreneurNewsModel) objectInputStream.readObject();
                objectInputStream.close();
                entrepreneurNewsCommentList = savedModel.entrepreneurNewsCommentList;
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole singleton, so a change to one key rewrites every key's data;
     * MODE_PRIVATE replaces the old file contents.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream;
            try {
                objectOutputStream = new ObjectOutputStream(fos);
                objectOutputStream.writeObject(entrepreneurNewsModel);
                objectOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Opening with MODE_PRIVATE truncates the file and only a stream header is written, so the
     * next load finds no object, logs the error and starts empty. The in-memory map is cleared
     * only if the file step succeeds.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
                objectOutputStream.reset();
                objectOutputStream.close();
            } finally {
                fos.close();
            }
            entrepreneurNewsCommentList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any existing entry: lastUpdate becomes now and isRefresh false. A null list is kept
     * as null and read back as a new empty list.
     */
    public void setCommentList(String key, List<EntrepreneurNewsCommentVO> commentList) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("commentList", null);
        if (commentList != null) {
            map.put("commentList", commentList);
        }
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        entrepreneurNewsCommentList.put(key, map);
    }

    /**
     * Never returns null; an unknown key gets a default entry first, and a null list yields a
     * fresh empty list that is not stored in the cache.
     */
    public List<EntrepreneurNewsCommentVO> getCommentList(String key) {
        checkIfKeyExists(key);
        List<EntrepreneurNewsCommentVO> commentList = (List<EntrepreneurNewsCommentVO>) entrepreneurNewsCommentList.get(key).get("commentList");
        if (commentList != null) {
            return commentList;
        } else {
            return new ArrayList<EntrepreneurNewsCommentVO>();
        }
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) entrepreneurNewsCommentList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        entrepreneurNewsCommentList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isUpdate) {
        checkIfKeyExists(key);
        entrepreneurNewsCommentList.get(key).put("isRefresh", isUpdate);
    }

    /**
     * Unboxes the stored flag; default entries and setCommentList both store false.
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (boolean) entrepreneurNewsCommentList.get(key).get("isRefresh");
    }

    //if not exist the key then :
    private void checkIfKeyExists(String key) {
        if (!entrepreneurNewsCommentList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("lastUpdate", new Date(0));
            map.put("commentList", null);
            map.put("isRefresh", false);
            entrepreneurNewsCommentList.put(key, map);
        }
    }


}
