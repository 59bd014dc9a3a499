/*
 * Hosts the main screen. On creation it puts into main_container either the dashboard fragment for
 * the profile stored in shared preferences or the multiprofile login fragment. Each resume runs
 * dailyLogin, which sends a light-client login through HomeTask when the app was flagged as
 * updated or enough time has passed since the stored daily login time. An activity result code of
 * 100 clears the models and sends the user back to the splash screen. A static context field
 * points at the live instance until it is destroyed.
 */
package com.melralor.unab.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.app.SplashScreen;
import com.melralor.unab.survey.SurveyActivity;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.survey.model.SurveyQuestionModel;
import com.melralor.unab.utils.Action;

import java.util.Date;
import java.util.HashMap;

public class HomeActivity extends FragmentActivityMelralor {


    /**
     * Holds the current HomeActivity instance.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        context = this;

        // Defaults to true, so without a "loadDashboard" extra a dashboard is shown; an explicit
        // false sends the user to login.
        boolean isLogged = true;

        FragmentManager sfm = getSupportFragmentManager();
        FragmentTransaction ft;

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("loadDashboard")) {
            isLogged = extras.getBoolean("loadDashboard");
        }

        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The default "0" matches no profile, so with no stored profile the login fragment is
        // used.
        String profile = user.getString("profile", "0");
        ft = sfm.beginTransaction();
        if (isLogged) {
            if (profile.equals("student")) {
                ft.replace(R.id.main_container,
                        new DashboardStudentFragment());
            } else if (profile.equals("professor")) {
                ft.replace(R.id.main_container,
                        new DashboardProfessorFragment());
            } else if (profile.equals("coordinator")) {
                ft.replace(R.id.main_container,
                        new DashboardCoordinatorFragment());
            } else {
                ft.replace(R.id.main_container,
                        new LoginMultiprofileFragment());
            }
        } else {

            LoginMultiprofileFragment loginMultiprofileFragment = new LoginMultiprofileFragment();
            // Forwards all launch extras, including loadDashboard, to the login fragment.
            loginMultiprofileFragment.setArguments(extras);
            ft.replace(R.id.main_container, loginMultiprofileFragment);
        }
        ft.commit();
    }

    private void dailyLogin() {
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Defaults to time 0 when nothing is stored, so tempDiff is the whole current epoch time
        // in milliseconds and the login runs.
        long lastDailyLogin = user.getLong("dailyLogin", new Date(0).getTime());
        Date currentDate = new Date();

        long tempDiff = currentDate.getTime() - lastDailyLogin;

        // Read, then reset to false before the check, so one update forces the login on only the
        // next resume.
        boolean updatedFromVersion = user.getBoolean("com.melralor.app-updated-sync-login", false);
        SharedPreferences.Editor editor = user.edit();
        editor.putBoolean("com.melralor.app-updated-sync-login", false);
        editor.commit();

        // The threshold is read from preferences and falls back to
        // Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN.
        if (updatedFromVersion || tempDiff > user.getLong("secondsToCheckDailyLogin", Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("username", user.getString("username", null));
            params.put("password", user.getString("password", null));
            params.put("roleId", user.getString("profile", null));
            params.put("deviceId", MelralorApp.getUUID(this));
            // Left empty when the package info lookup fails.
            String version = "";
            try {
                version = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {//si falla deja la version vacia
                e.printStackTrace();
            }
            params.put("clientVersion", version);
            HomeTask homeTask = new HomeTask(this);
            homeTask.setHomeActivity(this);
            homeTask.executeTask(Action.DAILY_LOGIN,
                    HomeConstants.AUTH_LOGIN_LIGHT_CLIENT, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so returning to this screen can trigger the
        // login again.
        dailyLogin();
    }

    @Override
    protected void onDestroy() {
        // Clears the field only while it still points here, since a newer instance's onCreate may
        // already have replaced it.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // The check keeps SurveyActivity from being added twice on repeated calls.
        if (!activities.contains(SurveyActivity.class))
            activities.add(SurveyActivity.class); //agrega SurveyActivity a la lista de actividades
    }

    @Override
    public void removeModel() {
        // Clears the survey and survey question models.
        SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Compares the result code, not the request code, so any result carrying 100 triggers the
        // reset.
        if (resultCode == 100) {
            removeAllModels();
            Intent i = new Intent(this, SplashScreen.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Finishes first, then starts the splash screen. CLEAR_TOP with SINGLE_TOP reuses an
            // existing splash instance and drops the activities above it.
            finish();
            startActivity(i);
        }
    }
}
