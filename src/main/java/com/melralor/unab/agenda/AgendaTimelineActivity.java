/*
 * Hosts one AgendaEventDetailFragment in main_container and passes it this activity's intent
 * extras as its arguments. The replace is run at once. The static context points at the most
 * recently created instance. onDestroy clears it only while it still refers to this instance, so a
 * newer activity keeps its own reference.
 */
package com.melralor.unab.agenda;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class AgendaTimelineActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        AgendaEventDetailFragment fragment = new AgendaEventDetailFragment();
        fragment.setArguments(getIntent().getExtras());

        ft.replace(R.id.main_container, fragment);

        ft.commit();
        fm.executePendingTransactions();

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

    }

    @Override
    public void removeModel() {

    }
}
