package com.melralor.unab.services;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.services.model.ServicesModel;

/**
 * A list screen driven by its extras: "MASHUP_NAME" is the server function that gives the list,
 * "key" caches it, "type" goes to the server, "SCREEN_TITLE" and "EMPTY_LIST_TEXT" are shown, and
 * "SCREEN_NAME" and "DETAIL_NAME" name the list and the detail for analytics.
 */
public class ServicesActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        // On recreation the fragment manager restores the fragments already shown.
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ServicesListFragment fragment = new ServicesListFragment();
        // The extras are passed on unchanged as the list's arguments.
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
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        ServicesModel.getInstance().removeModel();
    }
}
