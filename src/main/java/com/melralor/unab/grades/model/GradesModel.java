package com.melralor.unab.grades.model;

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

/**
 * Cache of one student's grades in a course, one list per key (course id, or course id and student id). Each key maps to an entry holding "gradesList", "lastUpdate" and "isRefresh"; the
 * singleton is saved to a private app file.
 */
public class GradesModel implements Serializable {

    private static final long serialVersionUID = 7734618290546117302L;
    private static volatile GradesModel gradesModel = null;
    private static String TAG = GradesModel.class.getSimpleName();
    private static String FILENAME = "GradesModel.fwd";
    private HashMap<String, HashMap<String, Object>> gradesLists;

    private GradesModel() {
        this.gradesLists = new HashMap<>();
        loadData();
    }

    public static GradesModel getInstance() {
        if (gradesModel == null) {
            synchronized (GradesModel.class) {
                if (gradesModel == null) {
                    gradesModel = new GradesModel();
                }
            }
        }
        return gradesModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream(fis);
            // The saved instance replaces the static one, so its map is copied into this object.
            gradesModel = (GradesModel) ois.readObject();
            ois.close();
            fis.close();
            gradesLists = gradesModel.gradesLists;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            closeQuietly(ois);
            closeQuietly(fis);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void persistData() {
        try {
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fOut);
                out.writeObject(gradesModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                closeQuietly(fOut);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        FileOutputStream fOut = null;
        ObjectOutputStream objectOutput = null;
        try {
            // Opening in MODE_PRIVATE truncates the saved file; the map is cleared as well.
            fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            objectOutput = new ObjectOutputStream(fOut);
            objectOutput.reset();
            gradesLists.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            closeQuietly(objectOutput);
            closeQuietly(fOut);
        }
    }

    /**
     * Replaces the entry of the key, stamping the current time and clearing the refresh flag.
     */
    public void setGradesList(String key, List<GradesVO> list) {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("gradesList", list);
        hm.put("lastUpdate", new Date());
        hm.put("isRefresh", false);
        gradesLists.put(key, hm);
    }

    /**
     * The stored list itself, or a new empty list when none was stored.
     */
    @SuppressWarnings("unchecked")
    public List<GradesVO> getGradesList(String key) {
        checkIfKeyExists(key);
        List<GradesVO> list = (List<GradesVO>) gradesLists.get(key).get("gradesList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Date(0) means the list was never loaded.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) gradesLists.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        gradesLists.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) gradesLists.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!gradesLists.containsKey(key)) {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("lastUpdate", new Date(0));
            hm.put("gradesList", null);
            hm.put("isRefresh", false);
            gradesLists.put(key, hm);
        }
    }
}
