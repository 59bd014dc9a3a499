/*
 * Binds ChallengeCommentVO items to rows of one comment layout for a ListView, showing the name,
 * comment text, date and a round user picture.
 */
package com.melralor.unab.challenge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.challenge.model.ChallengeCommentVO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChallengeCommentAdapter extends ArrayAdapter<ChallengeCommentVO> {


    public ChallengeCommentAdapter(Context context, List<ChallengeCommentVO> commentList) {
        super(context, R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, commentList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. A recycled row keeps its old contents, so
        // every view below is set again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView comment = (TextView) convertView.findViewById(R.id.comment);
        CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.user_image);

        ChallengeCommentVO commentVO = getItem(position);
        name.setText(commentVO.getUserName());
        comment.setText(commentVO.getComments());
        date.setText(commentVO.getDate());

        // A null URL sets the default picture directly, which also replaces a picture left over
        // from a recycled row. Otherwise Glide shows that default while the URL loads.
        if (commentVO.getImageUrl() != null) {
            Glide.with(getContext()).load(commentVO.getImageUrl()).placeholder(R.drawable.user_image).into(userImage);
        } else {
            userImage.setImageResource(R.drawable.user_image);
        }

        return convertView;
    }

    /**
     * Only delegates to ArrayAdapter, returning the item at that position of the backing list.
     */
    @Override
    public ChallengeCommentVO getItem(int position) {
        return super.getItem(position);
    }
}
