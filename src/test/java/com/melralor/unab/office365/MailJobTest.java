package com.melralor.unab.office365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.office365.model.FolderVO;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.support.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MailJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void start() {
        MailSession.start();
    }

    /**
     * Wraps the checked JSONException in an AssertionError so this can be called inside waitFor
     * conditions.
     */
    private String onServer(String id, String field) {
        try {
            return MailSession.onServer(standIn, id, field);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * parseBoolean is true only for "true" ignoring case, so a missing field reads as unread.
     */
    private boolean isRead(String id) {
        return Boolean.parseBoolean(onServer(id, "isRead"));
    }

    @Test
    public void signInGetsATokenShowsTheInboxAndSignOutClearsIt() throws Exception {
        EmailActivity mail = MailSession.signIn();
        assertTrue(AuthenticationManager.getInstance().hasValidSession());
        ListView list = mail.findViewById(R.id.email365_list);
        assertEquals("Programa del curso Bases de Datos", MailSession.subject(list, 0));

        // Logging out asks for confirmation first; the positive button accepts, and idling lets
        // the posted result run before the token and finishing checks.
        shadowOf(mail).clickMenuItem(R.id.menu_email365_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AuthenticationManager.getInstance().getAccessToken());
        assertTrue(mail.isFinishing());
    }

    @Test
    public void aRowReusedForAMessageWithoutRecipientsShowsNone() throws Exception {
        ListView list = MailSession.signIn().findViewById(R.id.email365_list);
        // mAdapter is a static field of the fragment, so the test reaches the live adapter's items
        // directly.
        EmailListFragment.mAdapter.getItem(1).getToRecipients().clear();
        View row = EmailListFragment.mAdapter.getView(0, null, list);
        EmailListFragment.mAdapter.getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.email_to_name)).getText().toString());
    }

    @Test
    public void listShowsTheFoldersLoadsTheNextPageWhenScrolledAndOpensAFolder() throws Exception {
        EmailActivity mail = MailSession.signIn();
        ListView list = mail.findViewById(R.id.email365_list);
        Spinner folders = mail.findViewById(R.id.email365_spinner);
        // Four folders come back with the Inbox selected, and the first page holds ten messages.
        assertEquals(4, folders.getCount());
        assertEquals("Bandeja de entrada", ((FolderVO) folders.getSelectedItem()).getDisplayName());
        assertEquals(10, list.getCount());

        // Selecting the last of the ten loaded rows loads the next page, which adds two here for
        // twelve in all.
        list.setSelection(9);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("Bienvenida al semestre", MailSession.subject(list, 11));

        // Position 3 holds one message here, and the other tests use the same index for the folder
        // where sent mail appears.
        folders.setSelection(3);
        StandIn.waitFor(() -> list.getCount() == 1);
        assertEquals("Consulta sobre el laboratorio", MailSession.subject(list, 0));
    }

    @Test
    public void readingAMailShowsItsImagesMarksItReadListsItsFilesAndMarksUnreadOrDeletes() throws Exception {
        EmailActivity mail = MailSession.signIn();
        ListView list = mail.findViewById(R.id.email365_list);
        // The message starts unread on the server, so the later change comes from opening it.
        assertEquals("false", MailSession.onServer(standIn, "AAMkMsg002", "isRead"));

        // Opening the first row marks it read and fetches its inline images; both happen
        // asynchronously, so each is polled.
        shadowOf(list).performItemClick(0);
        StandIn.waitFor(() -> isRead("AAMkMsg002"));
        ShadowWebView body = shadowOf((WebView) mail.findViewById(R.id.office365_email_content));
        // The body is expected to carry its image inline as a data URI of type image/png in what
        // the WebView last loaded.
        StandIn.waitFor(() -> body.getLastLoadDataWithBaseURL().data.contains("src=\"data:image/png;base64,iVBOR"));
        assertEquals("Carlos Rojas", ((TextView) mail.findViewById(R.id.office365_email_from_name)).getText().toString());

        // The attachment list reuses the email365_list id, so the same lookup now finds the files.
        shadowOf(mail).clickMenuItem(R.id.menu_office365_attachments);
        ListView files = mail.findViewById(R.id.email365_list);
        StandIn.waitFor(() -> files.getCount() == 1);
        shadowOf(files).populateItems();
        assertEquals("programa_bases_de_datos.txt", ((TextView) files.getChildAt(0).findViewById(R.id.office365_attachment_name)).getText().toString());

        // Back leaves the attachment list before the mark-unread menu item is used.
        mail.onBackPressed();
        shadowOf(mail).clickMenuItem(R.id.menu_office365_mark_unread);
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.waitFor(() -> !isRead("AAMkMsg002"));

        // The id now resolves to the inbox list again; its second row is opened and then deleted.
        ListView inbox = mail.findViewById(R.id.email365_list);
        shadowOf(inbox).performItemClick(1);
        shadowOf(mail).clickMenuItem(R.id.menu_office365_delete);
        shadowOf(Looper.getMainLooper()).idle();
        // Delete moves the message to the mailbox's deleted-items folder on the server instead of
        // removing it, so its folderId is polled.
        StandIn.waitFor(() -> "AAMkFolderAPerezDeleteditems".equals(onServer("AAMkMsg012", "folderId")));
        ListView after = mail.findViewById(R.id.email365_list);
        // With the deleted message gone from the list, row 1 now shows the message that followed
        // it.
        assertEquals("Ayudantía del martes", MailSession.subject(after, 1));
    }

    @Test
    public void replyGoesToTheSenderAndShowsInTheSentFolderOnPullToRefresh() throws Exception {
        EmailActivity mail = MailSession.signIn();
        Spinner folders = mail.findViewById(R.id.email365_spinner);
        // Opening position 3 first shows its single message, the count the later check compares
        // with, before the Inbox is selected again.
        folders.setSelection(3);
        StandIn.waitFor(() -> ((ListView) mail.findViewById(R.id.email365_list)).getCount() == 1);
        folders.setSelection(0);
        shadowOf((ListView) mail.findViewById(R.id.email365_list)).performItemClick(0);
        // Reply fills the To field with the sender's address.
        mail.findViewById(R.id.email365_reply_btn).performClick();
        assertEquals("c.rojas@unab.example", ((EditText) mail.findViewById(R.id.office365_new_email_to)).getText().toString());
        ((EditText) mail.findViewById(R.id.office365_new_email_body)).setText("Gracias, profesor.");
        shadowOf(mail).clickMenuItem(R.id.menu_office365_send);
        // Sending returns to the message view, so the wait is for its content view.
        StandIn.waitFor(() -> mail.findViewById(R.id.office365_email_content) != null);

        // The fetch time is taken before going back, because the list fetches folders again when
        // it shows and reselects the Inbox; openFolder waits for a later fetch before it picks the
        // folder.
        Date since = MailSession.foldersFetched();
        mail.onBackPressed();
        ListView list = MailSession.openFolder(mail, since, 3);
        // Until a refresh is asked for, the folder still shows only its earlier message.
        assertEquals(1, list.getCount());
        ((EmailListFragment) mail.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        StandIn.waitFor(() -> list.getCount() == 2);
        assertNotNull(MailSession.row(list, "RE: Programa del curso Bases de Datos"));
        // Delivery is checked on the server too: the subject must now be in the recipient
        // mailbox's Inbox folder in the store.
        assertTrue(MailSession.inbox(standIn, "c.rojas@unab.example").contains("RE: Programa del curso Bases de Datos"));
    }

    @Test
    public void newMailCarriesItsAttachedFile() throws Exception {
        EmailActivity mail = MailSession.signIn();
        mail.findViewById(R.id.email365_new_email).performClick();
        shadowOf(mail).clickMenuItem(R.id.menu_office365_add_file);
        shadowOf(mail).clickMenuItem(R.id.menu_office365_add_file);
        ShadowActivity.IntentForResult picker = shadowOf(mail).getNextStartedActivityForResult();
        // The picker intent wraps the GET_CONTENT intent in EXTRA_INTENT, so the action is read
        // from the inner intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The UTF-8 text is 25 bytes, all ASCII, which is why the size counter must start with "25
        // B de ".
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "horario.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Lunes 8:30 Bases de Datos".getBytes(StandardCharsets.UTF_8));
        }
        // The pick result is delivered to the request the activity started, with the file's URI as
        // its data.
        shadowOf(mail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = mail.findViewById(R.id.email365_list);
        assertEquals(1, files.getCount());
        assertTrue(((TextView) mail.findViewById(R.id.email365_size_counter)).getText().toString().startsWith("25 B de "));

        // Back leaves the file list and returns to the compose form.
        mail.onBackPressed();
        ((EditText) mail.findViewById(R.id.office365_new_email_to)).setText("c.rojas@unab.example");
        ((EditText) mail.findViewById(R.id.office365_new_email_subject)).setText("Horario");
        ((EditText) mail.findViewById(R.id.office365_new_email_body)).setText("Te envío mi horario.");
        Date since = MailSession.foldersFetched();
        shadowOf(mail).clickMenuItem(R.id.menu_office365_send);
        // After sending, the list screen with its folder spinner shows again.
        StandIn.waitFor(() -> mail.findViewById(R.id.email365_spinner) != null);

        ListView sent = MailSession.openFolder(mail, since, 3);
        StandIn.waitFor(() -> sent.getCount() == 2);
        // The attachment icon on the sent row shows that the file went with the mail.
        assertEquals(View.VISIBLE, MailSession.row(sent, "Horario").findViewById(R.id.email_image_attachment).getVisibility());
        assertTrue(MailSession.inbox(standIn, "c.rojas@unab.example").contains("Horario"));
    }
}
