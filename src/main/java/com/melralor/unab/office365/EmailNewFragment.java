/*
 * Writes a new message and sends it through Graph's sendMail. The send menu item hides the
 * keyboard and calls sendEmail. sendEmail validates the fields in order, builds the request JSON
 * with every file held by the FileManager singleton, and hands it to an EmailTask together with a
 * progress dialog. When the request succeeds, EmailTask calls goBack, which empties FileManager,
 * reports the result to the target fragment and pops the back stack. The add-file item replaces
 * this screen with the attach list, and showDiscardMessageAlert decides what leaving without
 * sending does.
 */
package com.melralor.unab.office365;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.office365.model.AttachmentVO;
import com.melralor.unab.office365.network.Office365RequestManager;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.utils.Action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new Email: To, CC, CCO, subject and text, with the files attached in
 * EmailNewAttachListFragment (kept by FileManager), sent through Graph's sendMail. It uses the
 * reply screen's layout without its mode buttons and quoted body, and the same menu.
 */
public class EmailNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "EMAIL NEW";

    /**
     * Kept so its window token can be used to close the keyboard before sending.
     */
    private View view;
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder alert;

    private EditText mEmailTo;
    private EditText mEmailCC;
    private EditText mEmailCCO;
    private EditText mEmailSubject;
    private EditText mEmailBody;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        view = inflater.inflate(R.layout.office365_reply_email, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.office365_new_title);
        // The subtitle is only computed here. loadAttachments replaces this fragment through the
        // back stack, so coming back from the attach list builds this view again and shows the
        // updated file total.
        updateSubtitle();

        view.findViewById(R.id.email365_actions_container).setVisibility(View.GONE);
        view.findViewById(R.id.office365_new_email_old_body).setVisibility(View.GONE);

        mEmailTo = (EditText) view.findViewById(R.id.office365_new_email_to);
        mEmailCC = (EditText) view.findViewById(R.id.office365_new_email_cc);
        mEmailCCO = (EditText) view.findViewById(R.id.office365_new_email_cco);
        mEmailSubject = (EditText) view.findViewById(R.id.office365_new_email_subject);
        mEmailBody = (EditText) view.findViewById(R.id.office365_new_email_body);

        alert = new AlertDialog.Builder(getActivity());
        // The alert cannot be closed by back or an outside tap, so every alert must be left
        // through one of its buttons.
        alert.setCancelable(false);

        // EmailTask shows this dialog while the send request runs and dismisses it when an answer
        // or an error arrives.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * The attached files' size against the capacity, e.g. "1.2 MB de 4.0 MB"; none when there are
     * no files.
     */
    private void updateSubtitle() {
        if (FileManager.getInstance().getFiles().isEmpty()) {
            mActionBar.setSubtitle(null);
        } else {
            // For example, a total of 1200000 bytes gives exp = floor(log 1200000 / log 1000) = 2,
            // so the prefix is 'M' and the text is "1.2 MB". MAX_SIZE gives "4.0 MB" the same way.
            mActionBar.setSubtitle(String.format(getString(R.string.office365_attachment_total),
                    FileManager.humanReadableByteCount(FileManager.getInstance().getTotalSize(), true),
                    FileManager.humanReadableByteCount(FileManager.MAX_SIZE, true)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This menu holds the send and add-file items handled below.
        inflater.inflate(R.menu.menu_office365_new, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_office365_send) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed before the checks run, so any alert or progress dialog that
            // follows is not shown behind it.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            sendEmail();
            return true;
        } else if (item.getItemId() == R.id.menu_office365_add_file) {
            loadAttachments();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadAttachments() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.main_container, new EmailNewAttachListFragment());
        // The back stack entry means back returns from the attach list to this screen.
        transaction.addToBackStack("NEW_EMAIL_ATTACHMENTS");
        transaction.commit();
        // Runs the replace at once instead of on a later pass of the main loop.
        manager.executePendingTransactions();
    }

    private void sendEmail() {
        String to = mEmailTo.getText().toString().trim();
        String cc = mEmailCC.getText().toString().trim();
        String cco = mEmailCCO.getText().toString().trim();
        // The body is not trimmed, so surrounding whitespace is sent as typed; only its trimmed
        // form is checked for emptiness.
        String body = mEmailBody.getText().toString();
        // Checks run in order (empty To, then each address, then empty text), and only the first
        // failure is shown.
        if (to.isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_email), 0, null);
            return;
        }
        JSONArray toRecipients = getRecipientArray(to);
        // CC and CCO may be empty: they give empty arrays, which pass validateEmails with no loop
        // turns.
        JSONArray ccRecipients = getRecipientArray(cc);
        JSONArray ccoRecipients = getRecipientArray(cco);
        // The checks stop at the first list with an invalid address, and validateEmails has
        // already shown that alert, so only one alert appears.
        if (!validateEmails(toRecipients) || !validateEmails(ccRecipients) || !validateEmails(ccoRecipients)) {
            return;
        }
        if (body.trim().isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_body), 0, null);
            return;
        }
        JSONObject request = new JSONObject();
        try {
            JSONObject message = new JSONObject();
            message.put("subject", mEmailSubject.getText().toString());
            // contentType "Text" makes the content be taken as plain text, not HTML.
            message.put("body", new JSONObject().put("contentType", "Text").put("content", body));
            message.put("toRecipients", toRecipients);
            message.put("ccRecipients", ccRecipients);
            // The CCO field maps to Graph's bccRecipients.
            message.put("bccRecipients", ccoRecipients);
            JSONArray attachments = new JSONArray();
            // Every file in FileManager is attached. contentBytes takes whatever string the
            // AttachmentVO holds, and Graph reads it as base64.
            for (AttachmentVO file : FileManager.getInstance().getFiles()) {
                JSONObject attachment = new JSONObject();
                attachment.put("@odata.type", "#microsoft.graph.fileAttachment");
                attachment.put("name", file.getName());
                attachment.put("contentBytes", file.getContentByte());
                attachments.put(attachment);
            }
            message.put("attachments", attachments);
            request.put("message", message);
            request.put("saveToSentItems", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token is read at send time. EmailTask resends once if a newer token appears after a
        // 401.
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl("https://graph.microsoft.com/v1.0/me/sendMail")
                .setMethod("POST")
                .setBody(request.toString());
        // The fragment is handed over so that EmailTask can call goBack when the send succeeds.
        EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
        task.setFragment(this);
        task.executeTask(Action.OFFICE365_ACTION_SEND_EMAIL, null, null);
    }

    /**
     * Comma-separated addresses as [{"emailAddress": {"address"}}]; an empty text gives none.
     */
    private JSONArray getRecipientArray(String recipients) {
        JSONArray array = new JSONArray();
        for (String recipient : recipients.split(",")) {
            if (recipient.trim().isEmpty()) {
                continue;
            }
            try {
                array.put(new JSONObject().put("emailAddress", new JSONObject().put("address", recipient.trim())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Every address must match Patterns.EMAIL_ADDRESS. The alert names the first one that doesn't.
     */
    private boolean validateEmails(JSONArray recipients) {
        for (int i = 0; i < recipients.length(); i++) {
            // Each entry was built by getRecipientArray, so it always has emailAddress.address.
            String address = recipients.optJSONObject(i).optJSONObject("emailAddress").optString("address");
            // For example, "user@" does not match, and the alert names "user@".
            if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                showAlert(String.format(getString(R.string.office365_error_invalid_email), address), 0, null);
                return false;
            }
        }
        return true;
    }

    /**
     * A negativeStringId of 0 means there is no negative button. A null listener gives a plain OK
     * button that only closes the alert.
     */
    private void showAlert(String message, int negativeStringId, DialogInterface.OnClickListener listener) {
        // The builder is shared by every alert, so both buttons are reset on each call.
        if (negativeStringId > 0) {
            alert.setNegativeButton(negativeStringId, null);
        } else {
            // Clearing the button removes the cancel button left by an earlier discard alert.
            alert.setNegativeButton(null, null);
        }
        if (listener != null) {
            alert.setPositiveButton(R.string.accept, listener);
        } else {
            alert.setPositiveButton(getString(R.string.ok), null);
        }
        alert.setMessage(message);
        alert.show();
    }

    private boolean isEmpty(EditText editText) {
        // The text is not trimmed, so a field holding only spaces counts as written and leads to
        // the discard question.
        return editText.getText().toString().isEmpty();
    }

    /**
     * On back: leaves at once when nothing was written, otherwise asks before the message and its
     * files are dropped.
     */
    public void showDiscardMessageAlert() {
        if (isEmpty(mEmailTo) && isEmpty(mEmailCC) && isEmpty(mEmailCCO) && isEmpty(mEmailSubject)
                && isEmpty(mEmailBody) && FileManager.getInstance().getFiles().isEmpty()) {
            getFragmentManager().popBackStack();
        } else {
            // Cancel only closes the alert and keeps the draft. Accept empties FileManager and
            // then leaves the screen.
            showAlert(getString(R.string.office365_msg_discard_message), R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    FileManager.getInstance().clearFiles();
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Once sent: the files are dropped and the list that opened this screen gets the result.
     */
    public void goBack() {
        // The shared file list is emptied first, so the next new message starts with no
        // attachments.
        FileManager.getInstance().clearFiles();
        Intent intent = new Intent();
        // The code 200 goes back with RESULT_OK by calling the target's onActivityResult directly
        // with its request code. This step is skipped when no target fragment was set.
        intent.putExtra("SEND_EMAIL_CODE", 200);
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        getFragmentManager().popBackStack();
    }
}
