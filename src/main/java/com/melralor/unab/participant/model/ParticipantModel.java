/*
 * Keeps participant lists in memory and on disk through one lazily created instance. Building it
 * reads the saved file and, when that works, takes over the saved map. Only persistData writes
 * back, so changes outlive the process only after it is called. Reading a key creates a default
 * entry (epoch lastUpdate, no list, refresh false), so getters never see a missing key.
 * setParticipantList replaces an entry whole.
 */
package com.melralor.unab.participant.model;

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
 * Cache of the participant lists, one per course key. Each key maps to an entry holding "participantList", "lastUpdate" and "isRefresh"; the
 * singleton is saved to a private app file.
 */
public class ParticipantModel implements Serializable {

    private static final long serialVersionUID = 4410927735190268115L;
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance created
     * on another thread.
     */
    private static volatile ParticipantModel participantModel = null;
    private static String TAG = ParticipantModel.class.getSimpleName();
    private static String FILENAME = "ParticipantModel.fwd";
    private HashMap<String, HashMap<String, Object>> participantLists;

    private ParticipantModel() {
        this.participantLists = new HashMap<>();
        loadData();
    }

    /**
     * The outer check skips the lock once the instance exists. The inner one stops two threads
     * that both saw null from building two instances.
     */
    public static ParticipantModel getInstance() {
        if (participantModel == null) {
            synchronized (ParticipantModel.class) {
                if (participantModel == null) {
                    // The constructor's loadData may set the static to the deserialized object,
                    // but this assignment then replaces it with the new instance, which by then
                    // holds the saved map.
                    participantModel = new ParticipantModel();
                }
            }
        }
        return participantModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            // On first run the file does not exist; openFileInput then throws
            // FileNotFoundException, an IOException, so the catch below logs it and the map stays
            // empty.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The saved instance replaces the static one, so its map is copied into this object.
            participantModel = (ParticipantModel) ois.readObject();
            ois.close();
            fis.close();
            // Reached only when reading worked; on any failure the empty map from the constructor
            // stays.
            participantLists = participantModel.participantLists;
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

    public void persistData() {
        try {
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fOut);
                // Writes the static instance, which getInstance has set to this object, so every
                // key's entry goes to disk, refresh flags included.
                out.writeObject(participantModel);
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
        try {
            // Opening in MODE_PRIVATE truncates the saved file; the map is cleared as well.
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutput = new ObjectOutputStream(fOut);
            objectOutput.reset();
            fOut.close();
            // After clearing, every getter falls back to a fresh default entry for its key.
            participantLists.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the entry of the key, stamping the current time and clearing the refresh flag.
     */
    public void setParticipantList(String key, List<ParticipantVO> list) {
        // The list is stored as passed, not copied, so later changes the caller makes to it show
        // in the cache.
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("participantList", list);
        hm.put("lastUpdate", new Date());
        hm.put("isRefresh", false);
        participantLists.put(key, hm);
    }

    /**
     * The stored list itself, or a new empty list when none was stored.
     */
    @SuppressWarnings("unchecked")
    public List<ParticipantVO> getParticipantList(String key) {
        checkIfKeyExists(key);
        // The cast is unchecked; the entries this class builds hold a List or null here.
        List<ParticipantVO> list = (List<ParticipantVO>) participantLists.get(key).get("participantList");
        if (list != null) {
            return list;
        }
        // This empty list is not put into the entry, so adding to it leaves the cache unchanged,
        // unlike a stored list.
        return new ArrayList<>();
    }

    /**
     * Date(0) means the list was never loaded.
     */
    public Date getLastUpdate(String key) {
        // Creating the default entry first means an unknown key answers Date(0) rather than null.
        checkIfKeyExists(key);
        return (Date) participantLists.get(key).get("lastUpdate");
    }

    /**
     * setParticipantList puts false back whenever it replaces the entry.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        participantLists.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxes the stored Boolean. The default entry and setParticipantList both store false.
        return (Boolean) participantLists.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!participantLists.containsKey(key)) {
            HashMap<String, Object> hm = new HashMap<>();
            // Date(0) is the epoch, earlier than any real update time.
            hm.put("lastUpdate", new Date(0));
            hm.put("participantList", null);
            hm.put("isRefresh", false);
            participantLists.put(key, hm);
        }
    }
}
