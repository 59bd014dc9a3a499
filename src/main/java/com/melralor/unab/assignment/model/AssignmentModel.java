/*
 * Keeps assignment lists in memory under string keys and saves the whole model to one private app
 * file using Java serialization. getInstance creates a single instance whose constructor reads
 * that file, so stored entries are in memory before any getter runs. For an unknown key, each
 * getter first creates a default entry. Changes reach the file only when persistData is called,
 * and removeModel empties both the file and the map.
 */
package com.melralor.unab.assignment.model;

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

public class AssignmentModel implements Serializable {

    /**
     * Changing this value makes readObject in loadData fail on files written earlier; the failure
     * is caught and logged, and the model starts empty.
     */
    private static final long serialVersionUID = 5637846962633130043L;
    private static String TAG =  AssignmentModel.class.getSimpleName();
    private static String FILENAME = "TasktModel.fwd";
    /**
     * Per key, "taskList" holds a List of AssignmentVO or null, "lastUpdate" holds a Date and
     * "isRefresh" holds a Boolean. It is the only non-static field, so it is all that gets written
     * to the file.
     */
    private HashMap<String, HashMap<String, Object>> taskList = new HashMap<>();
    private static volatile AssignmentModel sAssignmentModel;

    private AssignmentModel(){
        loadData();
    }

    public static AssignmentModel getInstance(){
        if (sAssignmentModel == null) {
            synchronized (AssignmentModel.class) {
                if (sAssignmentModel == null) {
                    // loadData has already pointed sAssignmentModel at the deserialized copy; this
                    // assignment replaces it with the constructed object, which shares that copy's
                    // taskList map.
                    sAssignmentModel = new AssignmentModel();
                }
            }
        }
        return sAssignmentModel;

    }

    private void loadData(){
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sAssignmentModel = (AssignmentModel) is.readObject();
            is.close();
            fis.close();
            // If the file is missing or unreadable, this line is skipped and taskList stays the
            // empty map from its initializer.
            this.taskList = sAssignmentModel.taskList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** This method persits the entire Model on DISC */
    public void persistData(){
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream oos = null;
                oos = new ObjectOutputStream(fos);
                // Writes the static instance, which after getInstance is this same object, so the
                // whole taskList is saved.
                oos.writeObject(sAssignmentModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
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

    public void removeModel(){
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE overwrites the earlier contents. The map below is cleared only if
            // opening both the file and the stream succeeded.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            ObjectOutputStream oos = null;
            oos = new ObjectOutputStream(fos);
            oos.reset();
            this.taskList.clear();
        }catch(Exception e){
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

    }


    public void setTaskList(String key, List<AssignmentVO> taskList){
        HashMap<String, Object> assignmentList = new HashMap<>();
        // Example: setTaskList("k", null) stores a null list, and getTaskList("k") then returns a
        // new empty list. The entry is replaced whole, so lastUpdate becomes now and isRefresh
        // becomes false.
        assignmentList.put("taskList", null);
        if (taskList != null){
            assignmentList.put("taskList", taskList);
        }
        assignmentList.put("lastUpdate", new Date());
        assignmentList.put("isRefresh", false);
        this.taskList.put(key, assignmentList);
    }

    public List<AssignmentVO> getTaskList(String key){
        checkIfKeyExists(key);
        List<AssignmentVO> list = (List<AssignmentVO>) taskList.get(key).get("taskList");
        if(list != null){
            return list;
        }else{
            return new ArrayList<AssignmentVO>();
        }
    }

    public Date getLastUpdate(String key){
        checkIfKeyExists(key);
        return (Date) taskList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key){
        checkIfKeyExists(key);
        taskList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh){
        checkIfKeyExists(key);
        taskList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        return (Boolean) taskList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key){
        if(!taskList.containsKey(key)){
            HashMap<String, Object> assignmentList = new HashMap<>();
            // An unknown key starts at the epoch, Date(0), the oldest possible time. isRefresh
            // starts false so that getLastRefresh unboxes false rather than null.
            assignmentList.put("lastUpdate", new Date(0));
            assignmentList.put("taskList", null);
            assignmentList.put("isRefresh", false);
            taskList.put(key, assignmentList);
        }
    }
}
