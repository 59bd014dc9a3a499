/*
 * Chooses the first entrepreneur screen from the stored "entreprenuerStatus" preference and places
 * it in main_container. It forwards the launching intent's extras as that fragment's arguments. A
 * public static context field points at the live instance and is cleared when that instance is
 * destroyed.
 */
package com.melralor.unab.entrepreneurprofile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

/**
 * Hosts the entrepreneur profile screens
 */
public class EntrepreneurProfileActivity extends FragmentActivityMelralor {

    public static Context context;
    private SharedPreferences user;

    /**
     * It sets up the layout to activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Check for entrepreneur registered or not
        String entrepreneursStatus = user.getString("entreprenuerStatus", "0");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transactionHome = fragmentManager.beginTransaction();
        //if user already registered
        if (entrepreneursStatus.equals("1")) {
            EntrepreneurProfileDetails fragment = new EntrepreneurProfileDetails();
            // EntrepreneurProfileDetails reads its key from the "com.melralor.unab.content" map
            // inside these extras.
            fragment.setArguments(getIntent().getExtras());
            transactionHome.replace(R.id.main_container, fragment);
        } else {        // new user
            EntrepreneurFragment fragment = new EntrepreneurFragment();
            fragment.setArguments(getIntent().getExtras());
            transactionHome.replace(R.id.main_container, fragment);
        }
        transactionHome.commit();
        // Runs the commit now, so the fragment exists by the time onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so destroying an older
        // instance after a newer one started keeps the newer reference.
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
