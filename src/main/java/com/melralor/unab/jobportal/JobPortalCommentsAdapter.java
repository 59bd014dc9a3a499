/*
 * Turns each JobPortalCommentsVO in the adapter's list into one row. A fresh cell is inflated only
 * when no recycled view is passed in. Name, text and date are copied as given, and the picture is
 * loaded by Glide or falls back to the default user image.
 */
package com.melralor.unab.jobportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.jobportal.Model.JobPortalCommentsVO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Rows of a job offer's comments, in the same cell as the other timeline comments.
 */
public class JobPortalCommentsAdapter extends ArrayAdapter<JobPortalCommentsVO> {

    /**
     * The layout id handed to super is not used for rows, because getView inflates the same cell
     * itself.
     */
    public JobPortalCommentsAdapter(Context context, List<JobPortalCommentsVO> comments) {
        super(context, R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, parent, false);
        }
        // There is no view holder, so all four lookups run again on every call, including for
        // recycled rows.
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView comment = (TextView) convertView.findViewById(R.id.comment);
        CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.user_image);

        JobPortalCommentsVO commentVO = getItem(position);
        name.setText(commentVO.getUserName());
        comment.setText(commentVO.getComments());
        date.setText(commentVO.getDate());
        // Null and "" both count as no picture. The else branch also resets a recycled row, which
        // would otherwise keep the previous comment's picture.
        if (commentVO.getImageUrl() != null && !commentVO.getImageUrl().isEmpty()) {
            Glide.with(getContext()).load(commentVO.getImageUrl()).placeholder(R.drawable.user_image).into(userImage);
        } else {
            userImage.setImageResource(R.drawable.user_image);
        }
        return convertView;
    }
}
