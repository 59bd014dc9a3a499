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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton cache of survey lists per key (the list screen's and the dashboards' keys, e.g.
 * "dashStudent-general"), stored to a private app file. Each entry is a map holding "surveyList",
 * "lastUpdate" and "isRefresh".
 */
public class SurveyModel implements Serializable {

    private static final long serialVersionUID = 2290471853301946625L;
    private static volatile SurveyModel sSurveyModel;
    private static String TAG = SurveyModel.class.getSimpleName();
    private static String FILENAME = "SurveyModel.fwd";
    private HashMap<String, HashMap<String, Object>> surveyList = new HashMap<>();

    private SurveyModel() {
        loadData();
    }

    public static SurveyModel getInstance() {
        if (sSurveyModel == null) {
            synchronized (SurveyModel.class) {
                if (sSurveyModel == null) {
                    sSurveyModel = new SurveyModel();
                }
            }
        }
        return sSurveyModel;
    }

    private void loadData() {
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // getInstance then replaces the static with this new object, so the saved map is
            // copied across.
            sSurveyModel = (SurveyModel) ois.readObject();
            ois.close();
            fis.close();
            surveyList = sSurveyModel.surveyList;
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
                out.writeObject(sSurveyModel);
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
            surveyList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the entry for key, stamping lastUpdate with now and clearing isRefresh.
     */
    public void setSurveyList(String key, List<SurveyVO> list) {
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("surveyList", list);
        entry.put("lastUpdate", new Date());
        entry.put("isRefresh", false);
        surveyList.put(key, entry);
    }

    /**
     * Never null; an unknown key gives an empty list.
     */
    public List<SurveyVO> getSurveyList(String key) {
        checkIfKeyExists(key);
        List<SurveyVO> list = (List<SurveyVO>) surveyList.get(key).get("surveyList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * The cached survey of key with these four ids, or null.
     */
    public SurveyVO getSurvey(String key, String surveyId, String subjectId, String professorId, String programCode) {
        for (SurveyVO survey : getSurveyList(key)) {
            if (surveyId.equals(survey.getSurveyId()) && subjectId.equals(survey.getSubjectId())
                    && professorId.equals(survey.getProfessorId()) && programCode.equals(survey.getProgramCode())) {
                return survey;
            }
        }
        return null;
    }

    /**
     * The surveys of key still to be answered: every one the user has not sent ("answered").
     */
    public int getTotalUnread(String key) {
        int total = 0;
        for (SurveyVO survey : getSurveyList(key)) {
            if (!"answered".equals(survey.getUserStatus())) {
                total++;
            }
        }
        return total;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) surveyList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        surveyList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        surveyList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) surveyList.get(key).get("isRefresh");
    }

    /**
     * Default entry: lastUpdate Date(0) (never), no list, not refreshing.
     */
    private void checkIfKeyExists(String key) {
        if (!surveyList.containsKey(key)) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("lastUpdate", new Date(0));
            entry.put("surveyList", null);
            entry.put("isRefresh", false);
            surveyList.put(key, entry);
        }
    }
}
