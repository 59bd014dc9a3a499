/*
 * Keeps a process-wide singleton cache of tip comments keyed by tip id, saved whole to a private
 * app file with Java serialization. Each key maps to an inner map holding "commentList",
 * "lastUpdate" and "isRefresh"; every getter and setter except setCommentList first creates a
 * default entry (null list, epoch date, false), so lookups by key never return null. Construction
 * loads the saved copy, and callers must call persistData after changes they want kept.
 */
package com.melralor.unab.tips.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TipsModel implements Serializable {

    private static final long serialVersionUID = 5637846967453230043L;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile TipsModel tipsModel = null;
    private static String TAG = TipsModel.class.getSimpleName();
    private static String FILENAME = "TipsModel.fwd";
    /**
     * Tip id to inner map of "commentList", "lastUpdate" and "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>> tipsCommentList;

    private TipsModel() {
        this.tipsCommentList = new HashMap<>();
        // On a successful read, loadData briefly sets the static field to the deserialized object
        // and adopts its map; getInstance then stores this new instance, which shares that map. If
        // reading fails, as when no file exists yet, the empty map stays.
        loadData();
    }

    public static TipsModel getInstance() {
        if (tipsModel == null) {
            synchronized (TipsModel.class) {
                if (tipsModel == null) {
                    tipsModel = new TipsModel();
                }
            }
        }
        return tipsModel;
    }

    private void loadData() {
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME)) {

            ObjectInputStream ois;
            ois = new ObjectInputStream(fis);
            tipsModel = (TipsModel) ois.readObject();
            ois.close();
            fis.close();
            tipsCommentList = tipsModel.tipsCommentList;

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try (FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            try {
                ObjectOutputStream out = new ObjectOutputStream(fOut);
                // Writes the static singleton, the same instance getInstance returns, together
                // with its whole map.
                out.writeObject(tipsModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }

        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file with only a stream header and empties the in-memory map; a later load
     * then fails to read an object and starts with an empty map.
     */
    public void removeModel() {
        try {
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutput = new ObjectOutputStream(fOut);
            objectOutput.reset();
            objectOutput.close();
            tipsCommentList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");

        }
    }

    /**
     * Replaces any existing entry, stamping lastUpdate with now and clearing isRefresh; a null
     * list is stored as null.
     */
    public void setCommentList(String key, List<TipsCommentsVO> listComment) {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("commentList", null);
        if (listComment != null) {
            hm.put("commentList", listComment);
        }
        hm.put("lastUpdate", new Date());
	    hm.put("isRefresh", false);
        tipsCommentList.put(key, hm);
    }

    public List<TipsCommentsVO> getCommentList(String key) {
        checkIfKeyExists(key);
        // Returns the stored list itself, so changes to it alter the cache; a null entry yields a
        // new empty list that is not stored.
        List<TipsCommentsVO> list = (List<TipsCommentsVO>) tipsCommentList.get(key).get("commentList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) tipsCommentList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        tipsCommentList.get(key).put("lastUpdate", new Date());
    }

	public void setLastRefresh(String key, Boolean isRefresh) {
		checkIfKeyExists(key);
		tipsCommentList.get(key).put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		// Unboxes the stored Boolean, which setCommentList and checkIfKeyExists always put as
		// false.
		return (boolean) tipsCommentList.get(key).get("isRefresh");
	}

    private void checkIfKeyExists(String key) {
        if (!tipsCommentList.containsKey(key)) {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("lastUpdate", new Date(0));
            hm.put("commentList", null);
	        hm.put("isRefresh", false);
            tipsCommentList.put(key, hm);
        }
    }


}
