/*
 * Callers set the key and forceRefresh before executeTask, which reads both. executeTask only
 * decides whether to call the server. The callbacks parse the root chosen by the action, store the
 * list in the matching model under the key, and refresh the matching fragment through its static
 * fields if that fragment is visible with the same key. After a parsed answer or an error they
 * stop the spinner, clear the in-flight flag and persist the model. Every helper branches on the
 * action the same way, so each of the three lists keeps to its own model.
 */
package com.melralor.unab.grades;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.grades.model.GradesActivityModel;
import com.melralor.unab.grades.model.GradesModel;
import com.melralor.unab.grades.model.GradesProfessorStudentsModel;
import com.melralor.unab.grades.model.GradesVO;
import com.melralor.unab.grades.model.StudentsVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one grades list for a key and pushes it into the fragment that shows that key:
 * GET_STUDENTS, a course's students (GradesStudentsListFragment, root "studentsResponse");
 * GET_STUDENTS_GRADES, every student's grade in one activity (GradesStudentsWithGradesFragment,
 * root "gradesActivityResponse"); a null action, one student's grades (GradesListFragment, root
 * "gradesResponse"). Each root holds status "OK"/"NOK", message and list.
 */
public class GradesTask extends MelralorTask {

    /**
     * Null stands for one student's grades. Each helper maps null to GradesModel and
     * GradesListFragment.
     */
    private Action action;
    private String key;
    /**
     * When true, the server is called even if the cache is fresh, and errors are shown.
     */
    private boolean forceRefresh;

    public GradesTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashup, HashMap<String, Object> params) {
        // Stored first, because every helper called below branches on it.
        this.action = action;
        // Errors are shown only for a pull to refresh.
        showError = forceRefresh;

        // A call already running for the key only shows the spinner.
        if (getLastRefresh()) {
            showSwipeRefresh(true);
        } else if (isTimeToRefresh(getLastUpdate()) || forceRefresh) {
            // When callMashup returns false, no request was made: the spinner stops and the
            // in-flight flag stays clear.
            if (callMashup(mashup, params)) {
                showSwipeRefresh(true);
                // Marks the key as in flight, so another executeTask for it before the answer only
                // shows the spinner.
                setLastRefresh(true);
            } else {
                showSwipeRefresh(false);
            }
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // With no response, the method ends here, before the cleanup at its end.
        if (response == null) {
            return;
        }
        try {
            // A missing root object throws JSONException, which leads to the generic error toast
            // below.
            JSONObject root = response.getJSONObject(getRootKey());
            // A missing status becomes "ERR" and takes the default branch.
            String status = getStringFromJSON(root, "status", "ERR");
            // A missing list gives null, which the parsers turn into an empty list, so the screen
            // shows its empty text.
            JSONArray list = root.optJSONArray("list");
            switch (status) {
                case "OK":
                    if (action == null) {
                        List<GradesVO> grades = getGradesList(list);
                        // The model is updated whether or not the screen is shown, so a later
                        // onResume finds the new list.
                        GradesModel.getInstance().setGradesList(key, grades);
                        // The adapter is touched only when the visible fragment's key equals this
                        // task's key.
                        if (isShown(GradesListFragment.key, GradesListFragment.isVisible)) {
                            // The contents are replaced, not appended: the adapter is cleared and
                            // then refilled.
                            GradesListFragment.mAdapter.clear();
                            GradesListFragment.mAdapter.addAll(grades);
                            GradesListFragment.mAdapter.notifyDataSetChanged();
                            GradesListFragment.setVisibilityEmptyList(GradesListFragment.mEmptyList, grades.size());
                        }
                    } else if (action == Action.GET_STUDENTS) {
                        List<StudentsVO> students = getStudentsList(list);
                        GradesProfessorStudentsModel.getInstance().setStudentsList(key, students);
                        if (isShown(GradesStudentsListFragment.key, GradesStudentsListFragment.isVisible)) {
                            GradesStudentsListFragment.mAdapter.clear();
                            GradesStudentsListFragment.mAdapter.addAll(students);
                            GradesStudentsListFragment.mAdapter.notifyDataSetChanged();
                            GradesStudentsListFragment.setVisibilityEmptyList(GradesStudentsListFragment.mEmptyList, students.size());
                        }
                    } else if (action == Action.GET_STUDENTS_GRADES) {
                        List<StudentsVO> students = getStudentsList(list);
                        GradesActivityModel.getInstance().setStudentList(key, students);
                        if (isShown(GradesStudentsWithGradesFragment.key, GradesStudentsWithGradesFragment.isVisible)) {
                            GradesStudentsWithGradesFragment.mAdapter.clear();
                            GradesStudentsWithGradesFragment.mAdapter.addAll(students);
                            GradesStudentsWithGradesFragment.mAdapter.notifyDataSetChanged();
                            GradesStudentsWithGradesFragment.setVisibilityEmptyList(GradesStudentsWithGradesFragment.mEmptyList, students.size());
                        }
                    }
                    break;
                case "NOK":
                    // NOK shows the server's message, or the default error if the message is
                    // missing.
                    showToast(getStringFromJSON(root, "message", getContext().getString(R.string.defaultError)));
                    break;
                default:
                    showToast(getContext().getString(R.string.defaultError));
                    break;
            }
        } catch (JSONException e) {
            // A parse failure still reaches the cleanup below, so the spinner stops and the key
            // can be fetched again.
            e.printStackTrace();
            showToast(getContext().getString(R.string.defaultError));
        }
        // Runs for every parsed answer: the spinner stops and the key may be fetched again.
        showSwipeRefresh(false);
        setLastRefresh(false);
        // Writes the model to storage even when the answer held an error.
        persistData();
        // Refreshes the shown time only after a parsed answer. The error callbacks leave it
        // unchanged.
        updateLastUpdate();
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // Same cleanup as a parsed answer, but the last-update time is not refreshed.
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        setLastRefresh(false);
        persistData();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        // Like the error callback, this frees the key for a new call.
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        setLastRefresh(false);
        persistData();
    }

    /**
     * One root per action, for example GET_STUDENTS reads "studentsResponse". Null and any other
     * action read "gradesResponse".
     */
    private String getRootKey() {
        if (action == Action.GET_STUDENTS) {
            return "studentsResponse";
        } else if (action == Action.GET_STUDENTS_GRADES) {
            return "gradesActivityResponse";
        }
        return "gradesResponse";
    }

    private List<GradesVO> getGradesList(JSONArray list) {
        List<GradesVO> grades = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optJSONObject gives null for an entry that is not an object.
                JSONObject obj = list.optJSONObject(i);
                GradesVO grade = new GradesVO();
                grade.setActivityId(getStringFromJSON(obj, "activityId", ""));
                grade.setName(getStringFromJSON(obj, "name", ""));
                grade.setWeight(getStringFromJSON(obj, "weight", ""));
                // Missing text fields become empty strings, except the grade, which becomes "-".
                grade.setGrade(getStringFromJSON(obj, "grade", "-"));
                grades.add(grade);
            }
        }
        return grades;
    }

    private List<StudentsVO> getStudentsList(JSONArray list) {
        List<StudentsVO> students = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                StudentsVO student = new StudentsVO();
                student.setStudentId(getStringFromJSON(obj, "studentId", ""));
                student.setStudentName(getStringFromJSON(obj, "studentName", ""));
                // Only the activity list carries grades; a student of the course list has none.
                student.setGrade(getStringFromJSON(obj, "grade", action == Action.GET_STUDENTS ? null : "-"));
                students.add(student);
            }
        }
        return students;
    }

    private boolean isShown(String fragmentKey, boolean isVisible) {
        // A null fragment key never matches. For example, task key "C1-7" with a visible fragment
        // on "C1-7" gives true, and the same fragment while paused gives false.
        return isVisible && fragmentKey != null && fragmentKey.equals(key);
    }

    private void showSwipeRefresh(boolean show) {
        if (action == null) {
            // The static layout is also null-checked, since it is set only once the fragment has
            // built its view.
            if (isShown(GradesListFragment.key, GradesListFragment.isVisible) && GradesListFragment.mSwipeRefreshLayout != null) {
                GradesListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else if (action == Action.GET_STUDENTS) {
            if (isShown(GradesStudentsListFragment.key, GradesStudentsListFragment.isVisible) && GradesStudentsListFragment.mSwipeRefreshLayout != null) {
                GradesStudentsListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else if (action == Action.GET_STUDENTS_GRADES) {
            if (isShown(GradesStudentsWithGradesFragment.key, GradesStudentsWithGradesFragment.isVisible) && GradesStudentsWithGradesFragment.mSwipeRefreshLayout != null) {
                GradesStudentsWithGradesFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }
    }

    private void updateLastUpdate() {
        if (action == null) {
            if (isShown(GradesListFragment.key, GradesListFragment.isVisible)) {
                // Shows the model's time for this key in that fragment's action bar.
                GradesListFragment.updateLastUpdate(getLastUpdate(), GradesListFragment.mActionBar);
            }
        } else if (action == Action.GET_STUDENTS) {
            if (isShown(GradesStudentsListFragment.key, GradesStudentsListFragment.isVisible)) {
                GradesStudentsListFragment.updateLastUpdate(getLastUpdate(), GradesStudentsListFragment.mActionBar);
            }
        } else if (action == Action.GET_STUDENTS_GRADES) {
            if (isShown(GradesStudentsWithGradesFragment.key, GradesStudentsWithGradesFragment.isVisible)) {
                GradesStudentsWithGradesFragment.updateLastUpdate(getLastUpdate(), GradesStudentsWithGradesFragment.mActionBar);
            }
        }
    }

    /**
     * The model's last update for the key, used both by isTimeToRefresh and for the shown time.
     */
    private Date getLastUpdate() {
        if (action == Action.GET_STUDENTS) {
            return GradesProfessorStudentsModel.getInstance().getLastUpdate(key);
        } else if (action == Action.GET_STUDENTS_GRADES) {
            return GradesActivityModel.getInstance().getLastUpdate(key);
        }
        return GradesModel.getInstance().getLastUpdate(key);
    }

    /**
     * Each model keeps its own in-flight flag per key, so different keys load independently.
     */
    private boolean getLastRefresh() {
        if (action == Action.GET_STUDENTS) {
            return GradesProfessorStudentsModel.getInstance().getLastRefresh(key);
        } else if (action == Action.GET_STUDENTS_GRADES) {
            return GradesActivityModel.getInstance().getLastRefresh(key);
        }
        return GradesModel.getInstance().getLastRefresh(key);
    }

    private void setLastRefresh(boolean isRefresh) {
        if (action == Action.GET_STUDENTS) {
            GradesProfessorStudentsModel.getInstance().setLastRefresh(key, isRefresh);
        } else if (action == Action.GET_STUDENTS_GRADES) {
            GradesActivityModel.getInstance().setLastRefresh(key, isRefresh);
        } else {
            GradesModel.getInstance().setLastRefresh(key, isRefresh);
        }
    }

    /**
     * Persists only the model that matches the action.
     */
    private void persistData() {
        if (action == Action.GET_STUDENTS) {
            GradesProfessorStudentsModel.getInstance().persistData();
        } else if (action == Action.GET_STUDENTS_GRADES) {
            GradesActivityModel.getInstance().persistData();
        } else {
            GradesModel.getInstance().persistData();
        }
    }

    /**
     * Must be called before executeTask. Models, matching and flags all use this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Must be set before executeTask, which reads it to decide on errors and whether to call the
     * server.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
