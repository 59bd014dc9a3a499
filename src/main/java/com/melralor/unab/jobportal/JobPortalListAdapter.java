package com.melralor.unab.jobportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.jobportal.Model.JobPortalListVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @brief Adapter for the job portal list
 */
public class JobPortalListAdapter extends ArrayAdapter<JobPortalListVO> {

    /**
     * @param context Activity context
     * @param jobPortalListVO  list to show in the adapter
     */
    public JobPortalListAdapter(Context context, List<JobPortalListVO> jobPortalListVO) {
        // getView below inflates this same row layout itself.
        super(context, R.layout.entrepreneur_offer_filter_list_cell_item_normal_p_style1, jobPortalListVO);

    }

    /**
     * Get the view for each item in the adapter.
     *
     * @param position position of the cell
     * @param convertView view to be updated
     * @param parent parent of the view
     * @return the view to be rendered
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means there is no row to recycle. attachToRoot is false because the
        // list adds the row to parent itself.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.entrepreneur_offer_filter_list_cell_item_normal_p_style1, parent, false);

            // Bind variables to view components using viewholder pattern
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.occupation = (TextView) convertView.findViewById(R.id.occupation);
            holder.zone = (TextView) convertView.findViewById(R.id.zone);
            holder.modality = (TextView) convertView.findViewById(R.id.modality);

            // The holder is kept as the row's tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            // Recycled rows come from the branch above, so the tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        JobPortalListVO jobPortalListVO = getItem(position);
        holder.title.setText(jobPortalListVO.getTitle());

        // pubDate must match yyyy-MM-dd HH:mm:ss. It is shown as dd/MM/yyyy, so the time part is
        // dropped.
        SimpleDateFormat simplePubDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            holder.date.setText(simpleDateFormat.format(simplePubDateFormat.parse(jobPortalListVO.getPubDate())));
        } catch (ParseException e) {

            // On a parse failure the date view is cleared, so a recycled row does not keep the text
            // it showed before.
            holder.date.setText("");
            e.printStackTrace();
        }

        holder.occupation.setText(jobPortalListVO.getJobType());
        holder.zone.setText(jobPortalListVO.getCity());
        holder.modality.setText(jobPortalListVO.getIndustry());

        return convertView;
    }


    /**
     * Viewholder pattern for performance
     */
    private static class ViewHolder {
        TextView title;
        TextView date;
        TextView occupation;
        TextView zone;
        TextView modality;
    }
}
