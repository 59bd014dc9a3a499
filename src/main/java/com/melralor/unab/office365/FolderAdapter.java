/*
 * Builds each row of the folder spinner, both the closed view and the dropdown entries, as a
 * platform text1 row. getView and getDropDownView differ only in the layout id they hand to bind.
 * bind reuses a recycled view when the spinner passes one in, and otherwise inflates that layout.
 */
package com.melralor.unab.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melralor.unab.office365.model.FolderVO;

import java.util.List;

/**
 * The folders of the spinner over the mail list: the folder's name, and its unread count when
 * there are unread messages, e.g. "Bandeja de entrada (3)".
 */
public class FolderAdapter extends ArrayAdapter<FolderVO> {

    public FolderAdapter(@NonNull Context context, List<FolderVO> folders) {
        // The layout given to super is the one the closed spinner shows. The dropdown layout set
        // here is the same one getDropDownView passes to bind, so both paths agree.
        super(context, android.R.layout.simple_spinner_item, folders);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            // Inflating with attachToRoot false lets the spinner add the row itself; it only sizes
            // the row against parent.
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        FolderVO folder = getItem(position);
        String text = folder.getDisplayName();
        // A count of 0 leaves the bare name, e.g. "Archive" rather than "Archive (0)", while 3
        // gives "Archive (3)".
        if (folder.getUnreadItemCount() > 0) {
            text += " (" + folder.getUnreadItemCount() + ")";
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }
}
