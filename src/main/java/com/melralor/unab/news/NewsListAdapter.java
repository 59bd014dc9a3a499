/*
 * Binds NewsVO items to list rows and reuses recycled row views when they are given. Each row
 * shows the title, the date and the plain-text detail. If the item has a non-empty image URL,
 * Picasso loads that image. Otherwise Glide loads the placeholder drawable.
 */
package com.melralor.unab.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.news.model.NewsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<NewsVO> {

	public NewsListAdapter(Context context, List<NewsVO> objects) {

		// The layout id passed to ArrayAdapter matches the one getView inflates itself.
		super(context, R.layout.news_list_cell_item_normal_p_style1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates only when there is no recycled row to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.news_list_cell_item_normal_p_style1, parent,
					false);
		}
		ImageView img = (ImageView) convertView
				.findViewById(R.id.news_img_list_view);
		TextView title = (TextView) convertView
				.findViewById(R.id.news_title_list_text_view);
		TextView date = (TextView) convertView
				.findViewById(R.id.news_date_list_text_view);
		TextView detail = (TextView) convertView
				.findViewById(R.id.news_detail_list_text_view);

		NewsVO vo = getItem(position);

        if(vo.getImg() != null && !vo.getImg().equals("")){
            // The placeholder is shown while the image loads and stays if the load fails.
            Picasso.with(getContext()).load(vo.getImg())
                    .error(R.drawable.no_img_holder).placeholder(R.drawable.no_img_holder)
                    .into(img);
        }else {
            // In a recycled row, cancelling the pending Picasso load stops an image meant for an
            // earlier item from arriving later and replacing the placeholder.
            Picasso.with(getContext()).cancelRequest(img);
            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.no_img_holder))
                    .error(R.drawable.no_img_holder)
                    .placeholder(R.drawable.no_img_holder)
                    .into(img);
        }
		title.setText(vo.getTitle());
		date.setText(vo.getDate());
		detail.setText(vo.getDetailNoHtml());

		return convertView;
	}

	@Override
	public NewsVO getItem(int position) {
		return super.getItem(position);
	}
}
