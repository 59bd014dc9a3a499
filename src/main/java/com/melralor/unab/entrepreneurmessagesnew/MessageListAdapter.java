/*
 * Renders conversation rows for the entrepreneur message list with the view-holder pattern. Each
 * row shows the sender, content, date, type name and avatar, plus an unread marker that depends on
 * whether NotificationCoreModel reports an unread "mse" notification for the message id.
 */
package com.melralor.unab.entrepreneurmessagesnew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<MessageVO> {

    public MessageListAdapter(Context context, List<MessageVO> listItems) {
        super(context, R.layout.message_entreprenuer_list_cell_item_normal_p_style1, listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The row is inflated once and its child lookups are cached in the tag. Recycled rows
        // reuse the cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.message_entreprenuer_list_cell_item_normal_p_style1, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fromUser = (TextView) convertView.findViewById(R.id.message_title_list_text_view);
            viewHolder.content = (TextView) convertView.findViewById(R.id.message_code_list_text_view);
            viewHolder.date = (TextView) convertView.findViewById(R.id.message_date_list_text_view);
            viewHolder.type = (TextView) convertView.findViewById(R.id.message_type_list_text_view);
            viewHolder.userImage = (CircleImageView) convertView.findViewById(R.id.user_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageVO message = getItem(position);
        viewHolder.fromUser.setText(message.getFromUser());
        viewHolder.content.setText(message.getContent());
        viewHolder.date.setText(message.getDate());
        viewHolder.type.setText(message.getTypeName());
        // The "noImage.png" value (any case) uses the local drawable without a network load.
        // getImgUrl must not return null here.
        if (message.getImgUrl().equalsIgnoreCase("noImage.png")) {
            viewHolder.userImage.setImageResource(R.drawable.user_image);
        } else {

            Glide.with(getContext()).load(message.getImgUrl())
                    .placeholder(R.drawable.user_image)
                    .into(viewHolder.userImage);
        }

        boolean notificationV1 = NotificationCoreModel.getInstance().isNotificationUnread("mse", message.getId(), null);
        boolean notificationV2 = false;
        if (notificationV1 == false) {
            notificationV2 = NotificationCoreModel.getInstance().isNotificationUnread("mse", message.getId(), null);
        }
        // The marker is visible when either lookup reports the message id as unread under "mse".
        boolean notifyIndicator = notificationV1 || notificationV2;

        // Visibility is set in both branches so a recycled row never keeps the marker state of the
        // row it showed before.
        if (notifyIndicator) {
            convertView.findViewById(R.id.msg_notif_image).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.msg_notif_image).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById is not repeated on each bind.
     */
    private static class ViewHolder {
        TextView fromUser;
        TextView content;
        TextView date;
        TextView type;
        CircleImageView userImage;
    }
}
