package com.melralor.unab.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.social.model.SocialVO;

import java.util.List;

/**
 * Adapter social class. Manages the model of the social list to be shown inside the ListView.
 *
 */
public class SocialAdapter extends ArrayAdapter<SocialVO> {

    /**
     * Constructor of the adapter.
     * @param context    The context application.
     * @param items  The list of social networks to be shown in the ListView
     */
    public SocialAdapter(Context context, List<SocialVO> items) {
        super(context, R.layout.social_list_cell_item_normal_p_style1, items);
    }

    /**
     * Method to obtain the view of each cell item.
     * @param position     The position of the cell to be obtained.
     * @param convertView  the view to be shown.
     * @param parent       the parent ViewGroup.
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates and caches child views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.social_list_cell_item_normal_p_style1, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.socialName = (TextView) convertView.findViewById(R.id.social_list_name_text_view);
            viewHolder.socialIcon = (ImageView) convertView.findViewById(R.id.social_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SocialVO item = getItem(position);
        viewHolder.socialName.setText(item.getName());
        int resId;
        // Icon file name without its extension is the drawable name
        String iconName =  item.getIcon();
        int p = iconName.lastIndexOf(".");
        iconName = iconName.substring(0, p);
        // If no drawable has that name, getIdentifier returns 0.
        resId = getContext().getResources().getIdentifier(iconName , "drawable",  getContext().getPackageName());
        viewHolder.socialIcon.setImageResource(resId);

        return convertView;
    }

    /**
     * Return the item (SocialVO) at position.
     * @param position
     * @return the social item at position
     */
    @Override
    public SocialVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * View Holder class. The ViewHolder pattern stores each of the component views inside the tag field of the Layout
     * object. Thus, we can immediately access each component without the need for subsequent lookups.
     */
    private static class ViewHolder {
        TextView  socialName;
        ImageView socialIcon;
    }

}
