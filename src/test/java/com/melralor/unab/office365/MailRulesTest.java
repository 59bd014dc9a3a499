/*
 * Edge cases of the mail flow: token expiry and refresh, a refused refresh, a refused request,
 * address checks when forwarding, and the attachment size limit. Each test starts from
 * MailSession.start and a full sign-in. It then alters the stored tokens through
 * AuthenticationManager or feeds the screen input before it asserts.
 */
package com.melralor.unab.office365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.melralor.unab.R;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailRulesTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void start() {
        MailSession.start();
    }

    private static AuthenticationManager auth() {
        return AuthenticationManager.getInstance();
    }

    @Test
    public void anExpiredTokenIsRefreshedWhenTheMailOpens() throws Exception {
        // The first mail screen is finished so that reopening the mail goes through the token
        // check again.
        MailSession.signIn().finish();
        String expired = auth().getAccessToken();
        // The third argument is the expire time; with it set to 1, opening the mail must refresh,
        // and the wait ends once a new token makes the session valid.
        auth().setAccessToken(expired, auth().getRefreshToken(), 1L);

        AppDriver.show(MailSession.mailIntent());
        StandIn.waitFor(() -> auth().hasValidSession());
        // A different token proves it came from a refresh and was not the old one reused.
        assertNotEquals(expired, auth().getAccessToken());
    }

    @Test
    public void aRefusedRefreshEndsTheSession() throws Exception {
        MailSession.signIn().finish();
        // Only the refresh token is swapped, for one the server refuses, so the failed refresh
        // must clear the access token.
        auth().setAccessToken(auth().getAccessToken(), "R-revocado", 1L);

        AppDriver.show(MailSession.mailIntent());
        StandIn.waitFor(() -> auth().getAccessToken() == null);
    }

    @Test
    public void aRefreshGraphRefusesShowsGraphsMessage() throws Exception {
        EmailActivity mail = MailSession.signIn();
        // The expiry is kept, so no refresh is tried and the refused call reaches the server; the
        // toast must carry the server's own error text.
        auth().setAccessToken("T-revocado", auth().getRefreshToken(), auth().getAccessExpireTime());
        ((EmailListFragment) mail.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Access token has expired or is not yet valid.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forwardRefusesAMalformedAddressAndGoesToTheTypedOne() throws Exception {
        EmailActivity mail = MailSession.signIn();
        shadowOf((ListView) mail.findViewById(R.id.email365_list)).performItemClick(0);
        mail.findViewById(R.id.email365_forward_btn).performClick();
        EditText to = mail.findViewById(R.id.office365_new_email_to);
        // Forwarding leaves the recipient empty, unlike reply.
        assertEquals("", to.getText().toString());
        // The app rejects this address: sending shows a dialog that names it.
        to.setText("c.rojas@unab");
        ((EditText) mail.findViewById(R.id.office365_new_email_body)).setText("Para tu revisión.");
        shadowOf(mail).clickMenuItem(R.id.menu_office365_send);
        assertEquals("El correo c.rojas@unab no es válido.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        to.setText("c.rojas@unab.example");
        shadowOf(mail).clickMenuItem(R.id.menu_office365_send);
        StandIn.waitFor(() -> mail.findViewById(R.id.office365_email_content) != null);
        // Exactly one copy in the recipient's Inbox shows that the rejected attempt sent nothing
        // and the corrected one sent once.
        assertEquals(1, Collections.frequency(MailSession.inbox(standIn, "c.rojas@unab.example"), "RV: Programa del curso Bases de Datos"));
    }

    @Test
    public void aFileBeyondTheSpaceLeftIsNotAttached() throws Exception {
        EmailActivity mail = MailSession.signIn();
        mail.findViewById(R.id.email365_new_email).performClick();
        shadowOf(mail).clickMenuItem(R.id.menu_office365_add_file);
        shadowOf(mail).clickMenuItem(R.id.menu_office365_add_file);
        ShadowActivity.IntentForResult picker = shadowOf(mail).getNextStartedActivityForResult();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
        try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file to one byte past FileManager.MAX_SIZE without writing any
            // data.
            big.setLength(FileManager.MAX_SIZE + 1);
        }
        shadowOf(mail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mail.getString(R.string.office365_error_max_size), ShadowToast.getTextOfLatestToast());
        // After the toast the file list stays empty.
        assertEquals(0, ((ListView) mail.findViewById(R.id.email365_list)).getCount());
    }
}
