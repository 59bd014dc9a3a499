/*
 * Binds each ParticipantVO to a row: name, profile name, last-seen text, picture loaded by Glide
 * and a status circle. In the selectable layout a checkbox listener, rebuilt on each bind, records
 * ticks in itemSelected keyed by position and mirrors them on the participant's checked flag, then
 * updates the select item through the fragment's static options menu.
 */
package com.melralor.unab.entrepreneurmessagesnew;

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

/**
 * Rows of the entrepreneur recipients, as participant.ParticipantAdapter draws them. With the
 * selectable cell layout it keeps the ticked rows by position, and the recipient screen's select
 * item is enabled while at least one is ticked.
 */
public class ParticipantAdapter extends ArrayAdapter<ParticipantVO> {

    /**
     * Both the cell to inflate and the switch for checkbox handling: only the selectable cell
     * layout gets a listener.
     */
    private int layout;
    /**
     * Keys are list positions, so they match rows only while the list keeps its order.
     */
    private HashMap<Integer, ParticipantVO> itemSelected;

    public ParticipantAdapter(final Context context, final List<ParticipantVO> objects, final int layout) {
        super(context, layout, objects);
        this.itemSelected = new HashMap<>();
        this.layout = layout;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        TextView name = (TextView) item.findViewById(R.id.participant_list_name_text_view);
        TextView role = (TextView) item.findViewById(R.id.participant_role_list_text_view);
        TextView status = (TextView) item.findViewById(R.id.participant_status_list_text_view);
        ImageView image = (ImageView) item.findViewById(R.id.participant_image);
        View participantCircle = item.findViewById(R.id.participant_circle_view);

        final ParticipantVO participant = getItem(position);
        name.setText(participant.getName());
        role.setText(participant.getProfileName());
        status.setText(participant.getLastSeen());
        // A null or empty address shows the default picture directly; otherwise Glide shows it
        // while loading and if the load fails.
        if (participant.getIconImage() != null && !participant.getIconImage().equals("")) {
            Glide.with(getContext()).load(participant.getIconImage())
                    .error(R.drawable.user_image).placeholder(R.drawable.user_image).into(image);
        } else {
            image.setImageResource(R.drawable.user_image);
        }
        // Only these two icon names set the circle; any other value leaves the background the view
        // already had.
        if ("userActive.png".equals(participant.getStatusIcon())) {
            participantCircle.setBackgroundResource(R.drawable.circle_green);
        } else if ("userInactive.png".equals(participant.getStatusIcon())) {
            participantCircle.setBackgroundResource(R.drawable.circle_red);
        }

        if (layout == R.layout.participant_list_cell_select_normal_p_style1) {
            CheckBox checkBox = (CheckBox) item.findViewById(R.id.participant_check);
            // Cleared first, so restoring a recycled box's state does not fire the old row's
            // listener.
            checkBox.setOnCheckedChangeListener(null);
            // The tick comes from the participant's own flag, not from itemSelected, so a recycled
            // box shows the row it now displays.
            checkBox.setChecked(participant.isChecked());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        // "-1" marks the signed-in user, who cannot be a recipient.
                        if (!participant.getId().equals("-1")) {
                            itemSelected.put(position, participant);
                            participant.setChecked(true);
                        } else {
                            // Unticking here calls this listener again with false, which removes
                            // the absent position and clears the flag before the menu update.
                            buttonView.setChecked(false);
                        }
                    } else {
                        itemSelected.remove(position);
                        participant.setChecked(false);
                    }
                    // mOptionsMenu is read on every toggle, so the fragment's menu must exist by
                    // then. Example: ticking rows 2 and 5 then unticking 2 leaves key 5, size 1,
                    // item enabled.
                    MenuItem select = MessageRecipantEntrepreneurListFragment.mOptionsMenu.findItem(R.id.menu_participant_select);
                    if (select != null) {
                        select.setEnabled(itemSelected.size() > 0);
                    }
                }
            });
        }
        return item;
    }

    /**
     * A reloaded list starts with nothing ticked.
     */
    @Override
    public void clear() {
        itemSelected.clear();
        super.clear();
    }

    /**
     * The live map, not a copy: changes by the caller show up in later menu updates.
     */
    public HashMap<Integer, ParticipantVO> getItemSelected() {
        return itemSelected;
    }
}
