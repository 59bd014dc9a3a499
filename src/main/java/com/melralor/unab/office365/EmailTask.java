/*
 * Acts as the Office365NetworkResponse listener for a single Graph request, built on
 * MelralorTask's dialog, toast and connectivity helpers. executeTask checks the action against the
 * model's refresh flag, the last update time and the connection, then sets itself as the builder's
 * listener and sends the request. The answer returns to onResponse or onError on the same object.
 * Parsed folders, messages or attachments are stored in the Office365Model singleton under key and
 * persisted, then pushed to the asking fragment only while its view exists. key, loadingMore,
 * forceRefresh, fragment and emailId must be set before executeTask, because it reads them at
 * once.
 */
package com.melralor.unab.office365;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melralor.unab.R;
import com.melralor.unab.office365.model.AttachmentVO;
import com.melralor.unab.office365.model.EmailVO;
import com.melralor.unab.office365.model.FolderVO;
import com.melralor.unab.office365.model.Office365Model;
import com.melralor.unab.office365.network.Office365NetworkResponse;
import com.melralor.unab.office365.network.Office365RequestManager;
import com.melralor.unab.office365.network.PendingRequestManager;
import com.melralor.unab.office365.network.RequestEnqueue;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one Microsoft Graph request built by the caller (Office365RequestManager.Builder), instead
 * of a mashup call, and hands the answer to the model and the fragment that asked: folders,
 * messages of a folder (a first page or, with loadingMore, the next one), a message's attachments,
 * read/unread, delete, reply, reply all, forward and send. Read/unread and delete are queued in
 * PendingRequestManager when there is no connection, since the screens already changed their
 * local state.
 */
public class EmailTask extends MelralorTask implements Office365NetworkResponse {

    /**
     * Kept for the whole run, so a 401 can be resent with a newer token and an offline read or
     * delete request can be copied into the queue.
     */
    private final Office365RequestManager.Builder builder;
    /**
     * Set by executeTask and used by onResponse, processResponse and finishWithError to choose how
     * the answer is handled.
     */
    private Action action;
    /**
     * The Office365Model entry that answers are stored under, also compared with
     * EmailListFragment.key before the visible list is touched.
     */
    private String key;
    private boolean loadingMore;
    private boolean forceRefresh;
    private Fragment fragment;
    /**
     * Identifies the message in the model whose read-sync flag or inline images are updated.
     */
    private String emailId;
    /**
     * Set once a request refused for its token was sent again with a newer one.
     */
    private boolean retried;

    public EmailTask(Context context, Office365RequestManager.Builder builder) {
        super(context);
        this.builder = builder;
    }

    /**
     * The dialog is shown while the request runs.
     */
    public EmailTask(Context context, Office365RequestManager.Builder builder, ProgressDialog progressDialog) {
        this(context, builder);
        // The dialog field comes from MelralorTask. executeTask shows it, and onResponse or
        // onError dismisses it.
        this.dialog = progressDialog;
    }

    /**
     * The function name and parameters are not used: the builder holds the request.
     */
    @Override
    public boolean executeTask(Action action, String functionName, HashMap<String, Object> parameters) {
        this.action = action;
        // These are the defaults for every run; the message-list case below overrides showError.
        this.showError = true;
        this.forceToResponse = true;
        switch (action) {
            case OFFICE365_ACTION_GET_MESSAGES:
                // Errors are shown only for a refresh the user asked for, as in the other lists.
                showError = forceRefresh;
                if (!loadingMore) {
                    // A request for this list is already running: only the spinner is shown.
                    if (Office365Model.getInstance().isRefresh(key)) {
                        showSwipeRefresh(true);
                        return false;
                    }
                    // For a first page that is not forced, a last update that is still recent ends
                    // the run with no request.
                    if (!forceRefresh && !isTimeToRefresh(Office365Model.getInstance().getLastUpdate(key))) {
                        return false;
                    }
                }
                break;
            case OFFICE365_ACTION_MARK_READ:
            case OFFICE365_ACTION_MARK_UNREAD:
            case OFFICE365_ACTION_DELETE_MESSAGE:
                if (!isConnectedToInternet()) {
                    PendingRequestManager.getInstance().addRequest(new RequestEnqueue(builder.getMethod(),
                            builder.getRequestUrl(), builder.getContentType(), builder.getBody()));
                    PendingRequestManager.getInstance().persistData();
                    return false;
                }
                if (action != Action.OFFICE365_ACTION_DELETE_MESSAGE) {
                    // Read and unread mark the message as syncing until the answer arrives;
                    // processResponse or finishWithError clears the mark. Delete sets no such
                    // mark.
                    setSyncReadStatus(true);
                }
                break;
            default:
                break;
        }
        if (!isConnectedToInternet()) {
            if (showError) {
                showToast(getContext().getString(R.string.networkError));
            }
            // The load-more row is removed, so a next-page request that never ran does not leave
            // the list waiting.
            if (loadingMore) {
                removeLoadMoreView();
            }
            return false;
        }
        if (action == Action.OFFICE365_ACTION_GET_MESSAGES && !loadingMore) {
            // The flag is set before sending, so a second first-page request for the same key only
            // shows the spinner. It is cleared when the answer or the error arrives.
            Office365Model.getInstance().setRefresh(key, true);
            showSwipeRefresh(true);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // Setting this task as the listener routes the result back to onResponse or onError.
        builder.setListener(this).build().execute();
        return true;
    }

    @Override
    public void onResponse(String body, int code) {
        // A request sent with a token that expired while it was being refreshed (EmailActivity
        // refreshes and loads the list at once) is sent again, once, with the new token.
        String currentToken = AuthenticationManager.getInstance().getAccessToken();
        // For example, the request went out with token A, a 401 came back and the manager now
        // holds B. The request is resent with B. A second 401 reaches processError, because
        // retried is now true. An equal or null current token gets no retry.
        if (code == 401 && !retried && currentToken != null && !currentToken.equals(builder.getAccessToken())) {
            retried = true;
            builder.setAccessToken(currentToken).build().execute();
            return;
        }
        // The dialog is dismissed only after the retry check, so it stays up while the request is
        // resent.
        dismissDialog();
        JSONObject json = null;
        try {
            // An empty body becomes an empty object, so a 2xx with no content, such as sendMail's
            // 202, still counts as success. A body that cannot be parsed leaves json null.
            json = body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success needs both a 2xx code and a body that parsed.
        boolean ok = code >= 200 && code < 300 && json != null;
        try {
            if (ok) {
                processResponse(json);
            } else {
                processError(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parsing failure inside processResponse is handled as an error with no JSON, so the
            // default message is shown.
            processError(null);
        }
    }

    @Override
    public void onError(Exception e) {
        dismissDialog();
        if (showError) {
            showToast(getContext().getString(R.string.networkError));
        }
        finishWithError();
    }

    private void processResponse(JSONObject json) throws JSONException {
        switch (action) {
            case OFFICE365_ACTION_GET_FOLDERS:
                // Graph returns the folders in "value". They are stored and persisted even when
                // the list is not showing.
                Office365Model.getInstance().setFolderList(key, getFolders(json.optJSONArray("value")));
                Office365Model.getInstance().persistData();
                if (isListShowing()) {
                    ((EmailListFragment) fragment).updateFolderAdapter(Office365Model.getInstance().getFolderList(key));
                }
                break;
            case OFFICE365_ACTION_GET_MESSAGES:
                List<EmailVO> emails = getEmails(json.optJSONArray("value"));
                // The next page's URL is stored with the list. A null value means this was the
                // last page.
                String nextLink = json.has("@odata.nextLink") ? json.getString("@odata.nextLink") : null;
                if (loadingMore) {
                    // A next page is appended. A first page replaces the stored list and clears
                    // the refresh flag that executeTask set only for first pages.
                    Office365Model.getInstance().addEmailList(key, emails, nextLink);
                } else {
                    Office365Model.getInstance().setEmailList(key, emails, nextLink);
                    Office365Model.getInstance().setRefresh(key, false);
                }
                Office365Model.getInstance().persistData();
                updateMessageList();
                break;
            case OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY:
                processAttachments(json.optJSONArray("value"));
                break;
            case OFFICE365_ACTION_MARK_READ:
            case OFFICE365_ACTION_MARK_UNREAD:
                // The server accepted the change, so only the syncing mark is cleared. The read
                // state itself was already set locally.
                setSyncReadStatus(false);
                Office365Model.getInstance().persistData();
                break;
            case OFFICE365_ACTION_REPLY_EMAIL:
            case OFFICE365_ACTION_REPLY_ALL_EMAIL:
            case OFFICE365_ACTION_FORWARD_EMAIL:
                // isAdded keeps goBack from running on a fragment that has already left its
                // activity.
                if (fragment instanceof EmailReplyFragment && fragment.isAdded()) {
                    ((EmailReplyFragment) fragment).goBack();
                }
                break;
            case OFFICE365_ACTION_SEND_EMAIL:
                if (fragment instanceof EmailNewFragment && fragment.isAdded()) {
                    ((EmailNewFragment) fragment).goBack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Graph answers an error as {"error": {"code", "message"}}.
     */
    private void processError(JSONObject json) {
        if (showError) {
            // The message is taken from Graph's error object. The default text is used when json
            // is null or has no error or message.
            JSONObject error = json == null ? null : json.optJSONObject("error");
            showToast(getStringFromJSON(error, "message", getContext().getString(R.string.defaultError)));
        }
        finishWithError();
    }

    private void finishWithError() {
        if (action == Action.OFFICE365_ACTION_GET_MESSAGES) {
            // The refresh flag was only set for first pages. The list is redrawn either way, so
            // its spinner or load-more row does not stay up.
            if (!loadingMore) {
                Office365Model.getInstance().setRefresh(key, false);
            }
            updateMessageList();
        } else if (action == Action.OFFICE365_ACTION_MARK_READ || action == Action.OFFICE365_ACTION_MARK_UNREAD) {
            // A failed read change only loses its syncing mark. The local read state is left as
            // is.
            setSyncReadStatus(false);
        }
    }

    /**
     * The inline images go to the message (its body shows them), the other files to the
     * attachments list.
     */
    private void processAttachments(JSONArray array) throws JSONException {
        ArrayList<AttachmentVO> inBody = new ArrayList<>();
        ArrayList<AttachmentVO> files = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AttachmentVO attachment = new AttachmentVO();
                attachment.setName(getStringFromJSON(item, "name", ""));
                attachment.setContentType(getStringFromJSON(item, "contentType", ""));
                // The default is null rather than "", so the check below can tell that an id is
                // missing. An item with isInline true and no contentId is listed as a file.
                attachment.setContentId(getStringFromJSON(item, "contentId", null));
                attachment.setContentByte(getStringFromJSON(item, "contentBytes", ""));
                attachment.setSize(item.optLong("size", 0));
                if (getBooleanFromJSON(item, "isInline", false) && attachment.getContentId() != null) {
                    inBody.add(attachment);
                } else {
                    files.add(attachment);
                }
            }
        }
        if (fragment instanceof EmailDetailFragment) {
            // The inline images are saved on the stored message even when the detail view is gone.
            // Images are only loaded into the body while the view exists.
            EmailVO email = Office365Model.getInstance().getEmail(key, emailId);
            if (email != null) {
                email.setAttachmentsInBody(inBody);
                Office365Model.getInstance().persistData();
            }
            if (fragment.getView() != null) {
                ((EmailDetailFragment) fragment).loadImagesInBody(inBody);
            }
        } else if (fragment instanceof AttachmentsListFragment && fragment.getView() != null) {
            ((AttachmentsListFragment) fragment).updateAttachments(files);
        }
    }

    private List<FolderVO> getFolders(JSONArray array) throws JSONException {
        List<FolderVO> folders = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FolderVO folder = new FolderVO();
                folder.setId(getStringFromJSON(item, "id", ""));
                folder.setDisplayName(getStringFromJSON(item, "displayName", ""));
                // Fields that are missing default to "" or 0.
                folder.setUnreadItemCount(item.optInt("unreadItemCount", 0));
                folders.add(folder);
            }
        }
        return folders;
    }

    private List<EmailVO> getEmails(JSONArray array) throws JSONException {
        List<EmailVO> emails = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                EmailVO email = new EmailVO();
                email.setId(getStringFromJSON(item, "id", ""));
                email.setSubject(getStringFromJSON(item, "subject", ""));
                email.setReceivedDateTime(getStringFromJSON(item, "receivedDateTime", ""));
                email.setBodyPreview(getStringFromJSON(item, "bodyPreview", ""));
                // The content comes from the nested "body" object.
                email.setBodyContent(getStringFromJSON(item.optJSONObject("body"), "content", ""));
                email.setParentFolderId(getStringFromJSON(item, "parentFolderId", ""));
                email.setRead(getBooleanFromJSON(item, "isRead", false));
                email.setHasAttachments(getBooleanFromJSON(item, "hasAttachments", false));
                JSONObject from = item.optJSONObject("from");
                // When "from" is absent, fromAddress is null and the sender is read from that null
                // object.
                JSONObject fromAddress = from == null ? null : from.optJSONObject("emailAddress");
                email.setFromName(getStringFromJSON(fromAddress, "name", ""));
                email.setFromEmail(getStringFromJSON(fromAddress, "address", ""));
                email.setToRecipients(getRecipients(item.optJSONArray("toRecipients")));
                email.setCcRecipients(getRecipients(item.optJSONArray("ccRecipients")));
                email.setBccRecipients(getRecipients(item.optJSONArray("bccRecipients")));
                emails.add(email);
            }
        }
        return emails;
    }

    /**
     * [{"emailAddress": {"name", "address"}}] as maps with the keys "name" and "address".
     */
    private ArrayList<HashMap<String, String>> getRecipients(JSONArray array) {
        ArrayList<HashMap<String, String>> recipients = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every array entry yields one map, even one that is not an object, so the count
                // matches the array.
                JSONObject item = array.optJSONObject(i);
                JSONObject address = item == null ? null : item.optJSONObject("emailAddress");
                HashMap<String, String> recipient = new HashMap<>();
                recipient.put("name", getStringFromJSON(address, "name", ""));
                recipient.put("address", getStringFromJSON(address, "address", ""));
                recipients.add(recipient);
            }
        }
        return recipients;
    }

    private void setSyncReadStatus(boolean sync) {
        // Nothing happens when the message is not in the model under key.
        EmailVO email = Office365Model.getInstance().getEmail(key, emailId);
        if (email != null) {
            email.setSyncReadStatus(sync);
        }
    }

    /**
     * True when the list that asked is showing, on the same key for message lists.
     */
    private boolean isListShowing() {
        // isVisible is a static flag on EmailListFragment. The key is compared by
        // updateMessageList and showSwipeRefresh.
        return fragment instanceof EmailListFragment && EmailListFragment.isVisible && fragment.getView() != null;
    }

    private void updateMessageList() {
        if (isListShowing()) {
            if (loadingMore) {
                ((EmailListFragment) fragment).removeLoadMoreView();
            }
            // An answer for a folder that is not the one shown only updates the model.
            if (key.equals(EmailListFragment.key)) {
                ((EmailListFragment) fragment).updateMessageList(key);
            }
        }
    }

    private void removeLoadMoreView() {
        if (isListShowing()) {
            ((EmailListFragment) fragment).removeLoadMoreView();
        }
    }

    private void showSwipeRefresh(boolean show) {
        if (isListShowing() && key.equals(EmailListFragment.key) && EmailListFragment.mSwipeRefreshLayout != null) {
            EmailListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * When true, the refresh checks and the spinner are skipped and the answer is appended as a
     * next page.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * When true, the last-update check is bypassed and error toasts are turned on for message
     * lists.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
