/*
 * Hosts a CoordinatorListFragment in the shared main_activity layout and passes the intent extras
 * to it as arguments. The fragment is added only on a first launch. On recreation the transaction
 * is committed empty, because the fragment manager restores the existing fragment.
 */
package com.melralor.unab.coordinator;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class CoordinatorActivity extends FragmentActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        Bundle extras = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();

        CoordinatorListFragment mFragmentCoordinatorListFragment = new CoordinatorListFragment();
        mFragmentCoordinatorListFragment.setArguments(extras);

        if (savedInstanceState == null) {
            mFragmentTransaction.add(R.id.main_container, mFragmentCoordinatorListFragment);
        }
        mFragmentTransaction.commit();

        fragmentManager.executePendingTransactions();
    }

    /**
     * Both hooks required by FragmentActivityMelralor have empty bodies here.
     */
    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }

}
