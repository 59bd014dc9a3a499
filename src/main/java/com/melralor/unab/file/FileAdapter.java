/*
 * Draws each FileVO of the adapter's list into a row. It inflates the layout only when no recycled
 * view is offered, and it keeps the row's three TextViews in a ViewHolder stored as the view's
 * tag, so reused rows skip the findViewById lookups.
 */
package com.melralor.unab.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.file.model.FileVO;

import java.util.List;

/**
 * List adapter for the files of a course. Each row shows the title, the file name and the
 * description as received.
 */
public class FileAdapter extends ArrayAdapter<FileVO> {

    /**
     * Created once per inflated row and reached again through getTag; it is never rebuilt for a
     * recycled view.
     */
    private static class ViewHolder {
        TextView title;
        TextView name;
        TextView description;
    }

    public FileAdapter(Context context, List<FileVO> items) {
        super(context, R.layout.file_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_list_cell_item_normal_p_style1, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.file_title);
            viewHolder.name = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.description = (TextView) convertView.findViewById(R.id.file_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the list given to the constructor at this position, and the row shows the
        // three values as given.
        FileVO file = getItem(position);

        viewHolder.title.setText(file.getTitle());
        viewHolder.name.setText(file.getName());
        viewHolder.description.setText(file.getDescription());

        return convertView;
    }
}
