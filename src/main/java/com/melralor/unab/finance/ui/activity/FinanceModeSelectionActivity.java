/*
 * Hosts the mode selection fragment in main_container and passes the launch extras to it as
 * arguments. Unlike the other two finance screens, it adds its class to the inherited activities
 * list, and its removeModel clears the shared FinanceModel singleton.
 */
package com.melralor.unab.finance.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.ui.fragment.FinanceModeSelectionFragment;

public class FinanceModeSelectionActivity extends FragmentActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        FinanceModeSelectionFragment fragment = new FinanceModeSelectionFragment();
        fragment.setArguments(getIntent().getExtras());

        ft.replace(R.id.main_container, fragment);
        ft.commit();

    }

    @Override
    protected void addToRemove() {
        // The contains check keeps this class from being listed twice when the method runs more
        // than once.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {

       FinanceModel.getInstance().removeModel();

    }

}
