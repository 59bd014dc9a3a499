/*
 * Fills each row of a comments list with the commenter's name, the comment text, the date and a
 * round profile picture. It reuses rows that the ListView hands back.
 */
package com.melralor.unab.tips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.tips.model.TipsCommentsVO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Binds TipsCommentsVO rows to the comment cell layout, using the given list as the adapter's data.
 */
public class TipsCommentsAdapter extends ArrayAdapter<TipsCommentsVO> {

    /**
     * ArrayAdapter keeps the given list as its data. Rows therefore follow whatever list the
     * caller passes.
     */
    public TipsCommentsAdapter(Context context, List<TipsCommentsVO> commentList) {
        super(context, R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, commentList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the ListView has no recycled one. attachToRoot is false
        // because the ListView adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, parent, false);
        }
        // The views are looked up on every call because no holder is cached on the row. Every
        // field below is set again, so text from the row's earlier comment does not remain.
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView comment = (TextView) convertView.findViewById(R.id.comment);
        CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.user_image);

        // getItem reads the list passed to the constructor, at the position the ListView asks for.
        TipsCommentsVO commentVO = getItem(position);
        name.setText(commentVO.getUserName());
        comment.setText(commentVO.getComments());
        date.setText(commentVO.getDate());

        // Both branches load through Glide, which replaces a pending load of the row's earlier
        // comment, so a recycled row never keeps another user's picture.
        if (commentVO.getImageUrl() != null && !commentVO.getImageUrl().equals("")) {
            Glide.with(getContext()).load(commentVO.getImageUrl()).placeholder(R.drawable.user_image).into(userImage);
        } else {
            Glide.with(getContext()).load((String) null).placeholder(R.drawable.user_image).into(userImage);
        }

        return convertView;
    }
}
