/*
 * Renders each MessageVO as one row. A ViewHolder is kept in the view's tag, so the findViewById
 * lookups run only when a row is first inflated. The unread mark comes from the shared
 * notification model and is checked under both "mse" and "msc", the two kinds
 * MessageDetailFragment marks as read.
 */
package com.melralor.unab.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;

import java.util.List;

/**
 * Conversation rows: partner, last message, date and the unread mark of the conversation.
 */
public class MessageListAdapter extends ArrayAdapter<MessageVO> {

    public MessageListAdapter(Context context, List<MessageVO> listItems) {
        super(context, R.layout.message_list_cell_item_course_normal_p_style1, listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.message_list_cell_item_course_normal_p_style1, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fromUser = convertView.findViewById(R.id.message_title_list_text_view);
            viewHolder.content = convertView.findViewById(R.id.message_code_list_text_view);
            viewHolder.date = convertView.findViewById(R.id.message_date_list_text_view);
            viewHolder.unread = convertView.findViewById(R.id.msg_notif_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageVO message = getItem(position);
        viewHolder.fromUser.setText(message.getFromUser());
        viewHolder.content.setText(message.getContent());
        viewHolder.date.setText(message.getDate());

        // Both branches set it, because a recycled row keeps the previous row's mark.
        boolean unread = NotificationCoreModel.getInstance().isNotificationUnread("mse", message.getId(), null)
                || NotificationCoreModel.getInstance().isNotificationUnread("msc", message.getId(), null);
        viewHolder.unread.setVisibility(unread ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Static nested class, so holders keep no reference to the adapter; its fields are filled once
     * for each inflated row.
     */
    private static class ViewHolder {
        TextView fromUser;
        TextView content;
        TextView date;
        View unread;
    }
}
