/*
 * Uses one layout for all rows and no view holder, so both text views are looked up again on every
 * bind.
 */
package com.melralor.unab.entrepreneurmessages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;

import java.util.List;

/**
 * Rows of the sample conversation list: the partner's name and the date.
 */
public class ConversationAdapter extends ArrayAdapter<EntrepreneurConversationVO> {

    public ConversationAdapter(Context context, List<EntrepreneurConversationVO> conversations) {
        super(context, R.layout.message_entreprenuer_list_cell_item_normal_p_style1, conversations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view fits since every row uses the same layout; only a fresh row is
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_entreprenuer_list_cell_item_normal_p_style1, parent, false);
        }
        // Both texts are set on every bind, so nothing from an earlier row remains on a recycled
        // view.
        EntrepreneurConversationVO conversation = getItem(position);
        ((TextView) convertView.findViewById(R.id.message_title_list_text_view)).setText(conversation.getName());
        ((TextView) convertView.findViewById(R.id.message_date_list_text_view)).setText(conversation.getDate());
        return convertView;
    }
}
