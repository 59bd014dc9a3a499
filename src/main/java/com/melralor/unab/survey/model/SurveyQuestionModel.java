package com.melralor.unab.survey.model;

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
import java.util.HashMap;
import java.util.List;

/**
 * Singleton cache of the questions (with the user's answers) of each survey, keyed by the survey's
 * four ids joined, stored to a private app file. Each entry is a map holding "questionList" and
 * the sync bookkeeping SurveyTask keeps with it: "startIndex", "timestamp" (the server's time of
 * the last sync, in seconds), "diffTimestamp" (server minus client, in seconds),
 * "previousClientTS" and "surveyClosed".
 */
public class SurveyQuestionModel implements Serializable {

    private static final long serialVersionUID = -3385190472216649018L;
    private static volatile SurveyQuestionModel sSurveyQuestionModel;
    private static String TAG = SurveyQuestionModel.class.getSimpleName();
    private static String FILENAME = "SurveyQuestionModel.fwd";
    private HashMap<String, HashMap<String, Object>> questionList = new HashMap<>();

    private SurveyQuestionModel() {
        loadData();
    }

    public static SurveyQuestionModel getInstance() {
        if (sSurveyQuestionModel == null) {
            synchronized (SurveyQuestionModel.class) {
                if (sSurveyQuestionModel == null) {
                    sSurveyQuestionModel = new SurveyQuestionModel();
                }
            }
        }
        return sSurveyQuestionModel;
    }

    private void loadData() {
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // getInstance then replaces the static with this new object, so the saved map is
            // copied across.
            sSurveyQuestionModel = (SurveyQuestionModel) ois.readObject();
            ois.close();
            fis.close();
            questionList = sSurveyQuestionModel.questionList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            try {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.writeObject(sSurveyQuestionModel);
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

    public void removeModel() {
        try {
            // Opening in MODE_PRIVATE truncates the saved file; the in-memory map is cleared too.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.reset();
            out.close();
            questionList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the entry for key with the list and the attributes the server sent with it.
     */
    public void setQuestionList(String key, List<SurveyQuestionVO> list, HashMap<String, Object> attributes) {
        HashMap<String, Object> entry = newEntry();
        if (attributes != null) {
            entry.putAll(attributes);
        }
        entry.put("questionList", list);
        questionList.put(key, entry);
    }

    /**
     * Never null; an unknown key gives an empty list.
     */
    public List<SurveyQuestionVO> getQuestionList(String key) {
        checkIfKeyExists(key);
        List<SurveyQuestionVO> list = (List<SurveyQuestionVO>) questionList.get(key).get("questionList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    public boolean hasQuestion(String key) {
        return getQuestionList(key).size() > 0;
    }

    /**
     * The question at that position, or null when there is none.
     */
    public SurveyQuestionVO getQuestion(String key, int position) {
        List<SurveyQuestionVO> list = getQuestionList(key);
        if (position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    public long getTimestamp(String key) {
        checkIfKeyExists(key);
        return (Long) questionList.get(key).get("timestamp");
    }

    public void updateTimestamp(String key, long timestamp) {
        checkIfKeyExists(key);
        questionList.get(key).put("timestamp", timestamp);
    }

    public long getPreviousClientTS(String key) {
        checkIfKeyExists(key);
        return (Long) questionList.get(key).get("previousClientTS");
    }

    public void setPreviousClientTS(String key, long previousClientTS) {
        checkIfKeyExists(key);
        questionList.get(key).put("previousClientTS", previousClientTS);
    }

    public long getDiffTimestamp(String key) {
        checkIfKeyExists(key);
        return (Long) questionList.get(key).get("diffTimestamp");
    }

    public void setDiffTimestamp(String key, long diffTimestamp) {
        checkIfKeyExists(key);
        questionList.get(key).put("diffTimestamp", diffTimestamp);
    }

    public boolean isSurveyClosed(String key) {
        checkIfKeyExists(key);
        return (Boolean) questionList.get(key).get("surveyClosed");
    }

    public void setSurveyClosed(String key, boolean surveyClosed) {
        checkIfKeyExists(key);
        questionList.get(key).put("surveyClosed", surveyClosed);
    }

    private void checkIfKeyExists(String key) {
        if (!questionList.containsKey(key)) {
            questionList.put(key, newEntry());
        }
    }

    /**
     * Default entry: no questions, every time 0, not closed.
     */
    private HashMap<String, Object> newEntry() {
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("questionList", null);
        entry.put("startIndex", "0");
        entry.put("timestamp", 0L);
        entry.put("diffTimestamp", 0L);
        entry.put("previousClientTS", 0L);
        entry.put("surveyClosed", false);
        return entry;
    }
}
