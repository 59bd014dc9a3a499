package com.melralor.unab.office365;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.office365.model.AttachmentVO;
import com.melralor.unab.office365.model.EmailVO;
import com.melralor.unab.office365.model.Office365Model;
import com.melralor.unab.office365.network.Office365RequestManager;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one message and offers reply, reply all and forward buttons. Its menu offers attachments,
 * mark unread and delete.
 */
public class EmailDetailFragment extends FragmentMelralor {
    /**
     * These static fields are shared by every instance. isVisible is true from onCreateView or
     * onResume until onPause.
     */
    public static boolean isVisible;
    public static ActionBar mActionBar;
    public static String key;
    private EmailVO email;
    private static final String SCREEN_NAME = "EMAIL DETAIL";

    private LinearLayout mReplyBtn, mReplyAllBtn, mForwardBtn;
    private WebView mEmailContent;

   /**
    * Dims a button to half opacity while it is pressed. Returning false lets the click listener
    * still fire.
    */
   private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.office365_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        isVisible = true;

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.office365_detail_title);
        mActionBar.setSubtitle(null);

        // Both arguments are required: "KEY_EMAIL" holds an EmailVO, and "key" is passed to every
        // EmailTask and to the model's deleteEmail.
        email = (EmailVO) getArguments().get("KEY_EMAIL");
        key = getArguments().getString("key");

        // The read PATCH is sent only when the message is unread and isSyncReadStatus is false.
        if(!email.isRead() && !email.isSyncReadStatus()) markRead(email.getId());

        TextView mFrom = view.findViewById(R.id.office365_email_from);
        TextView mFromName = view.findViewById(R.id.office365_email_from_name);
        TextView mToName = view.findViewById(R.id.office365_email_to_name);
        TextView mCcName = view.findViewById(R.id.office365_email_cc_name);
        TextView mSubject = view.findViewById(R.id.office365_email_subject);
        TextView mDate = view.findViewById(R.id.office365_email_date);
        TextView mHour = view.findViewById(R.id.office365_email_hour);
        LinearLayout emailLayoutCc = view.findViewById(R.id.email_layout_cc);
        View separatorCc = view.findViewById(R.id.separator_cc);
        mEmailContent = view.findViewById(R.id.office365_email_content);

        mReplyBtn = view.findViewById(R.id.email365_reply_btn);
        mReplyAllBtn = view.findViewById(R.id.email365_replyall_btn);
        mForwardBtn = view.findViewById(R.id.email365_forward_btn);
        setupActionsButtons();

        mSubject.setText(email.getSubject());
        mDate.setText(MelralorDate.getDate(getContext(), email.getReceivedDateTime(),"dd/MM/yyyy"));
        mHour.setText(MelralorDate.getTime(getContext(), email.getReceivedDateTime())+" hrs");
        mFrom.setText(email.getFromEmail());
        mFromName.setText(email.getFromName());
        // Same joining as the list rows: names separated by ", " with the trailing two characters
        // removed.
        if(email.getToRecipients().size() > 0){
            if(email.getToRecipients().size() == 1) {
                mToName.setText(email.getToRecipients().get(0).get("name"));
            } else {
                String toNames = "";
                for (int i = 0; i < email.getToRecipients().size(); i++) {
                    toNames += email.getToRecipients().get(i).get("name") + ", ";
                }
                toNames = toNames.substring(0, toNames.length() - 2);
                mToName.setText(toNames);
            }
        }
        // With no CC recipients, both the CC row and its separator are hidden.
        if(email.getCcRecipients().size() > 0){
            if(email.getCcRecipients().size() == 1){
                mCcName.setText(email.getCcRecipients().get(0).get("name"));
            } else {
                String ccNames = "";
                for(int i = 0; i<email.getCcRecipients().size(); i++) {
                    ccNames += email.getCcRecipients().get(i).get("name") + ", ";
                }
                ccNames = ccNames.substring(0, ccNames.length() - 2);
                mCcName.setText(ccNames);
            }
        } else {
            emailLayoutCc.setVisibility(View.GONE);
            separatorCc.setVisibility(View.GONE);
        }

        // Inline cid images with no stored attachments trigger the attachment request, and the raw
        // HTML is shown in the meantime. Stored attachments are substituted right away. A body
        // without cid images is shown as it is.
        String html = email.getBodyContent();
        if(hasInlineImages(html) && email.getAttachmentsInBody() == null) {
            getImagesInBody();
            loadHtmlContent(html);
        } else if(hasInlineImages(html) && email.getAttachmentsInBody() != null) {
            loadImagesInBody(email.getAttachmentsInBody());
        } else {
            loadHtmlContent(html);
        }
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Matches only the exact text <img src="cid: . Other attribute orders or quoting are not
     * detected.
     */
    private boolean hasInlineImages(String html) {
        int cid = html.indexOf("<img src=\"cid:");
        return cid > -1;
    }

    private void getImagesInBody() {
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments", email.getId(), android.R.attr.id);
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken());
        builder.setRequestUrl(url);
        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(key);
        task.setFragment(this);
        task.setEmailId(email.getId());
        task.executeTask(Action.OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY, null, null);
    }

    /**
     * Replaces each "cid:<contentId>" with a data URI. For example, src="cid:abc" becomes
     * src="data:image/png;base64,...". The four characters before the id ("cid:") are cut, and the
     * closing quote is kept. Only the first occurrence of each id is replaced. An id that is not
     * found makes substring throw. The loop then stops, and the replacements made so far are kept.
     */
    public void loadImagesInBody(List<AttachmentVO> listAttachmentsInBody) {
        String html = email.getBodyContent();
        try {
            String typeImage = "";
            int idStart, idEnd;
            String newImg = "", htmlBefore, htmlAfter;
            // Swap each "cid:<contentId>" image source for an inline base64 data URI
            for (AttachmentVO attachment : listAttachmentsInBody) {
                idStart = html.indexOf(attachment.getContentId() + "\"");
                idEnd = idStart + attachment.getContentId().length();
                htmlBefore = html.substring(0, idStart - 4);
                htmlAfter = html.substring(idEnd);
                typeImage = attachment.getContentType();
                newImg = "data:" + typeImage + ";base64," + attachment.getContentByte();
                html = htmlBefore + newImg + htmlAfter;
            }
        } catch (Exception exception) {
            exception.getMessage();
        }
        // The rewritten body is persisted. Later openings find no cid sources and load the HTML
        // directly.
        email.setBodyContent(html);
        Office365Model.getInstance().persistData();
        loadHtmlContent(html);
    }

    private void loadHtmlContent(String html) {
        mEmailContent.getSettings().setDefaultTextEncodingName("utf-8");
        mEmailContent.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
    }

    private void setupActionsButtons() {
        mReplyBtn.setOnTouchListener(onTouch);
        mReplyAllBtn.setOnTouchListener(onTouch);
        mForwardBtn.setOnTouchListener(onTouch);

        mReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action codes passed as "type": 0 reply, 1 reply all, 2 forward.
                loadReplyFragment(EmailReplyFragment.TYPE_REPLY);
            }
        });

        mReplyAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReplyFragment(EmailReplyFragment.TYPE_REPLY_ALL);
            }
        });

        mForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReplyFragment(EmailReplyFragment.TYPE_FORWARD);
            }
        });
    }

    /**
     * Opens the reply screen on back stack entry "REPLY_EMAIL", with this fragment as target under
     * request code 200.
     */
    private void loadReplyFragment(int action) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentMelralor newFragment = new EmailReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_EMAIL", email);
        bundle.putInt("type", action);
        newFragment.setArguments(bundle);
        newFragment.setTargetFragment(this, 200);
        transaction.replace(R.id.main_container, newFragment);
        transaction.addToBackStack("REPLY_EMAIL");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees the value.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void markRead(String id) {
        updateReadStatus(id, Action.OFFICE365_ACTION_MARK_READ, true);
    }

    private void markUnread(String id) {
        updateReadStatus(id, Action.OFFICE365_ACTION_MARK_UNREAD, false);
        // The screen closes right after the request is queued, without waiting for its result.
        getFragmentManager().popBackStack();
    }

    /**
     * Local state is changed right after the request is queued, not when it completes. The order
     * is: the email's read flag, then its parent folder entry under the list's account key plus
     * "-FOLDER" (key is that account key, a dash and the folder), then persistence.
     */
    private void updateReadStatus(String id, Action action, boolean isRead) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isRead", isRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateMessage(jsonObject, action, id);
        email.setRead(isRead);
        Office365Model.getInstance().markUnreadInFolder(key.substring(0, key.indexOf("-")) + "-FOLDER", email.getParentFolderId(), isRead);
        Office365Model.getInstance().persistData();
    }

    private void updateMessage(JSONObject body, Action action, String id) {
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s", id);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken());
        builder.setRequestUrl(url)
                .setMethod("PATCH")
                .setBody(body.toString());
        EmailTask task = new EmailTask(getActivity(), builder);
        task.setFragment(this);
        task.setKey(key);
        task.setEmailId(email.getId());
        task.executeTask(action, null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_office365_detail, menu);
        // The attachments item is removed when the message has none.
        if(!email.isHasAttachments()) menu.removeItem(R.id.menu_office365_attachments);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.menu_office365_attachments){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_EMAIL", email);
            AttachmentsListFragment newFragment = new AttachmentsListFragment();
            newFragment.setArguments(bundle);
            transaction.replace(R.id.main_container, newFragment);
            transaction.addToBackStack("ATTACHMENTS");
            transaction.commit();
            fragmentManager.executePendingTransactions();
        } else if(id == R.id.menu_office365_mark_unread) {
            markUnread(email.getId());
        } else if(id == R.id.menu_office365_delete) {
            deleteEmail(email.getId());
        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queues a DELETE. It then removes the message from the local model under the current key and
     * closes the screen, without waiting for the response.
     */
    private void deleteEmail(String id) {
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s", id);

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken());
        builder.setRequestUrl(url)
                .setMethod("DELETE");
        EmailTask task = new EmailTask(getActivity(), builder);
        task.setFragment(this);
        task.setKey(key);
        task.setEmailId(email.getId());
        task.executeTask(Action.OFFICE365_ACTION_DELETE_MESSAGE, null, null);
        Office365Model.getInstance().deleteEmail(key, id);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // The WebView pauses and resumes together with this fragment, and isVisible tracks the
        // same lifecycle.
        mEmailContent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        mEmailContent.onPause();
    }
}
