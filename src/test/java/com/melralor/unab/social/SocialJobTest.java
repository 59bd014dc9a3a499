/*
 * Checks the social networks list. It loads from the backend, refreshes on pull, and opens a
 * tapped network either in its app or as a web page. When the answer is NOK it shows the server's
 * message instead. tap clicks a row and returns the intent the click started, taken from the
 * application's started activities.
 */
package com.melralor.unab.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static Intent tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Null if the click started nothing, which the callers' assertions then fail on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listRefreshesOnPullAndATapOpensTheAppOrTheWebPage() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        home.findViewById(R.id.dash_social_btn).performClick();
        Activity activity = AppDriver.follow();
        ListView list = activity.findViewById(R.id.social_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);

        // With no app for this network installed, the tap opens its web page.
        assertEquals("http://127.0.0.1/social/facebook", tap(list, 0).getDataString());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Once the network's app package is installed in Robolectric's package manager, the tap
        // uses the app's own link form instead of the web page.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        assertEquals("http://instagram.com/_u/unab", tap(list, 1).getDataString());

        // The new network's audience is the student profile, the one signed in, so it is expected
        // in the list.
        JSONArray audience = new JSONArray().put("student");
        standIn.server.getStore().list("socialNetworks").put(new JSONObject().put("name", "LinkedIn")
                .put("icon", "social_icon.png").put("network", "linkedin").put("url", "http://127.0.0.1/social/linkedin")
                .put("audience", audience));
        ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).onRefresh();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void aNokAnswerShowsTheServersMessage() throws Exception {
        // Writes an unknown userId straight into prefs without signing in, so the backend answers
        // NOK. commit writes synchronously, so the value is there before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE)
                .edit().putString("userId", "9999").commit();
        // Opened directly with the student dashboard's key extra, skipping the login screen.
        AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class).putExtra("key", "dashStudent"));
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario no encontrado", ShadowToast.getTextOfLatestToast());
    }
}
