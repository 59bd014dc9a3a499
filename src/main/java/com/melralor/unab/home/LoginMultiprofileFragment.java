/*
 * Shows two image buttons for choosing the student or professor profile and sends the choice to
 * HomeTask together with the stored credentials and device data. The fragment owns the static
 * progress dialog that HomeTask shows and dismisses: the dialog is created with the view and
 * released when the view is destroyed. HomeTask calls loadDashboard back after a successful login.
 * Depending on the "changeProfile" argument, loadDashboard either returns a result to the calling
 * activity or opens HomeActivity.
 */
package com.melralor.unab.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.Role;

import java.util.HashMap;

/**
 * Fragment for Multiprofile login
 */
public class LoginMultiprofileFragment extends FragmentMelralor {
    /**
     * Static so that HomeTask can reach it without a reference to this fragment. It is null before
     * onCreateView and after onDestroyView.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * Read from the arguments, and false when no arguments are given. It decides how loadDashboard
     * leaves the screen.
     */
    private boolean changeProfile;
    private static final String SCREEN_NAME = "PROFILE SELECTION";


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_multiprofile_view_normal_p_style1, container, false);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().hide();
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.access_multiprofile_desc);
        changeProfile = false;
        Bundle args = getArguments();
        if (args != null) {
            changeProfile = args.getBoolean("changeProfile");
        }
        // instantiate the view items
        ImageView studentButton = view.findViewById(R.id.multiprofile_student_btn);
        ImageView professorButton = view.findViewById(R.id.multiprofile_professor_btn);
        studentButton.setOnClickListener(onClickStudent);
        professorButton.setOnClickListener(onClickProfessor);
        // progressbar
        String progressMessage = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(progressMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // setAlpha needs API 11, one above GINGERBREAD_MR1, so the pressed-state dimming is only
        // attached on newer devices.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            studentButton.setOnTouchListener(onTouch);
            professorButton.setOnTouchListener(onTouch);
        }
        return view;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        // Assigned before the base onCreate runs, so the screen name is already set during it.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so that HomeTask's null checks skip a dialog whose window is gone.
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    private View.OnClickListener onClickStudent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // login multiprofile
            doLoginMultiprofile(Role.STUDENT.getRole(), Role.PROFILE_STUDENT.getRole() );
        }
    };
    private View.OnClickListener onClickProfessor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // login multiprofile prof
            doLoginMultiprofile( Role.PROFESSOR.getRole(), Role.PROFILE_PROFESSOR.getRole());
        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha((float) 0.5);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha((float) 1.0);
            }
            // Returns false so the touch is not consumed and the click listener still fires.
            return false;
        }
    };

    /**
     * Credentials and identifiers come from the same preferences file that HomeTask writes.
     * Missing keys are sent as empty strings.
     */
    private HashMap getParameters() {
        HashMap parameters = new HashMap();
        SharedPreferences prf = getActivity().getSharedPreferences(((getActivity()).getPackageName()), Context.MODE_PRIVATE);
        parameters.put("username", prf.getString("username", ""));
        parameters.put("userId", prf.getString("userId",""));
        parameters.put("password", prf.getString("password",""));
        // The "carrerCode" parameter is filled from the "programId" preference.
        parameters.put("carrerCode", prf.getString("programId",""));
        parameters.put("os_version", System.getProperty("os.version"));
        parameters.put("model", Build.MODEL);
        parameters.put("deviceId", MelralorApp.getUUID(this.getActivity()));
        return parameters;
    }

    /**
     * Each click builds a new task. The role and profile are stored on the task so it can save
     * them on success, and the profile is also sent in the request.
     */
    private void doLoginMultiprofile(String role, String profile) {
        HomeTask task = new HomeTask(getActivity());
        task.setLoginMultiprofileFragment(this);
        task.setRoleId(role);
        task.setProfile(profile);
        HashMap parameters = getParameters();
        parameters.put("profile", profile);
        task.executeTask(Action.MULTIPROFILE, "authLoginMultiprofileClientV2", parameters);
    }


    /**
     * Called by HomeTask after the new profile has been committed to preferences.
     */
    public void loadDashboard() {
        // Return to the caller when changing profile, otherwise open the dashboard
        if (changeProfile) {
            Intent returnIntent = new Intent();
            // Result code 200 with an empty intent tells the caller that the profile was changed.
            getActivity().setResult(200, returnIntent);
            getActivity().finish();
        } else {
            Intent i = new Intent(getActivity(), HomeActivity.class);
            // CLEAR_TOP reuses an existing HomeActivity and removes the activities above it,
            // instead of stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
        }
    }
}
