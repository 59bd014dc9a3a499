/*
 * Turns each GuideCommentsVO in the list into a row showing the commenter's name, date, comment
 * text and round avatar. Rows handed back by the list view are reused. Because ArrayAdapter keeps
 * the given list as its data, changes to that list appear after notifyDataSetChanged.
 */
package com.melralor.unab.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.guide.model.GuideCommentsVO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Binds GuideCommentsVO rows to the comment cell layout, using the given list as the adapter's data.
 */
public class GuideCommentsAdapter extends ArrayAdapter<GuideCommentsVO> {

    public GuideCommentsAdapter(Context context, List<GuideCommentsVO> commentList) {
        // The layout id is passed to ArrayAdapter as well, but getView inflates the same layout
        // itself, so the base class's default row creation is never used.
        super(context, R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, commentList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled. Otherwise the old row's views are rebound
        // below, which is why every field is set on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, parent, false);
        }
        // Views are looked up on every call; no holder caches them between bindings.
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView comment = (TextView) convertView.findViewById(R.id.comment);
        CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.user_image);

        // getItem reads from the backing list, so position must be below getCount().
        GuideCommentsVO commentVO = getItem(position);
        name.setText(commentVO.getUserName());
        comment.setText(commentVO.getComments());
        date.setText(commentVO.getDate());

        // Both branches set the picture, so a recycled row never keeps another user's.
        if (commentVO.getImageUrl() != null && !commentVO.getImageUrl().equals("")) {
            // Glide loads asynchronously, and the placeholder shows until the image arrives.
            Glide.with(getContext()).load(commentVO.getImageUrl()).placeholder(R.drawable.user_image).into(userImage);
        } else {
            userImage.setImageResource(R.drawable.user_image);
        }

        return convertView;
    }
}
