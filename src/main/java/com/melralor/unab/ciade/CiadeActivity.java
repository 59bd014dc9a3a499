/*
 * Hosts the CIADE menu screen by inflating the shared main_activity layout and, on a first launch
 * only, adding a CiadeSelectionFragment to main_container. The fragment receives the launching
 * intent's extras as its arguments. The transaction runs at once, so the fragment exists when
 * onCreate returns.
 */
package com.melralor.unab.ciade;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class CiadeActivity extends FragmentActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        Bundle extras = getIntent().getExtras();

        // On recreation the fragment manager restores the fragments already shown.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        CiadeSelectionFragment mFragmentActivityCiadeSelection = new CiadeSelectionFragment();

        // Extras can be null when the intent carries none; the fragment then finds no arguments
        // and leaves its static key as it was.
        mFragmentActivityCiadeSelection.setArguments(extras);

        mFragmentTransaction.add(R.id.main_container, mFragmentActivityCiadeSelection);
        mFragmentTransaction.commit();

        fragmentManager.executePendingTransactions();
    }

    /**
     * Both hooks required by FragmentActivityMelralor do nothing in this activity.
     */
    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }
}
