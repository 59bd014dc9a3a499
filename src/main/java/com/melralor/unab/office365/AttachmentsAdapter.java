/*
 * Binds AttachmentVO items to rows of a layout chosen by the caller, showing each file's name and
 * its size as formatted by FileManager. Cells are recycled with a ViewHolder kept in the view's
 * tag.
 */
package com.melralor.unab.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melralor.unab.R;
import com.melralor.unab.office365.model.AttachmentVO;

import java.util.List;

/**
 * Attachment rows, with the file's name and size, in the given cell layout.
 */
public class AttachmentsAdapter extends ArrayAdapter<AttachmentVO> {

    /**
     * Any layout passed in must contain the office365_attachment_name and
     * office365_attachment_size views, which getView looks up.
     */
    private final int layout;

    public AttachmentsAdapter(@NonNull Context context, List<AttachmentVO> attachments, int layout) {
        super(context, layout, attachments);
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.office365_attachment_name);
            holder.size = convertView.findViewById(R.id.office365_attachment_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttachmentVO attachment = getItem(position);
        holder.name.setText(attachment.getName());
        // Both texts are set on every bind, so a recycled cell shows only the current attachment.
        holder.size.setText(FileManager.humanReadableByteCount(attachment.getSize(), true));
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView size;
    }
}
