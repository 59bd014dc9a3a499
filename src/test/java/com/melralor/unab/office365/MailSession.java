package com.melralor.unab.office365;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melralor.unab.R;
import com.melralor.unab.office365.model.Office365Model;
import com.melralor.unab.office365.network.PendingRequestManager;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Office 365 tests' setup: a clean mailbox cache (what the list's logout clears), a browser on
 * the device for AppAuth, and the sign-in itself as a person goes through it.
 */
final class MailSession {

    private MailSession() {
    }

    static void start() {
        AuthenticationManager.getInstance().disconnect();
        Office365Model.getInstance().removeModel();
        PendingRequestManager.getInstance().removeModel();
        FileManager.getInstance().clearFiles();
        installBrowser();
    }

    /** A device has a browser; AppAuth opens the sign-in page in it. */
    private static void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature("0102")};
        ComponentName activity = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The dashboard's mail button. */
    static Intent mailIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class).putExtra("key", "dashStudent");
    }

    /**
     * Signs a.perez in to the app, opens the mail, accepts signing in to Office 365, and goes
     * through AppAuth's browser step: the stand-in's sign-in page answers at once with the
     * redirect carrying the code, which the browser hands back to the app. Returns the mail
     * screen it then opens, its first messages loaded.
     */
    static EmailActivity signIn() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        StandIn.waitFor(() -> prefs().contains("office365ClientId"));
        AppDriver.show(mailIntent());
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ActivityController<AuthorizationManagementActivity> auth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, AppDriver.nextStarted()).setup();
        Uri page = AppDriver.nextStarted().getData();
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        connection.disconnect();
        auth.pause();

        AppDriver.show(new Intent(Intent.ACTION_VIEW, redirect).setClass(RuntimeEnvironment.getApplication(), RedirectUriReceiverActivity.class));
        auth.newIntent(AppDriver.nextStarted()).resume();
        EmailActivity mail = (EmailActivity) AppDriver.follow();
        // The list comes once the code is exchanged for the token, then its messages.
        StandIn.waitFor(() -> mail.findViewById(R.id.email365_list) != null
                && ((ListView) mail.findViewById(R.id.email365_list)).getCount() > 0);
        return mail;
    }

    /** When the mail list last got the folders. */
    static Date foldersFetched() {
        return Office365Model.getInstance().getLastUpdate("dashStudent-FOLDER");
    }

    /**
     * Opens a folder of the mail list. The list asks for the folders each time it shows and
     * selects the Inbox when they come, so a person picks the folder after the fetch that
     * followed since.
     */
    static ListView openFolder(EmailActivity mail, Date since, int position) throws InterruptedException {
        StandIn.waitFor(() -> foldersFetched().after(since));
        ((Spinner) mail.findViewById(R.id.email365_spinner)).setSelection(position);
        return mail.findViewById(R.id.email365_list);
    }

    /** The row of the mail list with that subject, or null. */
    static View row(ListView list, String subject) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.email_subject);
            if (text != null && subject.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The subject a row of the mail list shows. */
    static String subject(ListView list, int row) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(R.id.email_subject)).getText().toString();
    }

    /** A field of a message as the server holds it now. */
    static String onServer(StandIn standIn, String id, String field) throws JSONException {
        synchronized (standIn.server.getStore()) {
            return standIn.server.getStore().find("o365Messages", "id", id).optString(field);
        }
    }

    /** The subjects in a mailbox's Inbox (its first folder) on the server. */
    static List<String> inbox(StandIn standIn, String mailbox) throws JSONException {
        List<String> subjects = new ArrayList<>();
        synchronized (standIn.server.getStore()) {
            String inbox = standIn.server.getStore().find("o365Folders", "mailbox", mailbox).getString("id");
            JSONArray all = standIn.server.getStore().list("o365Messages");
            for (int i = 0; i < all.length(); i++) {
                if (inbox.equals(all.getJSONObject(i).getString("folderId"))) {
                    subjects.add(all.getJSONObject(i).getString("subject"));
                }
            }
        }
        return subjects;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE);
    }
}
