/*
 * Binds ParticipantVO items to list rows through a view holder kept in each row's tag. It loads
 * the icon with Glide, using user_image as fallback, and colours a status circle from the status
 * icon name. When built with the select layout, each row also gets a checkbox. The checkbox
 * listener records choices in two maps, by row position and by participant id, and mirrors the
 * flag on the participant. It then enables the select menu item of ParticipantSelectListFragment
 * only while the id map is non-empty.
 */
package com.melralor.unab.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

public class ParticipantAdapter extends ArrayAdapter<ParticipantVO> {

    private Context context;
    private int layout;
    /**
     * Selected participants keyed by row position; only the checkbox listener adds or removes
     * entries.
     */
    private HashMap<Integer, ParticipantVO> itemSelected;
    /**
     * Ids of checked participants mapped to true; its size decides whether the select menu item is
     * enabled.
     */
    private HashMap<String, Object> itemChecked;

    public ParticipantAdapter(final Context context, final List<ParticipantVO> objects, final int layout) {
        super(context, layout, objects);
        this.itemSelected = new HashMap<>();
        itemChecked = new HashMap<>();
        this.layout = layout;
        this.context = context;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View item = convertView;
        // Inflates only when no recycled row is given; otherwise reuses the holder from the tag,
        // avoiding repeated findViewById calls.
        if (item == null) {
            holder = new ViewHolder();
            item = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder.name = (TextView) item.findViewById(R.id.participant_list_name_text_view);
            holder.role = (TextView) item.findViewById(R.id.participant_role_list_text_view);
            holder.status = (TextView) item.findViewById(R.id.participant_status_list_text_view);
            holder.image = (ImageView) item.findViewById(R.id.participant_image);
            holder.participantCircle = (View) item.findViewById(R.id.participant_circle_view);
            item.setTag(holder);
        } else {
            holder = (ViewHolder) item.getTag();
        }

        final ParticipantVO participant = getItem(position);
        holder.name.setText(participant.getName());
        holder.role.setText(participant.getProfileName());
        holder.status.setText(participant.getLastSeen());
        // A null or empty URL loads the bundled drawable; the same drawable is the placeholder and
        // the error image in both branches.
        if (participant.getIconImage() != null && !participant.getIconImage().equals("")) {
            Glide.with(context)
                    .load(participant.getIconImage())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(holder.image);

        } else {
            Glide.with(context)
                    .load(R.drawable.user_image)
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(holder.image);
        }
        // Only these two exact names set a colour; any other value leaves the background the
        // recycled row already had.
        if (participant.getStatusIcon().equals("userActive.png")) {
            holder.participantCircle.setBackgroundResource(R.drawable.circle_green);
        } else if (participant.getStatusIcon().equals("userInactive.png")) {
            holder.participantCircle.setBackgroundResource(R.drawable.circle_red);
        }

        // Only the select layout has a checkbox, so the lookup is skipped for other layouts.
        if (layout == R.layout.participant_list_cell_select_normal_p_style1) {
            CheckBox myCheckBox = (CheckBox) item.findViewById(R.id.participant_check);
            // A new listener is attached on every bind, capturing this position and participant,
            // so a recycled checkbox updates the item it currently shows.
            myCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        // Id "-1" cannot be selected: the box is unchecked at once, which calls
                        // this listener again with isChecked false and removes entries that were
                        // never added.
                        if (!participant.getId().equals("-1")) {
                            itemSelected.put(position, participant);
                            getItemChecked().put(participant.getId(), true);
                            participant.setChecked(true);
                        } else {
                            buttonView.setChecked(false);
                        }
                    } else {
                        // Removing absent entries is a no-op, so unchecking an unselected row is
                        // harmless.
                        itemSelected.remove(Integer.valueOf(position));
                        getItemChecked().remove(participant.getId());
                        participant.setChecked(false);
                    }

                    // Uses the static menu of ParticipantSelectListFragment, so that fragment's
                    // options menu must exist before any box changes.
                    MenuItem selectMenuItem = ParticipantSelectListFragment.mOptionsMenu.findItem(R.id.menu_participant_select);
                    if (getItemChecked().size() > 0) {
                        selectMenuItem.setEnabled(true);
                    } else {
                        selectMenuItem.setEnabled(false);
                    }
                }
            });

            myCheckBox.setTag(position);
            // Called after the listener is set. When the recycled box's state differs from
            // participant.isChecked(), the listener runs and brings both maps in line with this
            // item.
            myCheckBox.setChecked(participant.isChecked());
        }
        return item;
    }

    private static class ViewHolder {
        TextView name;
        TextView status;
        TextView role;
        ImageView image;
        View participantCircle;
    }

    public HashMap<String, Object> getItemChecked() {
        return itemChecked;
    }

    public HashMap<Integer, ParticipantVO> getItemSelected() {
        return itemSelected;
    }

    public void setItemChecked(final HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }
}
