/*
 * Keeps a cached list of StudentsVO for each course key, along with the time it was stored and a
 * refresh flag, and saves the whole map to a private app file through Java serialization.
 * getInstance builds the single object lazily; the constructor starts from an empty map, which
 * loadData then swaps for the saved one when the file can be read. Writers call setStudentsList
 * and then persistData to write the map out. Readers use the getters, which first add a default
 * entry for an unknown key through checkIfKeyExists. removeModel drops everything.
 */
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
 * Cache of the students of a course, as a professor sees them, one list per course key. Each key maps to an entry holding "studentsList", "lastUpdate" and "isRefresh"; the
 * singleton is saved to a private app file.
 */
public class GradesProfessorStudentsModel implements Serializable {

    /**
     * This must stay unchanged for a saved file to deserialize; a mismatch makes readObject throw
     * InvalidClassException, an IOException, which loadData only logs, leaving the map empty.
     */
    private static final long serialVersionUID = 1927455086310732840L;
    /**
     * Being volatile means that a thread which sees a non-null value in getInstance's unlocked
     * first check also sees a fully built object.
     */
    private static volatile GradesProfessorStudentsModel gradesProfessorStudentsModel = null;
    private static String TAG = GradesProfessorStudentsModel.class.getSimpleName();
    private static String FILENAME = "GradesProfessorStudentsModel.fwd";
    /**
     * Every entry made by setStudentsList or checkIfKeyExists holds the three keys "studentsList",
     * "lastUpdate" and "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>> studentsLists;

    private GradesProfessorStudentsModel() {
        // The map is created before loading, so it is still an empty, usable map when the file is
        // missing or unreadable and loadData returns after only logging.
        this.studentsLists = new HashMap<>();
        loadData();
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building and loading an instance.
     */
    public static GradesProfessorStudentsModel getInstance() {
        if (gradesProfessorStudentsModel == null) {
            synchronized (GradesProfessorStudentsModel.class) {
                if (gradesProfessorStudentsModel == null) {
                    gradesProfessorStudentsModel = new GradesProfessorStudentsModel();
                }
            }
        }
        return gradesProfessorStudentsModel;
    }

    private void loadData() {
        try {
            // openFileInput throws FileNotFoundException, an IOException, when nothing has been
            // saved yet, such as on first launch; that case lands in the first catch.
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                try {
                    // The saved instance replaces the static one, so its map is copied into this object.
                    gradesProfessorStudentsModel = (GradesProfessorStudentsModel) ois.readObject();
                } finally {
                    // The inner finally closes the object stream and then the file stream, even
                    // when readObject throws.
                    ois.close();
                }
            } finally {
                fis.close();
            }
            // This line is reached only when reading and both closes succeeded; any exception
            // skips it, so the map keeps its current contents.
            studentsLists = gradesProfessorStudentsModel.studentsLists;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Opening in MODE_PRIVATE without MODE_APPEND overwrites the previous file contents. Failures
     * are only logged, so callers cannot tell whether the write happened.
     */
    public void persistData() {
        try {
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fOut);
                // The object written is the one in the static field, which is not necessarily
                // this.
                out.writeObject(gradesProfessorStudentsModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                // This close matters when writeObject throws before out.close() runs; after a
                // normal close it has no further effect.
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

    /**
     * The map is cleared only after the file has been opened and the stream header written; if
     * either step throws, the entries stay and the error is only logged.
     */
    public void removeModel() {
        try {
            // Opening in MODE_PRIVATE truncates the saved file; the map is cleared as well.
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutput = new ObjectOutputStream(fOut);
                // No object is ever written, so the next load has no saved model to read back.
                objectOutput.reset();
                studentsLists.clear();
                objectOutput.close();
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the entry of the key, stamping the current time and clearing the refresh flag.
     */
    public void setStudentsList(String key, List<StudentsVO> list) {
        // A fresh entry map replaces any earlier one. The list is stored by reference, so later
        // changes the caller makes to it show in the cache and in the next persistData; passing
        // null makes getStudentsList return a new empty list.
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("studentsList", list);
        hm.put("lastUpdate", new Date());
        hm.put("isRefresh", false);
        studentsLists.put(key, hm);
    }

    /**
     * The stored list itself, or a new empty list when none was stored.
     */
    @SuppressWarnings("unchecked")
    public List<StudentsVO> getStudentsList(String key) {
        // After this call get(key) always returns an entry, so the chained get never meets a null
        // entry.
        checkIfKeyExists(key);
        List<StudentsVO> list = (List<StudentsVO>) studentsLists.get(key).get("studentsList");
        if (list != null) {
            return list;
        }
        // The fallback list is not stored: items added to it are lost, and each call returns a
        // different object.
        return new ArrayList<>();
    }

    /**
     * Date(0) means the list was never loaded.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // For a key never set, this returns new Date(0), epoch millisecond 0, so the time elapsed
        // since it is the full time since the epoch.
        return (Date) studentsLists.get(key).get("lastUpdate");
    }

    /**
     * Only the flag changes; the list and its timestamp stay. A null argument is stored as is, and
     * getLastRefresh then throws NullPointerException when it unboxes it.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        studentsLists.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Unboxes the stored Boolean, which is false for a key that has only been read or freshly set.
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) studentsLists.get(key).get("isRefresh");
    }

    /**
     * This only runs for an absent key. Even read-only getters therefore add the key to the map,
     * and the placeholder is saved along with the rest on the next persistData.
     */
    private void checkIfKeyExists(String key) {
        if (!studentsLists.containsKey(key)) {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("lastUpdate", new Date(0));
            hm.put("studentsList", null);
            hm.put("isRefresh", false);
            studentsLists.put(key, hm);
        }
    }
}
