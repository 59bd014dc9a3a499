/*
 * Binds comment records to list rows: each row shows the commenter's name, the comment text and
 * its date, plus a round avatar that Glide loads with a default user drawable as placeholder.
 */
package com.melralor.unab.TimelineAgenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.TimelineAgenda.model.TimelineAgendaCommentsVO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The list given to the constructor becomes the adapter's backing data, so the positions passed to
 * getView index straight into it.
 */
public class TimelineAgendaCommentsAdapter extends ArrayAdapter<TimelineAgendaCommentsVO> {
    public TimelineAgendaCommentsAdapter(Context context, List<TimelineAgendaCommentsVO> comments) {
        super(context, R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row is inflated with attachToRoot false because the ListView adds the returned row
        // to itself.
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, parent, false);
        }
        // Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        TextView tvDate = (TextView) convertView.findViewById(R.id.date);
        TextView tvComment = (TextView) convertView.findViewById(R.id.comment);

        CircleImageView imaUser = (CircleImageView) convertView.findViewById(R.id.user_image);

        // Populate the data into the template view using the data object
        TimelineAgendaCommentsVO comment = getItem(position);
        tvName.setText(comment.getUserName());
        tvComment.setText(comment.getComments());
        tvDate.setText(comment.getDate());


        // A null URL still goes through Glide rather than being skipped, so a recycled row drops
        // the image of its previous comment and shows the placeholder instead.
        if(comment.getImageUrl()!= null){
            Glide.with(getContext())
                    .load(comment.getImageUrl())
                    .placeholder(R.drawable.user_image)
                    .into(imaUser);
        } else {

            Glide.with(getContext())
                    .load((String) null)
                    .placeholder(R.drawable.user_image)
                    .into(imaUser);
        }

        return convertView;
    }

    @Override
    public TimelineAgendaCommentsVO getItem(int position) {
        return super.getItem(position);
    }
}
