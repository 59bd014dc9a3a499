package com.melralor.unab.grades.model;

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
 * Cache of every student's grade in one graded activity, one list per key. Each key maps to an entry holding "studentList", "lastUpdate" and "isRefresh"; the
 * singleton is saved to a private app file.
 */
public class GradesActivityModel implements Serializable {

    private static final long serialVersionUID = 5098812260347716629L;
    private static GradesActivityModel gradesActivityModel = null;
    private static String TAG = GradesActivityModel.class.getSimpleName();
    private static String FILENAME = "GradesActivityModel.fwd";
    private HashMap<String, HashMap<String, Object>> studentLists;

    private GradesActivityModel() {
        this.studentLists = new HashMap<>();
        loadData();
    }

    public static GradesActivityModel getInstance() {
        if (gradesActivityModel == null) {
            synchronized (GradesActivityModel.class) {
                if (gradesActivityModel == null) {
                    gradesActivityModel = new GradesActivityModel();
                }
            }
        }
        return gradesActivityModel;
    }

    private void loadData() {
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // The saved instance replaces the static one, so its map is copied into this object.
            gradesActivityModel = (GradesActivityModel) ois.readObject();
            studentLists = gradesActivityModel.studentLists;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fOut);
                out.writeObject(gradesActivityModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        // Opening in MODE_PRIVATE truncates the saved file; the map is cleared as well.
        try (FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream objectOutput = new ObjectOutputStream(fOut)) {
            objectOutput.reset();
            studentLists.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the entry of the key, stamping the current time and clearing the refresh flag.
     */
    public void setStudentList(String key, List<StudentsVO> list) {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("studentList", list);
        hm.put("lastUpdate", new Date());
        hm.put("isRefresh", false);
        studentLists.put(key, hm);
    }

    /**
     * The stored list itself, or a new empty list when none was stored.
     */
    @SuppressWarnings("unchecked")
    public List<StudentsVO> getStudentList(String key) {
        checkIfKeyExists(key);
        List<StudentsVO> list = (List<StudentsVO>) studentLists.get(key).get("studentList");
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
        return (Date) studentLists.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        studentLists.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) studentLists.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!studentLists.containsKey(key)) {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("lastUpdate", new Date(0));
            hm.put("studentList", null);
            hm.put("isRefresh", false);
            studentLists.put(key, hm);
        }
    }
}
