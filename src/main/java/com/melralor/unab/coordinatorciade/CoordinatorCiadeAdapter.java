/*
 * Renders each coordinator row with its name, avatar, an unread-message marker and two actions.
 * Row views are recycled through a ViewHolder stored in the view's tag. The request action
 * replaces the main container with the appointment dates list for that coordinator and adds it to
 * the back stack, which needs the context to be an AppCompatActivity. The message action runs a
 * MessageTask that asks for the conversation id between the signed-in user and the coordinator.
 * All rows share one progress dialog and the app's preferences.
 */
package com.melralor.unab.coordinatorciade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.message.MessageTask;
import com.melralor.unab.utils.Action;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class CoordinatorCiadeAdapter extends ArrayAdapter<CoordinatorCiadeVO> {

    private Context context;
    /**
     * One non-cancelable, indeterminate loading dialog shared by every row's message task.
     */
    private ProgressDialog mProgressDialog;
    /**
     * App preferences; the signed-in user's userNC is read from here as the message sender.
     */
    private SharedPreferences user;

    /**
     * An item view
     */
    private static class ViewHolder {
        /**
         * Child views are looked up once per inflated row and reused when the row is recycled.
         */
        TextView title;
        CircleImageView image;
        TextView solicitarBtn;
        TextView messageBtn;
        ImageView notifImage;
    }

    /**
     * Builds a new items adapter
     */
    public CoordinatorCiadeAdapter(Context context, List<CoordinatorCiadeVO> items) {
        super(context, R.layout.coordinatorciade_list_cell_item_normal_p_style1, items);
        this.context = context;
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getContext().getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        user = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        CoordinatorCiadeVO item;
        ViewHolder holder;

        // A recycled row already carries its holder in the tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.coordinatorciade_list_cell_item_normal_p_style1, parent, false);

            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.coordinator_name);
            holder.image = convertView.findViewById(R.id.coordinator_image);
            holder.solicitarBtn = convertView.findViewById(R.id.coordinator_solicitor_btn);
            holder.messageBtn = convertView.findViewById(R.id.coordinator_messages_btn);
            holder.notifImage = convertView.findViewById(R.id.msg_notif_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = getItem(position);

        holder.title.setText(item.getCoordinatorName());

        // Image
        if (null != item.getImageURL() && !item.getImageURL().equals("")) {
            // Loads the URL with the default user image as placeholder and on error; a null or
            // empty URL takes the else branch and loads the default image directly.
            Glide.with(context).load(item.getImageURL()).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(holder.image);
        } else {
            Glide.with(context).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(holder.image);
        }

        // Any casing of true shows the marker; INVISIBLE rather than GONE keeps the marker's space
        // in the row either way.
        if (item.getMsgUnread().equalsIgnoreCase("true")) {
            holder.notifImage.setVisibility(View.VISIBLE);
        } else {
            holder.notifImage.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on each bind, so a recycled view always acts on its current
        // position.
        holder.solicitarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentTransaction fragTransaction;
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                fragTransaction = fm.beginTransaction();

                //Comunica el coordinador al siguiente fragment
                CoordinatorCiadeVO coordinator = getItem(position);
                Bundle arguments = new Bundle();
                arguments.putSerializable(CoordinatorCiadeConstants.KEY_CORDINATOR, coordinator);
                arguments.putSerializable("key", coordinator.getUserNC());

                //Se crea el fragment donde se listan las fechas de cita
                Fragment fragment = new AppointmentDatesListFragment();
                fragment.setArguments(arguments);
                fragTransaction.replace(R.id.main_container, fragment);

                //Nombre dónde se queda el estado del Fragment
                fragTransaction.addToBackStack("APPOINTMENT DATES");

                //Commiting
                fragTransaction.commit();
                // Runs the replace at once instead of waiting for a later main-loop pass.
                fm.executePendingTransactions();
            }
        });
        holder.messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task gets the coordinator row itself along with the shared dialog.
                MessageTask task = new MessageTask(getContext(), mProgressDialog);
                task.setCoordinator(item);
                HashMap<String, Object> parameters = new HashMap<>();
                // The sender is the signed-in user's userNC from preferences and the recipient is
                // the coordinator's userNC.
                parameters.put("sender", user.getString("userNC", null));
                parameters.put("recipent", item.getUserNC());
                task.executeTask(Action.GET_CONVERSATION_ID, "getConversationIdBySenderAndRecipent", parameters);
                // Marks the row read right away; the marker changes on screen only when the row is
                // bound again, such as when the list fragment calls notifyDataSetChanged in
                // onResume.
                item.setMsgUnread("false");
            }
        });

        return convertView;
    }
}
