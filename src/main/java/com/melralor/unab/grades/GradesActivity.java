/*
 * onCreate reads the content map from the intent extras and records in static fields the current
 * activity and whether the flow is "dashStudent". It then places the chosen fragment in
 * main_container and runs the transaction immediately. GradesListFragment reads
 * fromStudentDashboard to decide whether to send its GaEvent. removeModel clears all three grades
 * models together.
 */
package com.melralor.unab.grades;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.grades.model.GradesActivityModel;
import com.melralor.unab.grades.model.GradesModel;
import com.melralor.unab.grades.model.GradesProfessorStudentsModel;

import java.util.HashMap;

/**
 * Hosts the grades screens. The "type" of the content map picks the first one: a student's grades
 * in the course, or the course's students for a professor. The extras go to it unchanged.
 */
public class GradesActivity extends FragmentActivityMelralor {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an older activity leaves a newer one's reference in place.
     */
    public static Context context;
    /**
     * True when opened from the student dashboard flow.
     */
    public static Boolean fromStudentDashboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle bundle = getIntent().getExtras();
        GradesConstants.TYPE type = null;
        // Reset on every creation, so the flag from an earlier launch does not carry into one
        // without the flow.
        fromStudentDashboard = false;
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");
            if (content != null) {
                type = (GradesConstants.TYPE) content.get("type");
                // Compared ignoring case, so "DASHSTUDENT" also matches. The stored value must be
                // a String, or the cast throws.
                if (content.containsKey("com.melralor.unab.flow")
                        && ((String) content.get("com.melralor.unab.flow")).equalsIgnoreCase("dashStudent")) {
                    fromStudentDashboard = true;
                }
            }
        }

        Fragment fragment;
        // A missing map, a missing type, or STUDENT_COURSE all lead to GradesListFragment.
        if (GradesConstants.TYPE.PROFESSOR_COURSE == type) {
            fragment = new GradesStudentsListFragment();
        } else {
            fragment = new GradesListFragment();
        }
        // Passes the same extras, which may be null, so the fragment reads the same content map.
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Adds the class to the shared activities list at most once.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        // Clears the student-grades, course-students and activity-grades models in one step.
        GradesModel.getInstance().removeModel();
        GradesProfessorStudentsModel.getInstance().removeModel();
        GradesActivityModel.getInstance().removeModel();
    }
}
