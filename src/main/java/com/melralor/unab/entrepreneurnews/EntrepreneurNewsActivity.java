/*
 * Hosts the news detail screen. onCreate inflates the main layout and keeps this instance in a
 * static field. It then puts a new EntrepreneurNewsFragment into the main container and hands it
 * the launching intent's extras as its arguments.
 */
package com.melralor.unab.entrepreneurnews;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class EntrepreneurNewsActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Stored statically so other code can reach this activity; it keeps pointing at this
        // instance until another onCreate replaces it or this instance is destroyed.
        context = this;

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        EntrepreneurNewsFragment newsEventsFragment = new EntrepreneurNewsFragment();
        // getExtras returns null when the intent carries no extras, so the fragment then gets null
        // arguments; its onCreateView checks for that.
        Bundle b = getIntent().getExtras();
        newsEventsFragment.setArguments(b);
        ft.replace(R.id.main_container, newsEventsFragment);
        ft.commit();

        // Runs the committed replace at once, so the fragment's view already exists when onCreate
        // returns rather than on a later pass.
        fm.executePendingTransactions();

    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points here, so an older instance destroyed after a
        // newer one's onCreate leaves the newer reference in place.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {

    }

    @Override
    protected void addToRemove() {

    }
}
