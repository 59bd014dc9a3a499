/*
 * Binds each appointment in the list to a reused row view, showing a name, start date, start time
 * and a round picture. Row views are inflated once, and their child views are cached in a
 * ViewHolder kept in the view tag, so recycled rows skip the lookups. On every bind the user's
 * type is re-read from the app's private shared preferences. A coordinator sees the student's name
 * and anyone else sees the coordinator's name, and the fallback picture differs between the two.
 */
package com.melralor.unab.appointmentciade;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.appointmentciade.model.AppoinmentCiadeVO;
import com.melralor.unab.utils.Role;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Custom Adapter to AppoinmentCiade List
 */
public class AppoinmentCiadeAdapter extends ArrayAdapter<AppoinmentCiadeVO>
{
    /**
     * Kept for the preference lookups and Glide calls in getView; it is the same context given to
     * the super constructor.
     */
    Context context;
    
    public AppoinmentCiadeAdapter(Context context, List<AppoinmentCiadeVO> objects)
    {
        // The row layout id given here is the same one getView inflates itself.
        super(context, R.layout.appoinmentciade_list_cell_item_normal_p_style1, objects);
        this.context = context;
    }
    
    /**
     * Class to make the lookup cache
     */
    private static class ViewHolder
    {
        TextView title;
        TextView date;
        TextView time;
        CircleImageView image;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        
        // view lookup cache stored in tag
        if (convertView == null)
        {
            
            // Inflated with attachToRoot false because the ListView attaches the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.appoinmentciade_list_cell_item_normal_p_style1, parent, false);
            
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView
                    .findViewById(R.id.appointmentciade_title_list_text_view);
            viewHolder.date = (TextView)convertView.findViewById(R.id.appoinmentciade_date_list_text_view);
            viewHolder.time = (TextView)convertView.findViewById(R.id.appoinmentciade_time_list_text_view);
            viewHolder.image = (CircleImageView)convertView.findViewById(R.id.appointmentciade_img_list_view);
            // Storing the holder in the tag is what lets the else branch recover it when this row
            // view is recycled.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
            
        }
        
        AppoinmentCiadeVO vo = getItem(position);
        
        final SharedPreferences user = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        String userProfile = user.getString("profile", "");
        String userType = user.getString("userType", "");
        // A blank userType falls back to a role-specific key chosen by profile. For example, a
        // profile equal to the student role with studentUserType set to coordinator takes the
        // coordinator branch. Any other profile leaves it blank, which takes the else branch.
        if (userType.isEmpty()) {
        	if (Role.PROFILE_STUDENT.getRole().equals(userProfile)) {
        		userType = user.getString("studentUserType", "");
        	} else if (Role.PROFILE_PROFESSOR.getRole().equals(userProfile)) {
        		userType = user.getString("professorUserType", "");
        	}
        }
        if (userType.equals("coordinator")) {
        	viewHolder.title.setText(vo.getStudentName());
        	// Both branches load the same getCoordinatorImage URL when it is non-null and
        	// non-empty; only the fallback drawable differs. Loading the drawable, rather than
        	// skipping the call, replaces whatever picture the recycled row showed before.
        	if (vo.getCoordinatorImage() != null && !vo.getCoordinatorImage().equals("")) {
        		Glide.with(context)
					.load(vo.getCoordinatorImage())
					.error(R.drawable.coursedetail_professor)
					.placeholder(R.drawable.coursedetail_professor)
					.into(viewHolder.image);
            } else {
            	Glide.with(context)
					.load(R.drawable.coursedetail_professor)
					.error(R.drawable.coursedetail_professor)
					.placeholder(R.drawable.coursedetail_professor)
					.into(viewHolder.image);
            }
        }else {
        	viewHolder.title.setText(vo.getCoordinatorName());
        	if (vo.getCoordinatorImage() != null && !vo.getCoordinatorImage().equals("")) {
	            Glide.with(context)
					.load(vo.getCoordinatorImage())
					.error(R.drawable.user_image)
					.placeholder(R.drawable.user_image)
					.into(viewHolder.image);
            } else {
                Glide.with(context)
					.load(R.drawable.user_image)
					.error(R.drawable.user_image)
					.placeholder(R.drawable.user_image)
					.into(viewHolder.image);
            }
        }
        viewHolder.date.setText(vo.getStartDate());
        // The hours suffix is appended here, not taken from the appointment data.
        viewHolder.time.setText(vo.getStartTime() + " hrs.");
        
        return convertView;
    }
}
