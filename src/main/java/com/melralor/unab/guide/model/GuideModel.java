package com.melralor.unab.guide.model;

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
 * Singleton cache of comments per key, stored to a private app file. Each entry is a map holding
 * "commentList", "lastUpdate" and "isRefresh".
 */
public class GuideModel implements Serializable {

    /**
     * Must stay unchanged, or loadData cannot read existing files and the cache starts empty.
     */
    private static final long serialVersionUID = -8120993716402957784L;
    private static volatile GuideModel guideModel = null;
    private static String TAG = GuideModel.class.getSimpleName();
    private static String FILENAME = "GuideModel.fwd";
    private HashMap<String, HashMap<String, Object>> guideCommentList;

    private GuideModel() {
        this.guideCommentList = new HashMap<>();
        loadData();
    }

    public static GuideModel getInstance() {
        if (guideModel == null) {
            synchronized (GuideModel.class) {
                if (guideModel == null) {
                    guideModel = new GuideModel();
                }
            }
        }
        return guideModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        try {

            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois;
            ois = new ObjectInputStream(fis);
            // Reads the saved instance. getInstance then replaces the static with this new object,
            // so the saved map is copied across below.
            guideModel = (GuideModel) ois.readObject();
            ois.close();
            fis.close();
            guideCommentList = guideModel.guideCommentList;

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
                // Writes the static instance, which is this object once getInstance has returned.
                out.writeObject(guideModel);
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
            // Opening in MODE_PRIVATE truncates the saved file. The in-memory map is cleared as
            // well.
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutput = new ObjectOutputStream(fOut);
            objectOutput.reset();
            objectOutput.close();
            guideCommentList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");

        }
    }

    public void setCommentList(String key, List<GuideCommentsVO> listComment) {
        HashMap<String, Object> hm = new HashMap<>();
        // A null list is stored as null, and getCommentList turns it into an empty list.
        hm.put("commentList", null);
        if (listComment != null) {
            hm.put("commentList", listComment);
        }
        hm.put("lastUpdate", new Date());
        hm.put("isRefresh", false);
        guideCommentList.put(key, hm);
    }

    public List<GuideCommentsVO> getCommentList(String key) {
        checkIfKeyExists(key);
        List<GuideCommentsVO> list = (List<GuideCommentsVO>) guideCommentList.get(key).get("commentList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) guideCommentList.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        guideCommentList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxes directly, so every entry must hold a Boolean "isRefresh". Both entry builders
        // set one.
        return (boolean) guideCommentList.get(key).get("isRefresh");
    }

    /**
     * Creates a default entry, with epoch-0 lastUpdate and no list, so the getters never meet a
     * missing key.
     */
    private void checkIfKeyExists(String key) {
        if (!guideCommentList.containsKey(key)) {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("lastUpdate", new Date(0));
            hm.put("commentList", null);
            hm.put("isRefresh", false);
            guideCommentList.put(key, hm);
        }
    }


}
