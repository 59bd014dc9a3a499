/*
 * Runs the two network calls of the sign-in screen, a login request and a request for how-to-login
 * help text, and handles their JSON replies. executeTask records the action, sets the inherited
 * showError and forceToResponse flags and calls doLogin or doHowToLogin, which pass the URL and
 * parameters to callMashup from the base task. When the reply arrives, mashupFinishedWithResponse
 * branches on the stored action. A successful login writes the user's profile into the app's
 * private SharedPreferences, opens HomeActivity and closes the welcome and current activities. A
 * successful help reply stores the text and shows HowToLoginFragment, while failures end in a
 * toast.
 */
package com.melralor.unab.publicinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.home.HomeActivity;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends MelralorTask {
    /**
     * Set by executeTask before the call starts and read again in mashupFinishedWithResponse, so
     * the reply is parsed by the branch that sent the request; switching on it while it is still
     * null throws.
     */
    private Action action;
    /**
     * Username and password are copied from the login parameters so they can be saved to
     * preferences once the server accepts the login.
     */
    private String username;
    private String password;

    /**
     * When progress is true a non-cancelable ProgressDialog is placed in the inherited dialog
     * field; otherwise the field keeps whatever the base class set, which is why every dismiss
     * below checks for null.
     */
    public LoginTask(Context context, boolean progress) {
        super(context);

        if (progress) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
    }

    /**
     * Expects params to hold the username and password as Strings under those keys; a value of
     * another type fails the cast. Returns true when callMashup starts the call, and on false
     * dismisses any progress dialog and returns false.
     */
    public boolean doLogin(String url, HashMap<String, Object> params) {
        username = (String)params.get("username");
        password = (String)params.get("password");

        if (!callMashup(url, params)) {
            if (dialog != null) dialog.dismiss();
        }
        else return true;

        return false;
    }

    /**
     * Same flow as doLogin but keeps no credentials, since the help request needs none afterwards.
     */
    public boolean doHowToLogin(String url, HashMap<String, Object> params) {
        if (!callMashup(url, params)) {
            if (dialog != null) dialog.dismiss();
        }
        else return true;

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        // The base handler runs first; the code below reads the inherited response field. Any
        // JSONException, such as a missing status or a programList entry without programId, lands
        // in the catch at the end as the generic error toast, and because commit comes after all
        // parsing, no partial login is saved.
        super.mashupFinishedWithResponse(result);

        try {
            switch (action) {

                case LOGIN:

                    // getJSONObject throws JSONException when loginResponse is absent, sending
                    // control straight to the catch.
                    JSONObject jsonObject = response.getJSONObject("loginResponse");

                    if (jsonObject != null) {
                        String status = jsonObject.getString("status");

                        // Status OK saves the session, NOK shows the server's own message, and any
                        // other status shows the generic error.
                        if (status.equals("OK")) {
                            // The third argument of each helper call is the fallback passed for
                            // that field, for example "-" for email and "ERROR" for imageUrl and
                            // qr.
                            String roleId = getStringFromJSON(jsonObject, "roleId", "");
                            String userTokens = getJSONObjectFromJSON(jsonObject, "userTokens", "");
                            String name = getStringFromJSON(jsonObject, "name", "");
                            String userId = getStringFromJSON(jsonObject, "userId", "");
                            String userNC = getStringFromJSON(jsonObject, "userNC", "");
                            String profile = getStringFromJSON(jsonObject, "profile", "");
                            String email = getStringFromJSON(jsonObject, "email", "-");
                            String dashboardName = getStringFromJSON(jsonObject, "dashboardName", "");
                            String image = getStringFromJSON(jsonObject, "imageUrl", "ERROR");
                            String qr = getStringFromJSON(jsonObject, "qr", "ERROR");
                            getStringFromJSON(jsonObject, "period", "");
                            getStringFromJSON(jsonObject, "campus_code", "");
                            // Program fields start as the text "null" or empty and are filled only
                            // from programList below, and only for the student or multiprofile
                            // profile.
                            String campus = "null";
                            String programId = "null";
                            String campusName = "";
                            String programName = "";
                            String programStartYear = "null";
                            String userType = getStringFromJSON(jsonObject, "user_type", "");
                            String studentUserType = getStringFromJSON(jsonObject, "student_user_type", "");
                            String professorUserType = getStringFromJSON(jsonObject, "professor_user_type", "");
                            String roleType = getStringFromJSON(jsonObject, "role_type", "");
                            boolean isDirector = getBooleanFromJSON(jsonObject, "isDirector", false);
                            String entreprenuerStatus = getStringFromJSON(jsonObject, "entreprenuerStatus", "0");
                            String entreprenuerImgUrl = getStringFromJSON(jsonObject, "entreprenuerImgUrl", "");
                            String policyStatus = getStringFromJSON(jsonObject, "policyStatus", "PENDING");
                            String policyHtml = getStringFromJSON(jsonObject, "policyHtml", "");
                            String policyUrl = getStringFromJSON(jsonObject, "policyUrl", "");
                            String policyFullUrl = getStringFromJSON(jsonObject, "policyFullUrl", "");
                            String userGA = getStringFromJSON(jsonObject, "userGA", "");
                            SharedPreferences user = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor userEditor = user.edit();
                            JSONArray programList = new JSONArray();
                            StringBuilder programNames = new StringBuilder();

                            if (jsonObject.has("programList")) {
                                programList = jsonObject.getJSONArray("programList");

                                if (profile.equals("student") || profile.equals("multiprofile")) {
                                    // Exactly one program fills every program field from that
                                    // entry. Zero or several entries leave programId, campus,
                                    // campusName and programStartYear at their initial values and
                                    // only build programName, joining the names with commas, so
                                    // programs A and B give "A,B".
                                    if (programList.length() == 1) {
                                        programId = programList.getJSONObject(0).getString("programId");
                                        campus = programList.getJSONObject(0).getString("campus_code");
                                        campusName = programList.getJSONObject(0).getString("campus_name");
                                        programName = programList.getJSONObject(0).getString("programName");
                                        programStartYear = programList.getJSONObject(0).getString("programStartYear");
                                    } else {
                                        for (int i = 0; i < programList.length(); i++) {
                                            programNames.append(programList.getJSONObject(i).getString("programName"));
                                            programNames.append(",");
                                        }

                                        // Drops the comma added after the last name; the length
                                        // check keeps an empty list from calling substring(0, -1),
                                        // so zero programs leave programName empty.
                                        if (programNames.length() > 0) {
                                            programName = programNames.toString().substring(0, programNames.length() - 1);
                                        }
                                    }
                                }
                            }

                            /* Check if it's a multiprofile too */
                            boolean isMultiprofile = false;

                            // roleId "3" alone marks the user as multiprofile, whatever the
                            // profile field says.
                            if (roleId.equals("3")) {
                                isMultiprofile = true;
                            }

                            // The token text is parsed into a JSONObject before storing, so a
                            // malformed value throws and nothing is committed; an empty value
                            // stores the marker NOMOODLE instead.
                            if (!userTokens.equals("")) {
                                JSONObject userTokensJSON = new JSONObject(userTokens);
                                userEditor.putString("userTokens", userTokensJSON.toString());
                            } else {
                                userEditor.putString("userTokens", "NOMOODLE");
                            }

                            // Every value goes into the private preferences file named after the
                            // package, and none is written until commit is called below.
                            userEditor.putString("programList", programList.toString());
                            userEditor.putBoolean("login", true);
                            userEditor.putString("roleId", roleId);
                            userEditor.putString("name", name);
                            userEditor.putString("userId", userId);
                            userEditor.putString("userNC", userNC);
                            userEditor.putString("profile", profile);
                            userEditor.putString("username", username);
                            userEditor.putString("password", password);
                            userEditor.putBoolean("isMultiprofile", isMultiprofile);
                            // dailyLogin stores the login moment in milliseconds since the epoch.
                            userEditor.putLong("dailyLogin", new Date().getTime());
                            userEditor.putBoolean("isRegister", false);
                            userEditor.putString("email", email);
                            userEditor.putString("dashboardName", dashboardName);
                            userEditor.putString("programId", programId);
                            userEditor.putString("image", image);
                            userEditor.putString("qr", qr);
                            userEditor.putString("campus", campus);
                            userEditor.putString("campusName", campusName);
                            userEditor.putString("userType", userType);
                            userEditor.putString("studentUserType", studentUserType);
                            userEditor.putString("professorUserType", professorUserType);
                            userEditor.putString("roleType", roleType);
                            userEditor.putBoolean("isDirector", isDirector);
                            userEditor.putString("programName", programName);
                            userEditor.putString("programStartYear", programStartYear);
                            userEditor.putString("entreprenuerStatus", entreprenuerStatus);
                            userEditor.putString("entreprenuerImgUrl", entreprenuerImgUrl);
                            // hedquarterId receives the same campus value stored under campus.
                            userEditor.putString("hedquarterId", campus);
                            userEditor.putString("policyHtml", policyHtml);
                            userEditor.putString("policyUrl", policyUrl);
                            userEditor.putString("policyFullUrl", policyFullUrl);
                            userEditor.putString("policyStatus", policyStatus);
                            userEditor.putString("userGA", userGA);
                            // commit writes synchronously, so the profile is saved before
                            // HomeActivity is started.
                            userEditor.commit();
                            Context ctx = getContext();
                            Intent intent = new Intent(ctx, HomeActivity.class);

                            // Starts home, then finishes the registered WelcomeActivity, if there
                            // is one, and the activity this task runs in; the cast requires the
                            // task's context to be an Activity.
                            ctx.startActivity(intent);
                            WelcomeActivity.finishActivity();
                            ((Activity)getContext()).finish();
                        } else if (status.equals("NOK")) {
                            showToast(jsonObject.getString("message"));
                        } else showToast(getContext().getString(R.string.defaultError));
                    }

                    break;
                case HOW_TO_LOGIN:

                    // jsonObject is reused here because both cases share one switch scope; a
                    // missing helpResponse key throws into the catch.
                    jsonObject = response.getJSONObject("helpResponse");

                    if (jsonObject != null) {
                        String status = jsonObject.getString("status");

                        if (status.equals("OK")) {
                            String information = jsonObject.getString("information");

                            // Stores the help text in the object returned by
                            // MelralorApp.getHowtologinvo() before the fragment is shown.
                            MelralorApp.getHowtologinvo().setInformation(information);

                            Activity activity = (Activity)getContext();

                            // The swap happens only while the host supports fragments and
                            // LoginFragment.isVisible is set, so a reply arriving after the user
                            // left the login form only stores the text. addToBackStack lets Back
                            // return to the form, and executePendingTransactions applies the
                            // replace at once.
                            if (activity instanceof FragmentActivity && LoginFragment.isVisible) {
                                FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();

                                ft.replace(R.id.main_container, new HowToLoginFragment());
                                ft.addToBackStack(null);
                                ft.commit();

                                fm.executePendingTransactions();
                            }
                        } else if (status.equals("NOK")) {
                            showToast(jsonObject.getString("message"));
                        } else showToast(getContext().getString(R.string.defaultError));
                    }

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getContext().getString(R.string.defaultError));
        }
    }

    @Override
    public boolean executeTask(Action action, String url, HashMap<String, Object> params) {
        // The action is stored first so the reply handler can branch on it. Both actions set
        // showError and forceToResponse before starting the call, and the method returns false
        // whatever doLogin or doHowToLogin report.
        this.action = action;

        switch (action) {
            case LOGIN:
                showError = true;
                forceToResponse = true;
                doLogin(url, params);
                break;
            case HOW_TO_LOGIN:
                showError = true;
                forceToResponse = true;
                doHowToLogin(url, params);
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        // Every failure, whatever the error object, shows the generic error and dismisses the
        // dialog if one was created; the base handler is not called.
        showToast(getContext().getString(R.string.defaultError));
        if (dialog != null) dialog.dismiss();
    }
}
