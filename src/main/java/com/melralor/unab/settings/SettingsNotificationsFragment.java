/*
 * Shows the notification categories passed in the fragment arguments as a checkable list and, when
 * the menu's select item is chosen, sends the checked category ids to the server through
 * SettingsTask. onCreateView takes the list from the arguments, binds it to the adapter and
 * prepares a loading dialog. That dialog and the empty-list label live in static fields so
 * SettingsTask can show and dismiss the dialog while a save runs, and onDestroyView dismisses and
 * clears both.
 */
package com.melralor.unab.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.settings.model.SettingsNotificationVO;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment class for the notification settings list.
 *
 */
public class SettingsNotificationsFragment extends FragmentMelralor {

    private SettingsNotificationsAdapter mAdapter;
    /**
     * Static so other classes can reach it without a fragment reference; set in onCreateView and
     * cleared in onDestroyView.
     */
    public static TextView mEmpty;
    /**
     * Static loading dialog that SettingsTask shows once a save request has started and dismisses
     * when it ends; null outside the view's lifetime.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * The same list instance the adapter shows, so check states toggled in the list are read back
     * from here when saving.
     */
    private List<SettingsNotificationVO> mItems;

    private static final String SCREEN_NAME = "SETTINGS NOTIFICATIONS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_notifications_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.notif_list_title_text_view);
        accessibilityFragmentNameScreen((AppCompatActivity)getActivity(), R.string.notif_list_title_text_view);
        // The caller must supply this argument; without it mItems is null and the size check below
        // fails.
        mItems = (List<SettingsNotificationVO>) getArguments().get("com.melralor.unab.content");
        mAdapter = new SettingsNotificationsAdapter(getActivity(), R.layout.settings_notifications_list_cell_item_normal_p_style1, mItems);
        String label = getString(R.string.loading);
        // Indeterminate and not cancelable, so the user cannot dismiss it while a save is in
        // flight; it is only created here and is shown by SettingsTask.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(label);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        ListView listView = (ListView) rootView.findViewById(R.id.settings_notif_list);
        listView.setAdapter(mAdapter);

        mEmpty = (TextView)  rootView.findViewById(R.id.settings_notif_list_empty);
        // The empty label stays visible only when the list has no items.
        if(mItems.size() > 0) {
            mEmpty.setVisibility(View.GONE);
        }

        // Required for onCreateOptionsMenu to be called, which is what adds the save action.
        setHasOptionsMenu(true);

        return rootView;

    }

    @Override
    public void onDestroyView() {
        // Dismissed before the static reference is dropped so a showing dialog is not left
        // attached to a destroyed window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        mEmpty = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_settings_select) {
            // Preferences file named after the package; missing userNC or profile values are sent
            // as empty strings.
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> entrada = new HashMap<String, Object>();

            JSONArray arr = new JSONArray();
            JSONObject jsonItemsSelected = new JSONObject();
            // Example: items with ids "3" unchecked, "5" checked and "8" checked produce
            // {"categories":[{"id":"5"},{"id":"8"}]}; with none checked the array is empty.
            for(SettingsNotificationVO item1 : mItems) {
                if(item1.getIsChecked()) {
                    //Guardar los elementos checkeados
                    JSONObject jsonIsChecked = new JSONObject();
                    try {
                        jsonIsChecked.put("id", item1.getNotificationId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arr.put(jsonIsChecked);
                }
            }
            try {
                jsonItemsSelected.put("categories", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            entrada.put("userNC", prefs.getString("userNC", ""));
            entrada.put("roleId", prefs.getString("profile", ""));
            entrada.put("itemsSel", jsonItemsSelected);
            // SettingsTask shows the static loading dialog only if the request actually started,
            // and hides it on response or error.
            SettingsTask task = new SettingsTask(getActivity());
            task.executeTask(Action.SAVE_NOTIFICATION_PREFERENCES, "notifSaveUserPreference", entrada);
        }
        // Delegates to super for every item, including after handling the save action.
        return super.onOptionsItemSelected(item);
    }



}
