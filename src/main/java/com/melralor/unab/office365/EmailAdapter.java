/*
 * Binds a list of EmailVO objects to rows built from one cell layout. Each row's child views are
 * looked up once and kept in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups. Each bind writes the subject, the received time followed by " hrs", the recipient
 * names, the sender, and the body preview. It also sets the read, unread and attachment icons
 * afresh.
 */
package com.melralor.unab.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralor.unab.R;
import com.melralor.unab.office365.model.EmailVO;
import com.melralor.unab.utils.MelralorDate;

import java.util.List;

public class EmailAdapter extends ArrayAdapter<EmailVO> {

    public EmailAdapter(@NonNull Context context, List<EmailVO> listEmails) {
        // The same layout id is given to ArrayAdapter, but getView inflates rows itself, so the
        // superclass's own row creation is not used.
        super(context, R.layout.office365_list_cell_item_normal_p_style1, listEmails);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. A new row is inflated without
        // attaching it to the parent, which ListView attaches itself.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.office365_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.emailTitle =  convertView.findViewById(R.id.email_subject);
            holder.receivedDateTime =  convertView.findViewById(R.id.email_received_date);
            holder.emailTo =  convertView.findViewById(R.id.email_to_name);
            holder.emailFrom =  convertView.findViewById(R.id.email_from_name);
            holder.bodyPreview =  convertView.findViewById(R.id.email_body_preview);
            holder.emailImageIsRead = convertView.findViewById(R.id.email_image_read);
            holder.emailImageIsUnread =  convertView.findViewById(R.id.email_image_unread);
            holder.emailImageAttachment = convertView.findViewById(R.id.email_image_attachment);
            holder.separatorDate = convertView.findViewById(R.id.separator_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EmailVO email = getItem(position);
        holder.emailTitle.setText(email.getSubject());
        // The date is formatted with the pattern dd/MM/yyyy HH:mm through MelralorDate, and the
        // literal " hrs" is appended.
        holder.receivedDateTime.setText(MelralorDate.getDateTimeWithFormat(getContext(), email.getReceivedDateTime(), "dd/MM/yyyy HH:mm")+" hrs");
        // Several names are joined with ", " and the trailing two characters are cut. For example,
        // "Ana, Luis, " becomes "Ana, Luis". With no recipients, the text is cleared.
        if(email.getToRecipients().size() == 1){
            // A single recipient shows only its "name" value, with no separator to trim.
            holder.emailTo.setText(email.getToRecipients().get(0).get("name"));
        } else if(email.getToRecipients().size() > 1){
            String recipients = "";
            for(int i = 0; i<email.getToRecipients().size(); i++){
                recipients += email.getToRecipients().get(i).get("name")+", ";
            }
            recipients = recipients.substring(0, recipients.length()-2);
            holder.emailTo.setText(recipients);
        } else {
            holder.emailTo.setText("");
        }
        holder.emailFrom.setText(email.getFromName());
        holder.bodyPreview.setText(email.getBodyPreview());

        // Both read-state icons are set on every bind. Because rows are recycled, setting only one
        // would leave the other showing from the previous email. INVISIBLE rather than GONE keeps
        // their space in the layout.
        if(email.isRead()){
            holder.emailImageIsRead.setVisibility(View.VISIBLE);
            holder.emailImageIsUnread.setVisibility(View.INVISIBLE);
        } else {
            holder.emailImageIsRead.setVisibility(View.INVISIBLE);
            holder.emailImageIsUnread.setVisibility(View.VISIBLE);
        }
        // Always set explicitly, for the same recycling reason as the read icons.
        if(email.isHasAttachments()){
            holder.emailImageAttachment.setVisibility(View.VISIBLE);
        } else {
            holder.emailImageAttachment.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Nullable
    @Override
    public EmailVO getItem(int position) {
        // Returns the item ArrayAdapter holds at this position, which getView uses above.
        return super.getItem(position);
    }

    /**
     * Holds the child views of one inflated row. Static, so it keeps no reference to the adapter.
     */
    private static class ViewHolder {
        TextView emailTitle;
        TextView receivedDateTime;
        TextView emailTo;
        TextView emailFrom;
        TextView bodyPreview;
        ImageView emailImageIsRead;
        ImageView emailImageIsUnread;
        ImageView emailImageAttachment;
        View separatorDate;
    }

}
