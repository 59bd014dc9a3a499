/*
 * Hosts one ChallengeDetailsFragment in main_container and hands it the launching intent's extras
 * as its arguments. It also exposes the live instance through a static context field.
 */
package com.melralor.unab.challenge;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class ChallengeActivity extends FragmentActivityMelralor {

    public static Context context;

    public ChallengeActivity() {

    }

    @Override
    protected void addToRemove() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ChallengeActivity.context = this;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ChallengeDetailsFragment fragment = new ChallengeDetailsFragment();
        fragment.setArguments(getIntent().getExtras());

        ft.replace(R.id.main_container, fragment);
        ft.commit();
        // Runs the replace immediately, so the fragment's view exists before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points to this activity, so a newer instance that has
        // since set it is not cleared.
        if (ChallengeActivity.context == this) {
            ChallengeActivity.context = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {

    }
}
