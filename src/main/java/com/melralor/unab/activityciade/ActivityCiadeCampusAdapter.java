/*
 * Binds a list of campus value objects to list rows, showing each item's name in a single cell
 * layout. Each inflated row is tagged with a holder that caches its name TextView, so findViewById
 * runs only when a new row is inflated, not when a row is recycled.
 */
package com.melralor.unab.activityciade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeCampusVO;

import java.util.List;

public class ActivityCiadeCampusAdapter extends ArrayAdapter<ActivityCiadeCampusVO> {

    public ActivityCiadeCampusAdapter(Context context, List<ActivityCiadeCampusVO> items){
        super(context, R.layout.activityciade_campus_list_cell_item_normal_p_style1, items);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        View result;
        ViewHolder viewHolder;

        // A null convertView means there is no row to reuse, so one is inflated without attaching
        // it to the parent; the ListView attaches the rows it receives.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            result = inflater.inflate(R.layout.activityciade_campus_list_cell_item_normal_p_style1, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView)result.findViewById(R.id.activity_campus_name);
            result.setTag(viewHolder);
        }else{
            result = convertView;
            viewHolder = (ViewHolder)result.getTag();
        }

        ActivityCiadeCampusVO activityCiadeCampusVO = getItem(position);
        viewHolder.name.setText(activityCiadeCampusVO.getName());
        return result;
    }

    private static class ViewHolder{
        TextView name;

    }
}
