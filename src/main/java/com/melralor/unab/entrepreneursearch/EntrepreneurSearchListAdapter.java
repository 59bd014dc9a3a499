package com.melralor.unab.entrepreneursearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the entrepreneur search results. The list given to the constructor is the one shown;
 * a copy of every result is kept so filter can narrow the shown list and widen it again.
 */
public class EntrepreneurSearchListAdapter extends ArrayAdapter<SearchVO> {

    private final List<SearchVO> shown;
    private final List<SearchVO> all;

    public EntrepreneurSearchListAdapter(Context context, List<SearchVO> items) {
        super(context, R.layout.entrepreneur_search_list_cell_item_normal_p_style1, items);
        this.shown = items;
        this.all = new ArrayList<>(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.entrepreneur_search_list_cell_item_normal_p_style1, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.entrepreneur_name);
        TextView startup = (TextView) convertView.findViewById(R.id.startup_name);
        TextView industry = (TextView) convertView.findViewById(R.id.startup_industry);
        TextView city = (TextView) convertView.findViewById(R.id.startup_city);
        ImageView image = (ImageView) convertView.findViewById(R.id.entrepreneur_image);

        SearchVO item = getItem(position);
        name.setText(item.getName());
        startup.setText(item.getSubTitle());
        industry.setText(item.getIndustry());
        city.setText(item.getSubzone());
        // "ERROR" or an empty value means the person has no picture.
        if (item.getIconImage() == null || item.getIconImage().isEmpty() || item.getIconImage().equalsIgnoreCase("ERROR")) {
            image.setImageResource(R.drawable.user_image);
        } else {
            Glide.with(getContext()).load(item.getIconImage()).placeholder(R.drawable.user_image)
                    .error(R.drawable.user_image).into(image);
        }
        return convertView;
    }

    @Override
    public void add(SearchVO item) {
        all.add(item);
        super.add(item);
    }

    @Override
    public void clear() {
        all.clear();
        super.clear();
    }

    /**
     * Shows the results whose person, startup, industry or city contains the text (already
     * lowercased by the caller); an empty text shows them all.
     */
    public void filter(String text) {
        shown.clear();
        for (SearchVO item : all) {
            if (text.isEmpty() || contains(item.getName(), text) || contains(item.getSubTitle(), text)
                    || contains(item.getIndustry(), text) || contains(item.getSubzone(), text)) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }
}
