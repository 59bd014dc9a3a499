/*
 * Binds directory entries to list rows and filters them by a search string. getView recycles rows
 * through a ViewHolder kept in the row's tag, fills the text fields, loads the photo with Glide,
 * and wires the email and phone containers to start mail and dialer intents. The adapter keeps two
 * lists: the full list given at construction and the filtered list that getCount and getItem read;
 * both start as the same object. ClassroomFilter rebuilds the filtered list from the full one for
 * each query, and when it publishes, it also updates the fragment's empty-list label through a
 * static call.
 */
package com.melralor.unab.directory;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.directory.model.DirectoryModel;
import com.melralor.unab.directory.model.DirectoryVO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListAdapter  extends ArrayAdapter<DirectoryVO> implements Filterable
{
	/**
	 * Full, unfiltered entries; the filter always searches this list, never the current filtered
	 * one.
	 */
	private List<DirectoryVO> classroomList;
    /**
     * What the list shows now; publishResults replaces it whole, so getCount, getItem and getView
     * all follow the last filter result.
     */
    private List<DirectoryVO> filteredList;
    private ClassroomFilter classroomFilter;
    /**
     * Directory key passed to the model when the filtered results are built.
     */
    private String key;
    private Context context;

    public DirectoryListAdapter(Context context, List<DirectoryVO> items, String key)
    {
    	super(context, R.layout.directory_list_cell_item_normal_p_style1, items);
        this.classroomList = items;
        this.filteredList = items;
        this.key = key;
        this.context = context;
        // Creates the filter now, so later getFilter calls return this one instance.
        getFilter();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View row = convertView;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in the tag; otherwise the cached holder is reused and findViewById is
        // skipped.
        if (convertView == null)
        {
            holder = new ViewHolder();
            row = LayoutInflater.from(getContext()).inflate(R.layout.directory_list_cell_item_normal_p_style1, parent, false);
            holder.mPosition = (TextView) row.findViewById(R.id.directory_result_position);
            holder.mEmail = (TextView) row.findViewById(R.id.directory_result_email);
            holder.mPhone1 = (TextView) row.findViewById(R.id.directory_result_phone1);
            holder.mName = (TextView) row.findViewById(R.id.directory_result_name);
            holder.email = (LinearLayout) row.findViewById(R.id.directory_result_email_container);
            holder.phone1 = (LinearLayout) row.findViewById(R.id.directory_result_phone1_container);
            holder.mImage = (CircleImageView) row.findViewById(R.id.directory_result_image);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        // Reads through the overridden getItem, so the position indexes the filtered list.
        final DirectoryVO item = getItem(position);
        holder.mPosition.setText(item.getPosition());
        holder.mEmail.setText(item.getEmail());
        holder.mName.setText(item.getName());
        holder.mPhone1.setText(item.getPhone1());

        // A null or empty URL loads the bundled user_image drawable instead, so a recycled row
        // does not keep the photo of the entry it showed before.
        if ( item.getImageUrl() != null && ! item.getImageUrl().equals("") ) {
            Glide.with(context).load(item.getImageUrl())
                    .fitCenter()
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(holder.mImage);
        } else {
            Glide.with(context).load(R.drawable.user_image)
                    .fitCenter()
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(holder.mImage);
        }

        // Listeners are set again on every bind so that a recycled row acts on the entry it now
        // shows; the anonymous class captures the final item.
        holder.email.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{

				// An empty email string makes the tap do nothing.
				if(!item.getEmail().toString().equals("")){
					String[] email = { item.getEmail().toString() };

			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setData(Uri.parse("mailto:"));
			        intent.setType("text/plain");
			        intent.putExtra(Intent.EXTRA_EMAIL, email);
			        try
			        {
			        	// The chooser lets the user pick a mail app; if no app can handle the
			        	// intent, a short error toast is shown instead.
			        	getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.course_detail_choose_email)));
			        }
			        catch (ActivityNotFoundException ex)
			        {
			        	Toast.makeText(getContext(), getContext().getString(R.string.error_send_email), Toast.LENGTH_SHORT).show();
			        }
				}
			}
		});

        holder.phone1.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// An empty phone skips dialing; ACTION_DIAL only opens the dialer with the number
				// filled in and does not place the call.
				if(!item.getPhone1().toString().equals(""))
				{
			        Intent intent;
			        Uri telUri = Uri.parse("tel:" + item.getPhone1());
			        intent = new Intent(Intent.ACTION_DIAL, telUri);
			        // Devices without a dialer have no app for ACTION_DIAL; the tap then does nothing.
			        try
			        {
			        	getContext().startActivity(intent);
			        }
			        catch (ActivityNotFoundException ex)
			        {
			        }
				}
			}
		});

        return row;
    }

    /**
     * Counts the filtered list rather than the list ArrayAdapter holds, so the ListView sees only
     * the matches.
     */
    public int getCount() {
        return filteredList.size();
    }

    public DirectoryVO getItem(int position) {
        return filteredList.get(position);
    }

    /**
     * Ids are just positions in the filtered list, so they change whenever the filter result
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter()
    {
        if ( classroomFilter == null )
        {
            classroomFilter = new ClassroomFilter();
        }
        return classroomFilter;
    }

    private static class ViewHolder
    {
		TextView mPosition;
		TextView mEmail;
		TextView mPhone1;
		TextView mName;
		LinearLayout email;
		LinearLayout phone1;
		CircleImageView mImage;
    }

    /**
     * Filter runs performFiltering off the main thread and publishResults on it, so only
     * publishResults touches the adapter and the views.
     */
    private class ClassroomFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full list; for example, clearing the search box
            // brings back every entry.
            if (constraint != null && constraint.length() > 0)
            {
                ArrayList<DirectoryVO> filterList = new ArrayList<DirectoryVO>();
                for (int i = 0; i < classroomList.size(); i++)
                {
                	DirectoryVO mDirectory = classroomList.get(i);
                    // Matching is a case-insensitive substring test on name, position and
                    // location: the query "LIB" becomes "lib" and matches a location of "Main
                    // Library".
                    String query = constraint.toString().toLowerCase();
                    String name  = mDirectory.getName().toLowerCase();
                    String position = mDirectory.getPosition().toLowerCase();
                    String location  = mDirectory.getLocation().toLowerCase();

                    if ( name.contains(query) || position.contains(query) || location.contains(query)  )
                    {
                        filterList.add(mDirectory);
                    }
                }
                results.count = filterList.size();
                // The count is the number of matches, while the values come from the model's
                // getFileteredDirectoryList for this key and those matches.
                results.values = DirectoryModel.getInstance().getFileteredDirectoryList(key, filterList);
            }
            else
            {
                results.count = classroomList.size();
                results.values = classroomList;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Swaps in the new list before notifyDataSetChanged so that the ListView reads
            // getCount and getItem from it.
            filteredList = (List<DirectoryVO>) results.values;
            notifyDataSetChanged();
            // Shows the empty label when the count is zero, using the fragment's static view.
            DirectoryListFragment.setVisibilityEmptyList(results.count);
        }
    }
}
