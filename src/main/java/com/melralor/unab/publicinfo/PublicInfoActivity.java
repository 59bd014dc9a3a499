/*
 * Hosts the public area. onCreate shows a one-time notice when the showAlertDaily preference is
 * set, then places MiniDashFragment in main_container. The notice text depends on showAlertUpdate.
 */
package com.melralor.unab.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class PublicInfoActivity extends FragmentActivityMelralor {

    /**
     * Both removal hooks from the base activity are left empty here.
     */
    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        getSupportActionBar().hide();

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean showAlertDaily = sharedPreferences.getBoolean("showAlertDaily", false);
        boolean showAlertUpdate = sharedPreferences.getBoolean("showAlertUpdate", false);

        if (showAlertDaily) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setPositiveButton(getString(R.string.ok), null);
            dialog.setCancelable(false);

            if (showAlertUpdate) dialog.setMessage(getString(R.string.daily_login_update_message));
            else dialog.setMessage(getString(R.string.daily_login_message));

            dialog.show();
            // Clearing the flag after showing keeps the notice from returning on recreation;
            // showAlertUpdate is left unchanged.
            editor.putBoolean("showAlertDaily", false);
            editor.commit();
        }

        // On recreation the fragment manager restores the dashboard itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MiniDashFragment dashFragment = new MiniDashFragment();

        ft.replace(R.id.main_container, dashFragment);
        ft.commit();
        fm.executePendingTransactions();
    }
}
