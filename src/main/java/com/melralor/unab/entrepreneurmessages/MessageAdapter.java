/*
 * ArrayAdapter that shows chat messages using two row layouts: messages of type LEFT use the
 * left-aligned cell and all others use the right-aligned cell. getItemViewType and
 * getViewTypeCount tell ListView about the two kinds, so a recycled row always comes from the
 * matching layout. getView reuses that row's cached ViewHolder and fills in the message text and
 * date.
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

public class MessageAdapter extends ArrayAdapter<EntrepreneurMessageVO> {

    /**
     * Caches the two TextViews of a row so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        TextView  messageDate;
        TextView messageDisplay;
    }

    /**
     * The same list given to the superclass; the count and item lookups below read from it
     * directly.
     */
    private List<EntrepreneurMessageVO> messages;

    public MessageAdapter(Context context, List<EntrepreneurMessageVO> messages) {
        // The layout id passed here is not used for inflation, because getView inflates its own
        // layout for each view type.
        super(context,R.layout.message_detail_cell_right_normal_p_style1,messages);

        this.messages = messages;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Picked before inflating so that a new row gets the layout that matches its side.
        int listViewItemType = getItemViewType(position);

        // ListView only passes a convertView built for the same view type, so the cached holder's
        // views match this position's layout.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (listViewItemType == 0) {

                convertView = inflater.inflate(R.layout.message_detail_cell_left_normal_p_style1, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.messageDisplay = convertView.findViewById(R.id.message_detail_left_content_text_view);
                viewHolder.messageDate = convertView.findViewById(R.id.message_detail_left_date_text_view);

            } else {

                convertView = inflater.inflate(R.layout.message_detail_cell_right_normal_p_style1, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.messageDisplay = convertView.findViewById(R.id.message_detail_right_content_text_view);
                viewHolder.messageDate = convertView.findViewById(R.id.message_detail_right_date_text_view);

            }

            convertView.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EntrepreneurMessageVO messageDetail = getItem(position);


        viewHolder.messageDisplay.setText(messageDetail.getMessage());
        viewHolder.messageDate.setText(messageDetail.getDate());

        return  convertView;

    }

    @Override
    public int getItemViewType(int position) {

        // LEFT maps to 0; every other type, including null, maps to 1 and uses the right-hand
        // layout.
        if(messages.get(position).getType() == EntrepreneurMessageVO.TYPE.LEFT){
            return 0;
        }
        else{
            return 1;
        }


    }

    @Override
    public int getCount() {
        return  messages.size();
    }

    @Override
    public EntrepreneurMessageVO getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list order changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns (0 and 1), or
        // ListView's recycling breaks.
        return 2;
    }

}
