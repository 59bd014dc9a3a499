/*
 * Hosts AgendaNewsListFragment as its only screen, passing it the launching intent's extras
 * unchanged, and marks "emp" notifications read when opened. A static context points at the live
 * instance while it exists.
 */
package com.melralor.unab.agenda;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaNewsModel;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.notificationcore.NotificationCore;

public class AgendaActivity extends FragmentActivityMelralor {
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        context = this;

        Bundle extras = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction t = fm.beginTransaction();

        AgendaNewsListFragment fragment;

        fragment = new AgendaNewsListFragment();
        fragment.setArguments(extras);

        t.replace(R.id.main_container, fragment);

        t.commit();
        // Runs the queued replace at once instead of on a later pass of the main thread.
        fm.executePendingTransactions();

        //Marking as read notification
        NotificationCore.markRead("emp", null, null);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer AgendaActivity that already set it is
        // not wiped.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Registers this class in the inherited activities list; the contains test keeps it from
        // being added twice.
        if (!activities.contains(this.getClass()))
            activities.add(this.getClass());
    }

    @Override
    public void removeModel() {
        AgendaNewsModel.getInstance().removeModel();
    }
}
