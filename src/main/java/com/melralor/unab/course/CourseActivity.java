package com.melralor.unab.course;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.course.model.CourseModel;

import java.util.HashMap;

/**
 * Hosts the course list; a tap in DASH mode puts the course detail in the same container. The
 * extras' content map goes to CourseListFragment unchanged.
 */
public class CourseActivity extends FragmentActivityMelralor {

    public static Context context;
    /**
     * True when the list was opened from the student dashboard, so the course screens send their
     * analytics events.
     */
    public static Boolean fromStudentDashboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();
        // Reset on every create, so a flow of an earlier launch does not carry over.
        fromStudentDashboard = false;
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");
            if (content != null && content.containsKey("com.melralor.unab.flow")
                    && ((String) content.get("com.melralor.unab.flow")).equalsIgnoreCase("dashStudent")) {
                fromStudentDashboard = true;
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CourseListFragment list = new CourseListFragment();
        list.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, list);
        fragmentTransaction.commit();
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
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        CourseModel.getInstance().removeModel();
    }
}
