package com.melralor.unab.survey;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.survey.model.SurveyQuestionModel;

/**
 * Hosts the survey screens: the list goes into main_container on creation, and the description,
 * question and summary fragments later replace it there.
 */
public class SurveyActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        // On recreation the fragment manager restores the fragments already shown.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The extras are passed on unchanged; SurveyListFragment reads "key" and "type" from the
        // "com.melralor.unab.content" map in them.
        SurveyListFragment list = new SurveyListFragment();
        list.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.main_container, list);
        fragmentTransaction.commit();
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
        SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
    }
}
