/*
 * Binds each published offer to a list row: getView reuses or inflates the row layout, fills the
 * status, title, job type and date text, then turns the offer's status color name into a
 * background for both the status label and the status indicator, plus a matching text color for
 * the label. setStatusColor is the shared lookup from one of four exact color names to a color
 * resource.
 */
package com.melralor.unab.mypublishedoffers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.mypublishedoffers.model.PublishedOfferVO;

import java.util.List;

public class PublishedOffersAdapter extends ArrayAdapter<PublishedOfferVO> {

    public PublishedOffersAdapter(Context context, List<PublishedOfferVO> list) {
        // getView inflates this same layout itself, so this id only matters to inherited methods
        // that are not overridden here.
        super(context, R.layout.published_offers_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        // Rows are recycled, so only a null convertView is inflated; the texts below are rewritten
        // on every call so a reused row shows the current offer.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.published_offers_list_cell_item_normal_p_style1, parent, false);
        }

        TextView status = (TextView) convertView.findViewById(R.id.status);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView jobType = (TextView) convertView.findViewById(R.id.job_type);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        View offerStatus = convertView.findViewById(R.id.offer_status);

        PublishedOfferVO offer = getItem(pos);

        status.setText(offer.getStatusDesription());
        title.setText(offer.getTitle());
        jobType.setText(offer.getJobType());
        date.setText(offer.getDate());
        // The same color name drives the label and the indicator view so both always agree.
        setStatusColor(offer.getStatusColor(), status);
        setStatusColor(offer.getStatusColor(), offerStatus);

        // getStatusColor must be non-null here and in setStatusColor; Yellow and Gray match
        // ignoring case while Red and Green match exactly, and any other value leaves the label's
        // text color as the recycled row had it.
        if (offer.getStatusColor().equalsIgnoreCase("Yellow")) {
            status.setTextColor(getContext().getResources().getColor(R.color.action_subtitle));
        } else {
            if (offer.getStatusColor().equalsIgnoreCase("Gray")) {
                status.setTextColor(getContext().getResources().getColor(R.color.action_subtitle));
            } else {
                if (offer.getStatusColor().equals(("Red"))) {
                    status.setTextColor(getContext().getResources().getColor(R.color.white));
                } else if (offer.getStatusColor().equals(("Green"))) {
                    status.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            }
        }
        return convertView;
    }

    @Override
    public PublishedOfferVO getItem(int position) {
        return super.getItem(position);
    }

    public void setStatusColor(String color, View v) {

        // A String switch compares with equals, so matching is case-sensitive, a null color throws
        // NullPointerException, and an unknown name leaves the background unchanged.
        switch (color) {
            case "Red":
                v.setBackgroundColor(getContext().getResources().getColor(R.color.status_red));
                break;
            case "Green":
                v.setBackgroundColor(getContext().getResources().getColor(R.color.status_green));
                break;
            case "Gray":
                v.setBackgroundColor(getContext().getResources().getColor(R.color.status_gray));
                break;
            case "Yellow":
                v.setBackgroundColor(getContext().getResources().getColor(R.color.status_yellow));
                break;
        }
    }
}
