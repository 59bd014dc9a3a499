package com.melralor.unab.programsummary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.programsummary.model.ProgramSummaryModel;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Entry screen of the program summary. It shows ProgramSummaryListFragment when the student has
 * more than one program, and ProgramSummaryFragment otherwise. The intent's extras ("key") become
 * the fragment's arguments.
 */
public class ProgramSummaryActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle extras = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Stays 1 when the stored list is missing or not JSON, so the summary is shown.
        int size = 1;
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            size = new JSONArray(sp.getString("programList", "")).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Fragment fragment;
        if (size > 1) {
            fragment = new ProgramSummaryListFragment();
        } else {
            fragment = new ProgramSummaryFragment();
        }
        fragment.setArguments(extras);
        fragmentTransaction.add(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the add now, so the fragment's view exists before onCreate returns.
        fragmentManager.executePendingTransactions();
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
        ProgramSummaryModel.getInstance().removeModel();
    }
}
