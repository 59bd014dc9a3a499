/*
 * Lets the user reply to, reply to all of, or forward an existing email, then posts the result to
 * the Microsoft Graph messages endpoint. onCreateView reads the email and the starting mode from
 * the arguments and wires the views. loadEmailData fills the form for the current mode, and the
 * three mode buttons change the shared type field and run it again. Sending goes from the send
 * menu item to createEmail and then validator, which stores the parsed To addresses in
 * toRecipientsArray; getRequestBody reads that field, so validation must come before the body is
 * built. EmailTask runs the request with the shared progress dialog, and goBack or
 * showDiscardMessageAlert pops the fragment.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.office365.model.EmailVO;
import com.melralor.unab.office365.network.Office365RequestManager;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment lets the user reply, reply to all or forward an Email
 */
public class EmailReplyFragment extends FragmentMelralor {

    //region global variables, constants variables
    /**
     * name of current screen
     */
    private static final String SCREEN_NAME = "EMAIL REPLY";

    /**
     * The minimum opacity value when touch the button
     */

    private static final float ALPHA_VALUE = 0.5f;

    /**
     * The view where all the views will be placed.
     */
    private View view;

    /**
     * The Activity ActionBar. We change the title with that.
     */
    private ActionBar mActionBar;
    /**
     * The ProgressDialog for the Server calls
     */
    private ProgressDialog mProgressDialog;

    /**
     * Reply to the sender only
     */
    public static final int TYPE_REPLY = 0;

    /**
     * Reply to the sender and all recipients
     */
    public static final int TYPE_REPLY_ALL = 1;

    /**
     * Forward the Email
     */
    public static final int TYPE_FORWARD = 2;
    //endregion

    //region User interface definition
    private EditText mEmailTo;
    /**
     * Carbon copy field; loadEmailData fills it only in reply-all mode, and its container is
     * hidden in the other two modes, as is the blind copy field below.
     */
    private EditText mEmailCC;
    private EditText mEmailCCO;
    private EditText mEmailSubject;
    private EditText mEmailBody;
    /**
     * Shows the original message's HTML under the new text; it is paused and resumed together with
     * the fragment.
     */
    private WebView mEmailOldBody;
    //endregion

    private LinearLayout mReplyBtn, mReplyAllBtn, mForwardBtn;
    /**
     * Icons whose backgrounds loadEmailData swaps so that the active mode shows its "active"
     * drawable.
     */
    private ImageView mReplyIcon, mReplyAllIcon, mForwardIcon;

    /**
     * One builder shared by every alert; showAlert resets its buttons on each call because the
     * builder keeps whatever was set before.
     */
    private AlertDialog.Builder alert;

    /**
     * The message being answered, taken from the "KEY_EMAIL" argument; its id goes into the
     * request URL.
     */
    private EmailVO email;
    /**
     * Current mode, one of the TYPE_ constants; it is set from the arguments, changed by the mode
     * buttons, and picks both the form layout and the endpoint.
     */
    private int type;

    /**
     * Parsed To addresses from the last validation run; validator writes it and getRequestBody
     * reads it.
     */
    private JSONArray toRecipientsArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.office365_reply_email, container, false);

        //Sets a custom white background to the Fragment.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The cast requires the host activity to be an AppCompatActivity with a support action
        // bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setSubtitle(null);

        mEmailTo = (EditText) view.findViewById(R.id.office365_new_email_to);
        mEmailCC = (EditText) view.findViewById(R.id.office365_new_email_cc);
        mEmailCCO = (EditText) view.findViewById(R.id.office365_new_email_cco);
        mEmailSubject = (EditText) view.findViewById(R.id.office365_new_email_subject);
        mEmailBody = (EditText) view.findViewById(R.id.office365_new_email_body);
        mEmailOldBody = (WebView) view.findViewById(R.id.office365_new_email_old_body);

        setupAlert();
        setupProgressDialog();
        // Must run before loadEmailData, which sets backgrounds on the icon fields that this
        // method assigns.
        setupActionsButtons();

        email = (EmailVO) getArguments().get("KEY_EMAIL");
        // getInt returns 0 when "type" is absent, which is TYPE_REPLY.
        type = getArguments().getInt("type");

        loadEmailData();

        // Without this call the send item from onCreateOptionsMenu would not appear.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Initialize the AlertDialog with the positive button.
     */
    private void setupAlert() {
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(getString(R.string.ok), null);
        alert.setCancelable(false);
    }

    /**
     * Initialize the ProgressDialog message and properties
     */
    private void setupProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Runs once from onCreateView and again on each mode button press, so switching modes
     * overwrites To and the subject but leaves the typed body text in place.
     */
    private void loadEmailData() {

        String inOldBody = email.getBodyContent();

        mEmailOldBody.getSettings().setDefaultTextEncodingName("utf-8");
        // The original HTML is loaded as inline data with no base URL, decoded as UTF-8.
        mEmailOldBody.loadDataWithBaseURL(null, inOldBody, "text/html", "utf-8", null);

        // Reply mode addresses only the sender; for example the subject "Budget" becomes "RE:
        // Budget".
        if (type == TYPE_REPLY) {
            mActionBar.setTitle(R.string.office365_reply_title);
            view.findViewById(R.id.office365_container_cc).setVisibility(View.GONE);

            mEmailTo.setText(email.getFromEmail());
            mEmailSubject.setText("RE: " + email.getSubject());

            mReplyIcon.setBackgroundResource(R.drawable.active_forward_icon);
            mReplyAllIcon.setBackgroundResource(R.drawable.forward_all_icon);
            mForwardIcon.setBackgroundResource(R.drawable.resend_icon);
        } else if (TYPE_REPLY_ALL == type) {
            mActionBar.setTitle(R.string.office365_reply_all_title);

            // Reply-all shows the CC container and fills CC and BCC from the original message's
            // recipient lists.
            view.findViewById(R.id.office365_container_cc).setVisibility(View.VISIBLE);

            mEmailTo.setText(email.getFromEmail());
            mEmailSubject.setText("RE: " + email.getSubject());
            mEmailCC.setText(getRecipients(email.getCcRecipients()));
            mEmailCCO.setText(getRecipients(email.getBccRecipients()));

            mReplyIcon.setBackgroundResource(R.drawable.forward_icon);
            mReplyAllIcon.setBackgroundResource(R.drawable.active_forward_all_icon);
            mForwardIcon.setBackgroundResource(R.drawable.resend_icon);
        } else if (TYPE_FORWARD == type) {
            mActionBar.setTitle(R.string.office365_forward_title);

            view.findViewById(R.id.office365_container_cc).setVisibility(View.GONE);
            // Forwarding starts with an empty, enabled To field for the user to fill, and uses the
            // "RV: " prefix.
            mEmailTo.setEnabled(true);
            mEmailTo.setText("");
            mEmailSubject.setText("RV: " + email.getSubject());

            mReplyIcon.setBackgroundResource(R.drawable.forward_icon);
            mReplyAllIcon.setBackgroundResource(R.drawable.forward_all_icon);
            mForwardIcon.setBackgroundResource(R.drawable.active_resend_icon);
        }
    }

    private void setupActionsButtons() {

        mReplyBtn = (LinearLayout) view.findViewById(R.id.email365_reply_btn);
        mReplyAllBtn = (LinearLayout) view.findViewById(R.id.email365_replyall_btn);
        mForwardBtn = (LinearLayout) view.findViewById(R.id.email365_forward_btn);

        // All three buttons share one touch listener for press feedback, and each also gets its
        // own click listener below.
        mReplyBtn.setOnTouchListener(onTouch);
        mReplyAllBtn.setOnTouchListener(onTouch);
        mForwardBtn.setOnTouchListener(onTouch);

        mReplyIcon = (ImageView) mReplyBtn.findViewById(R.id.email365_reply_icon);
        mReplyAllIcon = (ImageView) mReplyAllBtn.findViewById(R.id.email365_replyall_icon);
        mForwardIcon = (ImageView) mForwardBtn.findViewById(R.id.email365_resend_icon);

        // Each mode button only switches type and refills the form; nothing is sent until the menu
        // item is used.
        mReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = TYPE_REPLY;
                loadEmailData();
            }
        });
        mReplyAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = TYPE_REPLY_ALL;
                loadEmailData();
            }
        });
        mForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = TYPE_FORWARD;
                loadEmailData();
            }
        });

    }

    private String getRecipients(List<HashMap<String, String>> inRecipients) {
        String recipients = "";

        for (HashMap<String, String> item : inRecipients) {

            recipients += item.get("address") + ", ";
        }

        return recipients;
    }

    /**
     * Dims the pressed view to ALPHA_VALUE on down and restores full opacity on up or cancel;
     * returning false leaves the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(ALPHA_VALUE);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1);
            }
            return false;
        }
    };

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place for anything the base class does
        // there.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_office365_new, menu);

        // Drops the attach-file item from the reused new-email menu.
        menu.removeItem(R.id.menu_office365_add_file);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_office365_send:
                // Hides the soft keyboard using the fragment view's window token before sending.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                createEmail();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * create a new Email based on User data
     */
    private void createEmail() {
        // The To text is trimmed here; the body is kept as typed and only trimmed when validator
        // checks it for emptiness.
        String toRecipients = mEmailTo.getText().toString().trim();
        String newEmailBody = mEmailBody.getText().toString();

        // Besides returning the result, validator stores the parsed recipients in
        // toRecipientsArray, which getRequestBody reads on the next line.
        if (validator(toRecipients, newEmailBody)) {
            JSONObject postReplyParams = getRequestBody(newEmailBody);

            // The %s in the chosen URL is replaced by the message id; for example id "AAMk1" in
            // reply mode gives .../me/messages/AAMk1/reply.
            Action action = Action.OFFICE365_ACTION_REPLY_EMAIL;
            String url = "";

            if (type == TYPE_REPLY) {
                action = Action.OFFICE365_ACTION_REPLY_EMAIL;
                url = "https://graph.microsoft.com/v1.0/me/messages/%s/reply";
            } else if (TYPE_REPLY_ALL == type) {
                action = Action.OFFICE365_ACTION_REPLY_ALL_EMAIL;
                url = "https://graph.microsoft.com/v1.0/me/messages/%s/replyAll";
            } else if (TYPE_FORWARD == type) {
                action = Action.OFFICE365_ACTION_FORWARD_EMAIL;
                url = "https://graph.microsoft.com/v1.0/me/messages/%s/forward";
            }

            String requestUrl = String.format(url, email.getId());

            // The request carries the current access token and sends the JSON body with POST.
            Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                    .setRequestUrl(requestUrl)
                    .setMethod("POST")
                    .setBody(postReplyParams.toString());

            // The task shows the shared progress dialog while the request runs.
            EmailTask emailTask = new EmailTask(getActivity(), builder, mProgressDialog);

            emailTask.setFragment(this);

            emailTask.executeTask(action, null, null);
        }
    }


    /**
     * Prepare the Json Object with the parameters of the request
     *
     * @return The Json object with the params
     */
    private JSONObject getRequestBody(String newEmailBody) {
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("comment", newEmailBody);
            requestBody.put("toRecipients", toRecipientsArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }


    /**
     * Prepare the Json Array with the parameters of the request
     *
     * @return The Json Array with the destinataries
     */
    private JSONArray getRecipientArray(String toRecipients) {

        JSONArray toRecipientsArray = new JSONArray();

        for (String recipient : toRecipients.split(",")) {
            try {
                JSONObject toRecipientsObject = new JSONObject();
                JSONObject emailAddressObject = new JSONObject();
                emailAddressObject
                        .put("address", recipient.trim());
                toRecipientsObject.put("emailAddress", emailAddressObject);
                toRecipientsArray.put(toRecipientsObject);

            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON failure the loop stops and the entries built so far are returned.
                break;
            }
        }

        return toRecipientsArray;
    }

    /**
     * Do the validation for the data fields.
     *
     * @param toRecipients The recipient
     * @return True if the inputs are valid and False otherwise
     */
    private boolean validator(String toRecipients, String newEmailBody) {
        // Checks run in order: empty To, then each address, then empty body; the first failure
        // shows one alert and returns false.
        if (toRecipients.trim().isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_email), 0, null);
            return false;
        } else if (!validateEmails(toRecipientsArray = getRecipientArray(toRecipients))) {
            return false;
        } else if (newEmailBody.trim().isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_body), 0, null);
            return false;
        }

        return true;
    }

    /**
     * Tests each address against the platform's EMAIL_ADDRESS pattern; the first mismatch is
     * formatted into the error message, shown, and ends the check, while an entry that cannot be
     * read is logged and skipped.
     */
    private boolean validateEmails(JSONArray toRecipientsArray) {
        int length = toRecipientsArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject toRecipietns = toRecipientsArray.getJSONObject(i);
                toRecipietns = toRecipietns.getJSONObject("emailAddress");
                String campo = toRecipietns.getString("address");
                if (!Patterns.EMAIL_ADDRESS.matcher(campo).matches()) {
                    String alertText = String.format(getString(R.string.office365_error_invalid_email), campo);
                    showAlert(alertText, 0, null);
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Method to show the AlertDialog
     *
     * @param message          The message to show the user
     * @param negativeStringId The negative button text
     * @param listener         The listener to execute in the positive button
     */
    private void showAlert(String message, int negativeStringId, DialogInterface.OnClickListener listener) {
        // A negativeStringId of 0 clears the negative button, so the Cancel button from a discard
        // prompt does not carry over into later error alerts.
        if (negativeStringId > 0) {
            alert.setNegativeButton(negativeStringId, null);
        } else {
            alert.setNegativeButton(null, null);
        }

        if (listener != null) {
            // With a listener the positive button becomes "accept" and runs it; without one it
            // goes back to a plain OK that just closes the dialog.
            alert.setPositiveButton(R.string.accept, listener);
        } else {
            alert.setPositiveButton(getString(R.string.ok), null);
        }

        alert.setMessage(message);
        alert.show();
    }

    /**
     * Verify if a TextView is empty
     *
     * @param textView The TextView to verify
     * @return True if the TextView is empty and False otherwise
     */
    private boolean isTextViewEmpty(TextView textView) {
        return textView.getText().toString().isEmpty();
    }

    /**
     * Method to show an alert to finish the current fragment and discard data
     */
    public void showDiscardMessageAlert() {
        // The fragment closes at once only when all five fields are empty; loadEmailData always
        // prefills the subject in the three known modes, so the confirmation usually appears.
        if (isTextViewEmpty(mEmailTo) && isTextViewEmpty(mEmailCC) && isTextViewEmpty(mEmailCCO)
                && isTextViewEmpty(mEmailSubject) && isTextViewEmpty(mEmailBody)) {
            getFragmentManager().popBackStack();
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Runs only when the user confirms the discard; Cancel just closes the dialog.
                    getFragmentManager().popBackStack();
                }
            };

            showAlert(getString(R.string.office365_msg_discard_message), R.string.cancel, listener);
        }
    }


    /**
     * Needs a target fragment, set through setTargetFragment, before it is called.
     */
    public void goBack() {
        Intent intent = new Intent();
        // Marks the activity result with 200 and also hands the target fragment an intent holding
        // SEND_EMAIL_CODE 200 with RESULT_OK.
        getActivity().setResult(200, intent);
        intent.putExtra("SEND_EMAIL_CODE", 200);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        // Closes this screen after the target fragment has been notified.
        getFragmentManager().popBackStack();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the fragment; onResume resumes it.
        mEmailOldBody.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mEmailOldBody.onResume();
    }
}
