/*
 * Hosts the schedule list screen. It reads the launch extras and notes whether the flow came from
 * the student dashboard. On first creation it adds a ScheduleListFragment that gets those same
 * extras as its arguments. A static reference to the live instance is kept while it exists, and
 * the class registers itself for removal along with the shared schedule model.
 */
package com.melralor.unab.schedule;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.schedule.model.ScheduleModel;

/**
 * Activity that hosts the schedule list.
 *
 */
public class ScheduleActivity extends FragmentActivityMelralor {
    public static Context context;
    public static Boolean fromStudentDashboard = false;
    /**
     * Creates a new instance of the class.
     */
    public ScheduleActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();
        // Reset on every creation so a dashboard flag from an earlier launch does not carry over;
        // only a flow extra equal to dashStudent, in any letter case, sets it.
        fromStudentDashboard=false;
        if (bundle.containsKey("com.melralor.unab.flow")) {
            String flow = bundle.getString("com.melralor.unab.flow");
            if (flow.equalsIgnoreCase("dashStudent")) {
                fromStudentDashboard = true;
            }
        }

        // On recreation the fragment manager restores the fragments already shown.
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ScheduleListFragment fragment = new ScheduleListFragment();
        // The whole extras bundle becomes the fragment's arguments, from which it reads key, type
        // and course.
        fragment.setArguments(bundle);
        ft.add(R.id.main_container, fragment);
        ft.commit();

        // Runs the add right away instead of waiting for the next main-loop pass.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer instance that already replaced it keeps
        // its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        if(!activities.contains(this.getClass())){
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        // Drops the shared schedule model's data when the screen is removed.
        ScheduleModel.getInstance().removeModel();
    }
}
