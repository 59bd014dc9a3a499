/*
 * Feeds a list of MessageDetailVO to a list view as conversation rows, each showing the message
 * text and date. LEFT items use one layout and everything else uses another. getItemViewType and
 * getViewTypeCount tell the list view there are two row kinds. A recycled view handed to getView
 * therefore has the layout for its position's kind, and the ViewHolder cached in its tag is reused
 * without new view lookups.
 */
package com.melralor.unab.entrepreneurmessagesnew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.message.model.MessageDetailVO;

import java.util.List;

public class MessageDetailAdapter extends ArrayAdapter<MessageDetailVO> {

    /**
     * getCount, getItem and getItemViewType read this list directly.
     */
    private List<MessageDetailVO> messages;

    public MessageDetailAdapter(Context context, List<MessageDetailVO> messages) {
        super(context, R.layout.message_list_cell_item_normal_p_style1, messages);
        this.messages = messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        // 0 selects the left layout and 1 the right one.
        int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (type == 0) {
                convertView = inflater.inflate(R.layout.message_detail_cell_left_normal_p_style1, parent, false);
                mViewHolder = new MessageDetailAdapter.ViewHolder();
                mViewHolder.messageDisplay = (TextView) convertView.findViewById(R.id.message_detail_left_content_text_view);
                mViewHolder.messageDate = (TextView) convertView.findViewById(R.id.message_detail_left_date_text_view);

            } else {
                convertView = inflater.inflate(R.layout.message_detail_cell_right_normal_p_style1, parent, false);
                mViewHolder = new MessageDetailAdapter.ViewHolder();
                mViewHolder.messageDisplay = (TextView) convertView.findViewById(R.id.message_detail_right_content_text_view);
                mViewHolder.messageDate = (TextView) convertView.findViewById(R.id.message_detail_right_date_text_view);
            }

            // The holder is stored on the row so later calls for a recycled row skip findViewById.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final MessageDetailVO vo = getItem(position);

        mViewHolder.messageDisplay.setText(vo.getMessageDisplay());
        mViewHolder.messageDate.setText(vo.getMessageDate());

        // Leaves the row with no click handler of its own.
        convertView.setOnClickListener(null);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only LEFT gives 0; RIGHT and a null type both give 1 and get the right layout.
        return messages.get(position).getType() == MessageDetailVO.TYPE.LEFT ? 0 : 1;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageDetailVO getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class ViewHolder {
        TextView messageDisplay;
        TextView messageDate;
    }
}
