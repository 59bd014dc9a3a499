/*
 * Lists the files staged as attachments for a new email and shows how much of FileManager.MAX_SIZE
 * they use. All attachments live in the FileManager singleton; the adapter shows its list, and
 * adding or removing a file changes FileManager, then notifies the adapter and redraws the size
 * counter. A menu item opens the system file picker, and the result under request code 202 is
 * resolved to a path, checked against the remaining space, encoded and added. A long press opens
 * DialogOptions, whose first option removes the file through the static deleteAttachment, so the
 * adapter and counter view it touches are static too.
 */
package com.melralor.unab.office365;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.office365.model.AttachmentVO;

import java.io.File;
import java.util.List;

public class EmailNewAttachListFragment extends FragmentMelralor implements AdapterView.OnItemLongClickListener {

    private static final String                 SCREEN_NAME = "NEW EMAIL ATTACHMENTS LIST";
    /**
     * Static so the static deleteAttachment, called from the nested dialog, can notify it; each
     * onCreateView replaces it.
     */
    public static        AttachmentsAdapter     mAdapter;
    /**
     * Static reference to the hosting activity; set on every
     * onCreateView.
     */
    public static Activity               activityPublic;
    public        ActionBar         mActionBar;
    private       ListView          mList;
    /**
     * Static for the same reason: the static updateSubtitle writes to it.
     */
    private static TextView mSizeCounter;

    public EmailNewAttachListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View     rootView = inflater.inflate(R.layout.office365_attachments_list_view_normal_p_style2, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.office365_attachments_title);

        activityPublic = getActivity();
        mList = (ListView) rootView.findViewById(R.id.email365_list);
        mSizeCounter = (TextView) rootView.findViewById(R.id.email365_size_counter);

        // Inicializar Adapter
        setupListAdapter();
        setupListView();
        // Draws the counter once at start; later changes redraw it through addAttachment and
        // deleteAttachment.
        updateSubtitle();
        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_office365_attach, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add-file item is handled here and returns true; every other item goes to the
        // base class.
        if (item.getItemId() == R.id.menu_office365_add_file) {
            openFileFromSystem();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setupListAdapter() {
        List<AttachmentVO> attachments = FileManager.getInstance().getFiles();
        mAdapter = new AttachmentsAdapter(getActivity(), attachments, R.layout.office365_attachment_cell2);
    }

    private void setupListView() {
        mList.setAdapter(mAdapter);
        mList.setOnItemLongClickListener(this);
    }

    private static void updateSubtitle() {
        // Both sizes go through humanReadableByteCount with true, and the resource format gets the
        // used size first and the maximum second.
        String usedSize = FileManager.humanReadableByteCount(FileManager.getInstance().getTotalSize(), true);
        String availableSize = FileManager.humanReadableByteCount(FileManager.MAX_SIZE, true);
        String format = MelralorApp.getAppContext().getResources().getString(R.string.office365_attachment_total);
        String subtitle = String.format(format, usedSize, availableSize);
        mSizeCounter.setText(subtitle);
    }

    private void openFileFromSystem() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is allowed, but only content that can be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // If starting the chooser throws, e.g. when no app can handle it, a toast is shown and
            // nothing changes.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 202);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), R.string.office365_error_choose_file, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            AttachmentVO attachmentVO = new AttachmentVO();
            Uri uriFile = data.getData();
            // A content URI that cannot be mapped to a file path gives a toast and no attachment.
            String realPath = FileManager.getPath(getActivity(), uriFile);
            if (realPath != null) {
                File file = new File(realPath);
                // The size is checked against the remaining space before the file is read; a file
                // too large only shows a toast.
                if (FileManager.getInstance().hasSizeAvailable(file.length())) {
                    attachmentVO.setPath(file.getPath());
                    attachmentVO.setSize(file.length());
                    attachmentVO.setName(file.getName());
                    // The whole file is read and encoded into the attachment now, so sending later
                    // does not read the path again.
                    attachmentVO.setContentByte(FileManager.getBytesEncoded(file));
                    addAttachment(attachmentVO);
                } else {
                    Toast.makeText(getActivity(), R.string.office365_error_max_size, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.office365_error_no_path, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addAttachment(AttachmentVO attachmentVO) {
        FileManager.getInstance().addFile(attachmentVO);
        mAdapter.notifyDataSetChanged();
        updateSubtitle();
    }

    private static void deleteAttachment(AttachmentVO attachmentVO) {
        FileManager.getInstance().removeFile(attachmentVO);
        mAdapter.notifyDataSetChanged();
        updateSubtitle();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The chosen attachment goes to the dialog inside its arguments under "attachmentVO",
        // which DialogOptions reads back in onCreate.
        AttachmentVO attachmentVO = mAdapter.getItem(position);
        DialogOptions dialogOptions = new DialogOptions();
        Bundle bundle = new Bundle();
        bundle.putSerializable("attachmentVO", attachmentVO);
        dialogOptions.setArguments(bundle);
        dialogOptions.show(getFragmentManager(), "OPTIONS DIALOG");
        return true;
    }

    /**
     * Options for one attachment; onCreate builds the alert from its arguments, and onCreateDialog
     * only creates it, so onCreate must have run first.
     */
    public static class DialogOptions extends DialogFragment {

        private Context      context;
        private AttachmentVO attachmentVO;
        private AlertDialog.Builder alert;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            context = getActivity();
            Bundle arg = getArguments();
            if (arg != null) {
                attachmentVO = (AttachmentVO) arg.getSerializable("attachmentVO");
            }
            setupAlertOptions();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return alert.create();
        }

        private void setupAlertOptions() {
            alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.office365_menu_options);
            alert.setItems(R.array.office365_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the first option acts, removing the attachment; any other choice just
                    // closes the dialog.
                    if (which == 0) {
                        deleteAttachment(attachmentVO);
                    }
                }
            });
        }
    }
}
