/*
 * Login screen. It shows a privacy disclaimer whose link comes from shared preferences, reads the
 * username and password, and requires the privacy checkbox before sending them. With the box
 * checked, doLoginAction builds post data from the credentials, language, device id, OS version,
 * model and app version, then runs LoginTask with the LOGIN action. With it unchecked, an alert
 * explains either the disclaimer or the missing fields. The how-to-login button runs LoginTask
 * with HOW_TO_LOGIN, and the static isVisible flag follows whether the fragment is showing.
 */
package com.melralor.unab.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.utils.Action;

import java.util.HashMap;

public class LoginFragment extends FragmentMelralor {

    /**
     * One builder is reused by every alert, and its message is replaced before each show.
     */
    AlertDialog.Builder alert;

    private static final String SCREEN_NAME = "LOGIN";
    /**
     * Static, so other code can read it without a reference to this fragment; it is set in
     * onCreateView and onResume and cleared in onPause.
     */
    public static boolean isVisible;
    /**
     * Mirrors the privacy checkbox and starts as false, so login is blocked until the box is
     * checked.
     */
    private boolean privacyflag;
    private EditText mUsernameTextView;
    private EditText mPasswordTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String defaultPrivacy = "http://www.university.example/";
        // Falls back to the default address when no "privacy" value has been saved.
        String privacy = sharedPreferences.getString("privacy", defaultPrivacy);

        isVisible = true;

        TextView privicyText;
        Button goBackButton;
        Button loginButton;
        Button howToLoginButton;

        view = inflater.inflate(R.layout.login_view_normal_p_style1, container, false);
        privicyText = (TextView) view.findViewById(R.id.privicytext);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.access_login_desc);
        String disclaimer;
        // The disclaimer resource takes the privacy address as its format argument; Html.fromHtml
        // renders it, and LinkMovementMethod makes its link clickable.
        disclaimer = String.format(getResources().getString(R.string.login_disclaimer), privacy);
        privicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privicyText.setText(Html.fromHtml(disclaimer));
        goBackButton = (Button) view.findViewById(R.id.login_go_back_btn);
        String okString = getString(R.string.ok);
        loginButton = (Button) view.findViewById(R.id.login_btn);
        howToLoginButton = (Button) view.findViewById(R.id.howtologin_btn);
        mUsernameTextView = (EditText) view.findViewById(R.id.username_edit_text);
        mPasswordTextView = (EditText) view.findViewById(R.id.password_edit_text);
        CheckBox cbPrivacy = (CheckBox) view.findViewById(R.id.privacytoggle);

        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyflag = isChecked;
            }
        });


        alert = new AlertDialog.Builder(getActivity());
        // A null listener means OK only closes the alert.
        alert.setPositiveButton(okString, null);
        // Assign listeners
        loginButton.setOnClickListener(onClickLogin);
        howToLoginButton.setOnClickListener(onClickHowToLogin);
        goBackButton.setOnClickListener(goBackToMiniDash);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the name is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /*** Listeners ***/

    /**
     * onClickLogin
     * Launches LoginTask to login into application
     *
     */
    private View.OnClickListener onClickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With consent given, the raw field text goes to doLoginAction, which does its own
            // blank check.
            if(privacyflag) {
                doLoginAction(mUsernameTextView.getText().toString(), mPasswordTextView.getText().toString());
            }else{
                // Without consent, the alert depends on the fields: with both filled it shows the
                // disclaimer alert, but a password of "  " trims to "" and shows the
                // username-and-password alert instead.
                if (mUsernameTextView.getText() != null && !(mUsernameTextView.getText().toString().trim()).equals("")
                        && mPasswordTextView.getText() != null && !(mPasswordTextView.getText().toString().trim()).equals("")) {

                    alert.setMessage(getString(R.string.login_disclaimer_alert));
                    alert.show();

                }else{

                    alert.setMessage(getString(R.string.login_alert_user_and_pass));
                    alert.show();

                }

            }
        }

    };


    /**
     * onClickHowToLogin
     * Launches LoginTask to get how to login information
     */
    private View.OnClickListener onClickHowToLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doHowToLoginAction();
        }
    };

    /**
     * goBackToMiniDash
     * Pops the previous fragment from the back stack
     */
    private View.OnClickListener goBackToMiniDash = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to whichever fragment is below this one on the back stack.
            getFragmentManager().popBackStack();
        }
    };


    /**
     * Touch listener that changes button opacity while pressed
     *
     */

    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5F);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0F);
            }

            // Returning false does not consume the event, so the view still receives its clicks.
            return false;
        }
    } ;


    /**
     * doLoginAction
     * Launches LoginTask with user's credentials and device information
     * Uses postData parameter to send username and password
     *
     */
    private void doLoginAction(String username, String password) {

        // Only the check trims; the values sent are untrimmed, so " ana " is posted with its
        // spaces.
        if (username.trim().length() > 0 && password.trim().length() > 0) {

            HashMap<String, Object> postData = new HashMap<>();
            postData.put("username", username);
            postData.put("password", password);
            postData.put("lang", "es");
            String unique_id = MelralorApp.getUUID(getActivity());
            // This is the JVM's os.version property, which on Android gives the kernel version
            // rather than the Android release.
            String os_version = System.getProperty("os.version");
            String model = android.os.Build.MODEL;

            postData.put("deviceId",unique_id);
            postData.put("os_version",os_version);
            postData.put("model",model);

            String versionName = "";

            try {
                // If the package lookup fails, clientVersion is sent as an empty string.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            postData.put("clientVersion", versionName);

            // A new LoginTask is made for each login attempt.
            LoginTask loginAppTask = new LoginTask(getActivity(), true);
            loginAppTask.executeTask(Action.LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, postData);


        } else {


            alert.setMessage(getString(R.string.login_alert_user_and_pass));
            alert.show();
        }

    }

    /**
     * doHowToLoginAction
     * Launches LoginTask to get how to login information
     */
    private void doHowToLoginAction() {

        HashMap<String, Object> postData = new HashMap<>();
        // The how-to-login request sends only the language; no credentials are needed.
        postData.put("lang", "es");

        LoginTask loginAppTask = new LoginTask(getActivity(), true);
        loginAppTask.executeTask(Action.HOW_TO_LOGIN, LoginConstants.AUTH_LOGIN_HELP, postData);

    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared whenever the fragment pauses, so isVisible is true only between onResume and
        // onPause.
        isVisible = false;
    }

}
