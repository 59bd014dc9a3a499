/*
 * Runs the two login calls made from the home screens and saves what they return to the app's
 * private SharedPreferences. executeTask records which action is running and starts the remote
 * call. The result comes back through one of three callbacks. For the profile choice, a success
 * stores tokens, role, profile and program, then hands control back to the fragment, which opens
 * the dashboard. For the daily check, a success refreshes the stored user data, while a rejection
 * wipes the session and sends the user to the public screen. The static progress dialog is shared
 * with LoginMultiprofileFragment: it is shown here and dismissed on every outcome of the profile
 * call.
 */
package com.melralor.unab.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.publicinfo.PublicInfoActivity;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTask extends MelralorTask {

    /**
     * Set by executeTask and read by every callback to pick the branch, so a task should run one
     * action at a time.
     */
    private Action action;
    /**
     * Set by the fragment before executeTask and written to the "roleId" preference only when the
     * profile call returns OK.
     */
    private String roleId;
    private String profile;
    private HomeActivity homeActivity;

    private LoginMultiprofileFragment loginMultiprofileFragment;

    public HomeTask(Context context) {
        super(context);
    }

    /**
     * For MULTIPROFILE, the shared dialog is shown only when callMashup reports that the call
     * started, and it needs onCreateView to have built it first. DAILY_LOGIN gives up quietly when
     * there is no connection, so a stored session is never reset while offline. The result is
     * false on every path.
     */
    @Override
    public boolean executeTask( Action action, String methodName, HashMap<String, Object> parameters) {
        this.action = action;
        switch (action) {
            case MULTIPROFILE:
                this.showError = true;
                if (callMashup(methodName, parameters)) {
                    LoginMultiprofileFragment.mProgressDialog.show();
                }
                break;
            case DAILY_LOGIN:
                if (!isConnectedToInternet()) return false;
                callMashup(methodName, parameters);
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        super.mashupFinishedWithResponse(object);
        if (response != null) {
            switch (action) {
                case MULTIPROFILE:
                    // The dialog is dismissed before parsing so that it closes on every outcome,
                    // including parse failures. It is null if the fragment's view was already
                    // destroyed.
                    if (LoginMultiprofileFragment.mProgressDialog != null) LoginMultiprofileFragment.mProgressDialog.dismiss();
                    try {
                        JSONObject loginMultiprofileResponse = response.getJSONObject("loginMultiprofileResponse");
                        // "ERR" is the fallback status, so any status other than OK or NOK reaches
                        // the default branch and shows the generic error.
                        String status = "ERR";
                        if (loginMultiprofileResponse != null) status = loginMultiprofileResponse.getString("status");
                        switch (status) {
                            case "OK":
                                SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();
                                String userTokens = getJSONObjectFromJSON(loginMultiprofileResponse,"userTokens","");
                                // The token text is parsed again as JSON, so a malformed value
                                // throws and is caught below without saving anything. An empty
                                // result is stored as "NOMOODLE".
                                if (!userTokens.equals("")) editor.putString("userTokens", (new JSONObject(userTokens)).toString());
                                else
                                    editor.putString("userTokens", "NOMOODLE");
                                editor.putString("roleId", getRoleId());
                                editor.putString("profile", getProfile());
                                // new Date(0).getTime() is 0, so the notification sync time is
                                // reset to the epoch for the new profile.
                                editor.putLong("dateSyncNotifications", (new Date(0)).getTime());
                                editor.putString("carrerCode", getStringFromJSON(loginMultiprofileResponse,"carrerCode",""));
                                editor.commit();
                                // Runs after commit, so the dashboard that opens reads the new
                                // role and profile.
                                getLoginMultiprofileFragment().loadDashboard();
                                break;
                            case "NOK":
                                // Shows the server's message if it sent one, otherwise the default
                                // error text.
                                showToast(getStringFromJSON(loginMultiprofileResponse,"message",getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
                case DAILY_LOGIN:
                    try {
                        // A missing "loginResponse" or "status" throws a JSONException, which is
                        // only logged, and the stored session stays as it was.
                        JSONObject loginResponse = response.getJSONObject("loginResponse");
                        String status = loginResponse.getString("status");
                        SharedPreferences sharedPrefs = getContext().getSharedPreferences( getContext().getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        switch (status) {
                            case "OK":
                                String userTokens = getJSONObjectFromJSON(loginResponse,"userTokens","");
                                if (!userTokens.equals("")) editor.putString("userTokens", (new JSONObject(userTokens)).toString());
                                else
                                    editor.putString("userTokens", "NOMOODLE");
                                JSONArray programList = new JSONArray();
                                // If "programList" is absent, "[]" is stored rather than keeping
                                // the old list.
                                if (loginResponse.has("programList")) programList = loginResponse.getJSONArray("programList");
                                editor.putString("programList", programList.toString());
                                // Stores the time of this successful check in epoch milliseconds.
                                editor.putLong("dailyLogin", (new Date()).getTime());
                                // Missing fields keep the values stored from the previous login
                                editor.putString("profile", getStringFromJSON(loginResponse, "profile", sharedPrefs.getString("profile", "")));
                                editor.putString("name", getStringFromJSON(loginResponse, "name", sharedPrefs.getString("name", "")));
                                editor.putString("userId", getStringFromJSON(loginResponse, "userId", sharedPrefs.getString("userId", "")));
                                editor.putString("userNC", getStringFromJSON(loginResponse, "userNC", sharedPrefs.getString("userNC", "")));
                                editor.putString("pidm", getStringFromJSON(loginResponse, "pidm", sharedPrefs.getString("pidm", "")));
                                editor.putString("carrerCode", getStringFromJSON(loginResponse, "carrerCode", sharedPrefs.getString("carrerCode", "")));
                                editor.putString("campus", getStringFromJSON(loginResponse, "campus_code", sharedPrefs.getString("campus", "")));
                                editor.putString("campusName", getStringFromJSON(loginResponse, "campus_name", sharedPrefs.getString("campusName", "")));
                                editor.putString("userType", getStringFromJSON(loginResponse, "user_type", sharedPrefs.getString("userType", "")));
                                editor.putString("studentUserType", getStringFromJSON(loginResponse, "student_user_type", sharedPrefs.getString("studentUserType", "")));
                                editor.putString("professorUserType", getStringFromJSON(loginResponse, "professor_user_type", sharedPrefs.getString("professorUserType", "")));
                                editor.putString("roleType", getStringFromJSON(loginResponse, "role_type", sharedPrefs.getString("roleType", "")));
                                // Unlike the string fields, isDirector falls back to false instead
                                // of the previously stored value.
                                editor.putBoolean("isDirector", getBooleanFromJSON(loginResponse, "isDirector", false));
                                editor.putBoolean("isDirector", getBooleanFromJSON(loginResponse, "isDirector", false));
                                editor.putString("policyHtml", getStringFromJSON(loginResponse, "policyHtml", sharedPrefs.getString("policyHtml","")));
                                editor.putString("policyFullUrl", getStringFromJSON(loginResponse, "policyFullUrl", sharedPrefs.getString("policyFullUrl","")));
                                editor.putString("policyUrl", getStringFromJSON(loginResponse,"policyUrl", sharedPrefs.getString("policyUrl","")));
                                // On a first login with no stored policy status and none in the
                                // response, this becomes "PENDING".
                                editor.putString("policyStatus", getStringFromJSON(loginResponse,"policyStatus", sharedPrefs.getString("policyStatus","PENDING")));
                                // With no "userGA" in the response the value is null, and
                                // putString with null removes the key.
                                editor.putString("userGA", getStringFromJSON(loginResponse, "userGA", null));

                                editor.commit();
                                break;
                            case "NOK":
                                // A rejected daily check resets the session to a logged-out state,
                                // with fixed placeholder values for the identity fields and the
                                // stored credentials cleared.
                                editor.putBoolean("login", false);
                                editor.putBoolean("isMultiprofile", false);
                                editor.putBoolean("isRegister", false);
                                editor.putString("numMaxList", "20");
                                editor.putString("roleId", "minidash");
                                editor.putString("name","");
                                editor.putString("userTokens", "NOMOODLE");
                                editor.putString("userId","minidash");
                                editor.putString("userNC","minidash");
                                editor.putString("profile","minidash");
                                editor.putString("username","");
                                editor.putString("password","");
                                editor.putLong("dailyLogin", (new Date()).getTime());
                                editor.putString("period", "");
                                editor.putString("fullYearPeriod", "");
                                editor.putString("email","");
                                editor.putString("year", "");
                                editor.putString("pidm", "");
                                editor.putString("carrerCode", "minidash");
                                editor.putBoolean("showAlertDaily", true);
                                // showAlertUpdate is only ever set to true here. Otherwise it
                                // keeps whatever value it had before.
                                if (getStringFromJSON(loginResponse, "statusCheck", "").equalsIgnoreCase("NOK")) {
                                    editor.putBoolean("showAlertUpdate", true);
                                }
                                editor.putString("campus", "");
                                editor.putString("campusName", "");
                                editor.putString("userType", "");
                                editor.putString("studentUserType", "");
                                editor.putString("professorUserType", "");
                                editor.putString("roleType", "");
                                editor.putBoolean("isDirector", false);

                                // Committed before the models are cleared and the screen changes,
                                // so the next screen reads the reset values.
                                editor.commit();
                                HomeActivity.removeAllModels();

                                Intent i = new Intent(getContext(), PublicInfoActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                ((Activity)getContext()).finish();
                                // The public screen is opened only while the app is visible.
                                // Otherwise the user reaches it through the reset preferences on a
                                // later launch.
                                if (FragmentActivityMelralor.isVisible) {
                                    getContext().startActivity(i);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);
        if (Action.MULTIPROFILE == action && LoginMultiprofileFragment.mProgressDialog != null) {
            LoginMultiprofileFragment.mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        super.mashupFinishedWithError(object);
        if (Action.MULTIPROFILE == action && LoginMultiprofileFragment.mProgressDialog != null) {
            LoginMultiprofileFragment.mProgressDialog.dismiss();
        }
    }

    /**
     * The fragment receives loadDashboard on success, so it must be set before executeTask for
     * MULTIPROFILE.
     */
    public LoginMultiprofileFragment getLoginMultiprofileFragment() {
        return loginMultiprofileFragment;
    }

    public void setLoginMultiprofileFragment(LoginMultiprofileFragment loginMultiprofileFragment) {
        this.loginMultiprofileFragment = loginMultiprofileFragment;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setHomeActivity(HomeActivity home) {
        this.homeActivity = home;
    }
}
