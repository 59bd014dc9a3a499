/*
 * Binds comment value objects to list rows. Each row shows the commenter's name, the comment text,
 * the date and a user image loaded by Glide. A row is inflated only when the list passes no view
 * to reuse; otherwise the recycled row's fields and image are overwritten for the new position.
 */
package com.melralor.unab.entrepreneurnews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.entrepreneurnews.model.EntrepreneurNewsCommentVO;

import java.util.List;

public class EntrepreneurNewsCommentAdapter extends ArrayAdapter<EntrepreneurNewsCommentVO> {

  public EntrepreneurNewsCommentAdapter(Context context, List<EntrepreneurNewsCommentVO> courses) {
    // Gives ArrayAdapter the row layout and the backing list; getView below inflates the same
    // layout itself instead of using ArrayAdapter's default row.
    super(context, R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, courses);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // A recycled row already has this layout, so only the lookups and bindings below run again.
    if (convertView == null) {
      LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView =
          inflater.inflate(R.layout.entrepreneur_comment_filter_list_cell_item_normal_p_style1, parent, false);
    }
    TextView comment_user_name = (TextView) convertView.findViewById(R.id.name);
    TextView date = (TextView) convertView.findViewById(R.id.date);
    TextView text = (TextView) convertView.findViewById(R.id.comment);
    ImageView imageView = (ImageView) convertView.findViewById(R.id.user_image);

    EntrepreneurNewsCommentVO entrepreneurNewsCommentVO = getItem(position);
    comment_user_name.setText(entrepreneurNewsCommentVO.getUserName());
    text.setText(entrepreneurNewsCommentVO.getComments());
    date.setText(entrepreneurNewsCommentVO.getDate());

    // Loading into a recycled ImageView replaces Glide's earlier request for that view, so a slow
    // load from the old position doesn't land in this row. The user_image drawable shows until the
    // URL loads.
    Glide.with(getContext()).load(entrepreneurNewsCommentVO.getImageUrl())
        .placeholder(R.drawable.user_image).into(imageView);
    return convertView;
  }

  @Override
  public EntrepreneurNewsCommentVO getItem(int position) {
    return super.getItem(position);
  }
}
