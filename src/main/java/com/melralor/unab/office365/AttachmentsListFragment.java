/*
 * Shows the message's attached files that are not inline images. The view starts with an empty
 * adapter. An EmailTask then asks Graph for the message's attachments. When the answer arrives,
 * EmailTask splits the inline images from the other files and passes only the other files to
 * updateAttachments, which replaces the adapter's content.
 */
package com.melralor.unab.office365;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.office365.model.AttachmentVO;
import com.melralor.unab.office365.model.EmailVO;
import com.melralor.unab.office365.network.Office365RequestManager;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * The files attached to a message (argument "KEY_EMAIL"), fetched from Graph when the screen
 * opens. The images shown inside the body are not listed.
 */
public class AttachmentsListFragment extends FragmentMelralor {

    /**
     * Copied into screenName in onCreate.
     */
    private static final String SCREEN_NAME = "EMAIL ATTACHMENTS LIST";
    private AttachmentsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.office365_attachments_list_view_normal_p_style2, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.office365_attachments_title);
        actionBar.setSubtitle(null);

        // The size counter belongs to the attachments of a new message.
        rootView.findViewById(R.id.email365_size_counter).setVisibility(View.GONE);

        // The adapter starts with an empty list, so the screen shows no rows until the request
        // answers and updateAttachments fills it.
        mAdapter = new AttachmentsAdapter(getActivity(), new ArrayList<AttachmentVO>(), R.layout.office365_attachment_cell2);
        ListView list = (ListView) rootView.findViewById(R.id.email365_list);
        list.setAdapter(mAdapter);

        // The arguments must hold an EmailVO under "KEY_EMAIL", and its id is placed in the Graph
        // URL for that message's attachments.
        EmailVO email = (EmailVO) getArguments().get("KEY_EMAIL");
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments", email.getId());
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(url);
        EmailTask task = new EmailTask(getActivity(), builder);
        task.setFragment(this);
        task.setEmailId(email.getId());
        // The detail screen uses the same action. EmailTask tells the two callers apart by the
        // fragment's type and gives this one only the files that are not inline images. It calls
        // back only while this fragment still has a view.
        task.executeTask(Action.OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY, null, null);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Clearing before addAll replaces the whole list instead of appending, so a second answer for
     * the same message does not duplicate rows.
     */
    public void updateAttachments(List<AttachmentVO> attachments) {
        mAdapter.clear();
        mAdapter.addAll(attachments);
        mAdapter.notifyDataSetChanged();
    }
}
