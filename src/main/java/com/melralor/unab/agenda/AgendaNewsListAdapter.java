package com.melralor.unab.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaNewsVO;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;
import com.melralor.unab.utils.MelralorDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds list rows for AgendaNewsVO items, with image, title, excerpt, date, categories, a starred
 * highlight and an unread marker.
 */
public class AgendaNewsListAdapter extends ArrayAdapter<AgendaNewsVO> {
    private SimpleDateFormat sdf;
    public AgendaNewsListAdapter(Context context, List<AgendaNewsVO> values) {
        super(context, R.layout.agenda_news_list_cell_item_normal_p_style1, values);
        // One formatter is reused for every row. SimpleDateFormat is not thread-safe, so it should
        // stay confined to getView.
        sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Reuse views
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.agenda_news_list_cell_item_normal_p_style1, parent, false);
        }

        ImageView promoImage = (ImageView) rowView.findViewById(R.id.news_img_list_view);
        TextView promoTitle = (TextView) rowView.findViewById(R.id.news_title_list_text_view);
        TextView promoDate = (TextView) rowView.findViewById(R.id.news_date_list_text_view);
        TextView promoDetail = (TextView) rowView.findViewById(R.id.news_detail_list_text_view);
        TextView promoCategories = (TextView) rowView.findViewById(R.id.categories_text_view);

        AgendaNewsVO promoEvent = getItem(position);

        // Every branch loads an image, so a recycled row never keeps the previous item's picture.
        if(promoEvent.getImg() != null && !promoEvent.getImg().equals("")){
            Glide
                    .with(getContext())
                    .load(promoEvent.getImg())
                    .error(R.drawable.no_img_holder)
                    .placeholder(R.drawable.no_img_holder)
                    .into(promoImage);
        }
        else{
            Glide
                    .with(getContext())
                    .load(R.drawable.no_img_holder)
                    .error(R.drawable.no_img_holder)
                    .placeholder(R.drawable.no_img_holder)
                    .into(promoImage);
        }

        promoCategories.setText(promoEvent.getCategories());
        promoTitle.setText(promoEvent.getTitle());
        promoDetail.setText(promoEvent.getDetailNoHtml());
        String toSet = promoEvent.getDateWithoutTime();

        // Same date rule as the detail screen. A "true" flag means a date-only value in
        // yyyy/MM/dd, formatted in the device's date format.
        if(promoEvent.getDateWithoutTime().equals("true")){
            Date date = null;

            try {
                date = sdf.parse(promoEvent.getDate());

                java.text.DateFormat dateFormat = android.text.format.DateFormat
                        .getDateFormat(getContext());

                toSet = dateFormat.format(date);

            } catch (ParseException e) {
            }
        }else{
            toSet = MelralorDate.getDateTime(getContext(), promoEvent.getDate(), "yyyy/MM/dd HH:mm:ss Z", "dd/MM/yyyy HH:mm");

        }

        promoDate.setText(toSet);

        // Only "1" marks an item as starred. The transparent branch resets the highlight a
        // recycled row may carry.
        if(promoEvent.getStarred().equals("1")){
            promoTitle.setBackgroundColor(getContext().getResources().getColor(R.color.first_color_50));
        }else{
            promoTitle.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }

        // The unread marker is looked up by the item's reference under "emp". It is set or hidden
        // on every bind, so recycled rows stay correct.
        if(NotificationCoreModel.getInstance().isNotificationUnread("emp", promoEvent.getReference(), null))
        {
            rowView.findViewById(R.id.news_notif_image).setVisibility(View.VISIBLE);
        }
        else
        {
            rowView.findViewById(R.id.news_notif_image).setVisibility(View.GONE);
        }

        rowView.setTag(promoEvent.getReference());
        return rowView;
    }

    public AgendaNewsVO getItem(int position)
    {
        return super.getItem(position);
    }
}
