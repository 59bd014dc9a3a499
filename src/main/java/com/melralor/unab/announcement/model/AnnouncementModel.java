/*
 * Keeps a cache of announcement lists per topic in one shared instance and saves it to a private
 * app file using Java serialization. getInstance creates that instance lazily, and its constructor
 * calls loadData to read back a copy written earlier. persistData writes the instance out again,
 * and removeModel empties both the file and memory. Each topic maps to a small map with the keys
 * "annList", "lastUpdate" and "isRefresh". Every accessor first calls checkIfKeyExists, so reading
 * an unknown topic creates a default entry instead of failing.
 */
package com.melralor.unab.announcement.model;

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

public class AnnouncementModel implements Serializable {
    /**
     * Fixed, so a file written by one build still deserializes after compatible edits to the
     * class; changing it makes old files fail in loadData with an IOException.
     */
    private static final long serialVersionUID = 5637846962633230043L;
    private static String TAG = AnnouncementModel.class.getSimpleName();
    /**
     * Static, so it is not part of the serialized data; the file lives in the app's private files
     * area, reached through Constants.CONTEXT.
     */
    private static String FILENAME = "AnnouncementModel.fwd";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile AnnouncementModel sAnnouncementModel;
    /**
     * Maps a topic id to a map holding "annList" (a List of AnnouncementVO, or null), "lastUpdate"
     * (a Date) and "isRefresh" (a Boolean); this is the only instance field, so it is all that
     * gets serialized.
     */
    private HashMap<String, HashMap<String,Object>> annList = new HashMap<>();

    private AnnouncementModel() {
        loadData();
    }

    public static AnnouncementModel getInstance() {
        if (sAnnouncementModel == null) {
            synchronized (AnnouncementModel.class) {
                if (sAnnouncementModel == null) {
                    // While the constructor runs, loadData briefly points sAnnouncementModel at
                    // the deserialized copy; this assignment then replaces it with the new
                    // instance, which has already taken that copy's annList.
                    sAnnouncementModel = new AnnouncementModel();
                }
            }
        }
        return sAnnouncementModel;
    }

    private void loadData() {
        // On first run the file does not exist, so openFileInput throws an IOException
        // (FileNotFoundException), the error is logged and annList stays an empty map.
        try (FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            sAnnouncementModel = (AnnouncementModel) in.readObject();
            in.close();
            fileIn.close();

            annList = sAnnouncementModel.annList;
        } catch (IOException i) {
            Log.e(TAG, "Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG, "Error while deserializing");
            c.printStackTrace();
        }
    }

    public void persistData() {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream =
                    Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fileOutputStream);
                // Writes the whole object graph of the shared instance; if a stored AnnouncementVO
                // is not serializable, writeObject throws an IOException, which is only logged.
                os.writeObject(sAnnouncementModel);
                os.close();
            } catch (IOException i) {
                Log.e(TAG, "Error while writing the file ");
                i.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException f) {
            Log.e(TAG, "Error while writing the file ");
            f.printStackTrace();
        }
    }

    /**
     * Opening with MODE_PRIVATE truncates the file, and the new stream writes only its header, so
     * the next loadData finds no object, logs an IOException and starts empty. annList is cleared
     * only when the file steps succeed.
     */
    public void removeModel() {
        try {
            FileOutputStream fosTemp =
                    Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fosTemp);
            os.reset();
            os.close();
            annList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }
    
    /**
     * Replaces any existing entry for the topic, stamps lastUpdate with the current time and
     * resets isRefresh to false; a null list is stored as null.
     */
    public void setAnnList(String topicId, List<AnnouncementVO> annListAux) {
        HashMap<String,Object> auxMap = new HashMap<>();
        auxMap.put("annList",null);
        if(annListAux != null) {
            auxMap.put("annList",annListAux);
        }
        auxMap.put("lastUpdate",new Date());
        auxMap.put("isRefresh",false);
        annList.put(topicId,auxMap);
    }
    
    public List<AnnouncementVO> getAnnList(String topicId) {
        checkIfKeyExists(topicId);
        // Returns the stored list object itself, so a caller's changes alter the cache; a null
        // entry yields a new empty list that is not stored.
        List<AnnouncementVO> aux = (List<AnnouncementVO>) annList.get(topicId).get("annList");
        if(aux != null) {
            return aux;
        } else {
            return new ArrayList<>();
        }
    }

    public Date getLastUpdate(String topicId) {
        checkIfKeyExists(topicId);
        return (Date) annList.get(topicId).get("lastUpdate");
    }

    public void setLastUpdate(String topicId) {
        checkIfKeyExists(topicId);
        annList.get(topicId).put("lastUpdate",new Date());
    }

    public void setLastRefresh(String topicId, Boolean hasRefresh) {
        checkIfKeyExists(topicId);
        annList.get(topicId).put("isRefresh",hasRefresh);
    }
    
    public boolean getLastRefresh(String topicId) {
        checkIfKeyExists(topicId);
        // Unboxes the stored flag, so a null passed earlier to setLastRefresh makes this throw
        // NullPointerException.
        return (Boolean) annList.get(topicId).get("isRefresh");
    }

    /**
     * Inserts a default entry for an unseen topic so the getters never meet a missing key; that
     * entry reaches the file only when persistData runs later.
     */
    private void checkIfKeyExists(String topicId) {
        if(!annList.containsKey(topicId)) {
            HashMap<String,Object> auxMap = new HashMap<>();
            // The epoch time is earlier than any real update stamp, so the topic reads as never
            // loaded.
            auxMap.put("lastUpdate",new Date(0));
            auxMap.put("annList",null);
            auxMap.put("isRefresh",false);
            annList.put(topicId,auxMap);
        }
    }
}
