/*
 * Shows the signed-in user's details from the app's package-named SharedPreferences, filling one
 * text view per stored value in onCreate. The stored "profile" string is matched against the
 * student and professor roles to pick a role label. The program and campus rows are hidden when
 * their values are empty. The static context points at the live instance from onCreate until that
 * same instance is destroyed.
 */
package com.melralor.unab.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.utils.Role;

/**
 * The signed-in user's data, as the login left it in the session prefs: name, user name, e-mail,
 * profile, program and campus.
 */
public class ProfileActivity extends FragmentActivityMelralor {

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this instance.
     */
    public static Context context;
    private static final String SCREEN_NAME = "PROFILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_view_normal_p_style1);
        context = this;
        screenName = SCREEN_NAME;
        getSupportActionBar().setTitle(R.string.profile_title);

        // Every read below defaults to the empty string when its key is absent, so a missing entry
        // shows as blank text and, for program and campus, hides its row.
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String profile = user.getString("profile", "");
        // Any profile that matches neither the student nor the professor role, including an empty
        // or missing one, gets the coordinator label.
        int profileName = R.string.profile_coordinator;
        if (Role.PROFILE_STUDENT.getRole().equals(profile)) {
            profileName = R.string.profile_student;
        } else if (Role.PROFILE_PROFESSOR.getRole().equals(profile)) {
            profileName = R.string.profile_professor;
        }

        ((TextView) findViewById(R.id.profile_name_text_view)).setText(user.getString("name", ""));
        ((TextView) findViewById(R.id.profile_username_text_view)).setText(user.getString("username", ""));
        ((TextView) findViewById(R.id.profile_email_text_view)).setText(user.getString("email", ""));
        ((TextView) findViewById(R.id.profile_role_text_view)).setText(profileName);
        ((TextView) findViewById(R.id.profile_program_text_view)).setText(user.getString("programName", ""));
        ((TextView) findViewById(R.id.profile_campus_text_view)).setText(user.getString("campusName", ""));
        // Professors and coordinators log in with no program list: no program or campus is stored.
        findViewById(R.id.profile_program_row).setVisibility(user.getString("programName", "").isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_campus_row).setVisibility(user.getString("campusName", "").isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // A newer ProfileActivity may already have put itself in context; clearing only our own
        // reference leaves its value in place.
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
