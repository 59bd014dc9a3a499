/*
 * Hosts the assignment screens in one container. On first creation it adds the list fragment to
 * main_container and passes the launching intent's extras as that fragment's arguments. On
 * recreation it returns early and leaves the fragment manager's restored fragments as they are.
 * The activity stores itself in a static context, and onDestroy clears that only if it still
 * refers to this instance.
 */
package com.melralor.unab.assignment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.assignment.model.AssignmentModel;

public class AssignmentActivity extends FragmentActivityMelralor{
    /**
     * Set in onCreate; other code reaches the current instance through this.
     */
    public static Context context;

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the reference, so only this instance's own
        // entry is cleared.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // The class is added once, so repeated calls never add it twice.
        if(!activities.contains(this.getClass())){
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        // Hands off to the singleton model's removeModel.
        AssignmentModel.getInstance().removeModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        // On recreation the fragment manager restores the existing list fragment
        if (savedInstanceState != null)
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        Bundle bundle = getIntent().getExtras();
        AssignmentListFragment fragment = new AssignmentListFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the add now instead of later, so the list fragment exists before onCreate returns.
        fragmentManager.executePendingTransactions();        
    }
}
