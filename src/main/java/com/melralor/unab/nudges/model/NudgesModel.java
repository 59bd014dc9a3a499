/*
 * Process-wide record mapping each user id to the list of nudge ids already reported, saved to one
 * private file by serializing the whole object. Additions stay in memory until persistData is
 * called; a read failure at startup leaves the map empty.
 */
package com.melralor.unab.nudges.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton recording, per user, the nudges already reported as received, stored to a private
 * app file.
 */
public class NudgesModel implements Serializable {

    private static final long serialVersionUID = 6120394857610293847L;
    private static volatile NudgesModel nudgesModel = null;
    private static String TAG = NudgesModel.class.getSimpleName();
    private static String FILENAME = "NudgesModel.fwd";
    private HashMap<String, ArrayList<String>> nudgesSent = new HashMap<>();

    private NudgesModel() {
        loadData();
    }

    public static NudgesModel getInstance() {
        if (nudgesModel == null) {
            synchronized (NudgesModel.class) {
                if (nudgesModel == null) {
                    nudgesModel = new NudgesModel();
                }
            }
        }
        return nudgesModel;
    }

    private void loadData() {
        try (ObjectInputStream ois = new ObjectInputStream(Constants.CONTEXT.openFileInput(FILENAME))) {
            // A missing file, unreadable data or a changed serialVersionUID is logged and leaves
            // the empty map in place.
            nudgesSent = ((NudgesModel) ois.readObject()).nudgesSent;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Error while reading the file ");
        }
    }

    public void persistData() {
        try (ObjectOutputStream out = new ObjectOutputStream(Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE))) {
            out.writeObject(this);
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
        }
    }

    /**
     * Returns the stored list itself when the user has one, so adding to it changes the model; for
     * an unknown user it returns a new empty list that is not kept.
     */
    public List<String> getNudgeSent(String userId) {
        List<String> sent = nudgesSent.get(userId);
        return sent == null ? new ArrayList<String>() : sent;
    }

    public void setNudgeReceived(String userId, String nudgeId) {
        if (!nudgesSent.containsKey(userId)) {
            nudgesSent.put(userId, new ArrayList<String>());
        }
        // Appends without checking for duplicates, so recording the same nudge twice lists it
        // twice.
        nudgesSent.get(userId).add(nudgeId);
    }
}
