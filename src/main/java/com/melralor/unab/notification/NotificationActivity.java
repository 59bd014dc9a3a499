/*
 * Screen listing the user's notifications, rebuilt from the JSON store in NotificationCoreModel.
 * onCreate registers the screen as an observer of NotificationCore, shows what is stored at once,
 * then asks for a server sync; each later update call rebuilds the rows through loadNotifications.
 * Clicking a row either hands a nudge to its own dialog or marks the notification read and shows
 * it in a plain alert. Marking read changes the store and, through NotificationCore, calls update
 * again, so the row loses its unread look.
 */
package com.melralor.unab.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.notification.model.NotificationVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;
import com.melralor.unab.nudges.NudgeDetailDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's notifications, grouped by category, as NotificationCore keeps them; the subtitle
 * counts the unread ones. Opening one shows it and marks it read (a nudge opens its own dialog,
 * which marks it read). The list follows every change NotificationCore reports.
 */
public class NotificationActivity extends FragmentActivityMelralor implements Observer, AdapterView.OnItemClickListener {

    /**
     * Static handle to the most recently created instance; onDestroy clears it only while it still
     * points at the instance being destroyed.
     */
    public static Context context;
    private static final String SCREEN_NAME = "NOTIFICATION LIST";

    private NotificationAdapter mAdapter;
    private TextView mEmptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_view_normal_p_style1);
        context = this;
        screenName = SCREEN_NAME;
        getSupportActionBar().setTitle(R.string.notification_list_title);

        mEmptyList = (TextView) findViewById(R.id.notification_list_empty);
        mAdapter = new NotificationAdapter(this, new ArrayList<NotificationVO>());
        ListView list = (ListView) findViewById(R.id.notification_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // Registered before the first load and the sync, so a change reported while syncing still
        // reaches this screen; the load shows stored rows without waiting for the server.
        NotificationCore.getObservableObject().addObserver(this);
        loadNotifications();
        NotificationCore.syncNotifications();
    }

    @Override
    protected void onDestroy() {
        NotificationCore.getObservableObject().deleteObserver(this);
        // A newer instance may already have put itself in the static handle during its own
        // onCreate; clearing it unconditionally would drop that one.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        loadNotifications();
    }

    /**
     * Rebuilds the rows from NotificationCoreModel, category by category.
     */
    private void loadNotifications() {
        List<NotificationVO> items = new ArrayList<>();
        JSONObject categories = NotificationCoreModel.getInstance().categories();
        for (Iterator<String> it = categories.keys(); it.hasNext(); ) {
            String categoryId = it.next();
            JSONObject category = categories.optJSONObject(categoryId);
            // A category that is not an object, or has no notifications array, adds no rows.
            JSONArray notifications = category == null ? null : category.optJSONArray("notifications");
            for (int i = 0; notifications != null && i < notifications.length(); i++) {
                JSONObject notification = notifications.optJSONObject(i);
                NotificationVO item = new NotificationVO();
                item.setId(notification.optString("id"));
                item.setCategoryId(categoryId);
                // Missing fields read as empty strings through optString, so no row field is null;
                // the category name falls back to the category id.
                item.setCategoryName(category.optString("name", categoryId));
                item.setTitle(notification.optString("title"));
                item.setDescription(notification.optString("description"));
                item.setDate(notification.optString("date"));
                item.setStatus(notification.optString("status"));
                item.setReference(notification.optString("reference"));
                item.setSubreference(notification.optString("subreference"));
                item.setgTag(notification.optString("gTag"));
                items.add(item);
            }
        }
        // The rows are replaced in one pass, the row count goes to the empty-label helper, and the
        // subtitle shows the unread total across every category.
        mAdapter.clear();
        mAdapter.addAll(items);
        mAdapter.notifyDataSetChanged();
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, items.size());
        getSupportActionBar().setSubtitle(getString(R.string.notification_unread,
                NotificationCoreModel.getInstance().getcountUnreadNotifications()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotificationVO item = mAdapter.getItem(position);
        // Nudges return early: they are not marked read here but by the buttons of their dialog.
        if (NudgeDetailDialogFragment.CATEGORY.equals(item.getCategoryId())) {
            loadNudgesDetailDialog(item.getId(), item.getReference());
            return;
        }
        // Marked read before the alert opens, so the store and the list are already refreshed
        // behind the dialog.
        NotificationCore.markRead(item.getCategoryId(), item.getSubreference(), item.getReference());
        new AlertDialog.Builder(this)
                .setTitle(item.getTitle())
                .setMessage(item.getDescription())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    protected void addToRemove() {
        // Adds the class only once, so creating this screen again leaves a single entry in
        // activities.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        // Deletes the stored notifications file and resets the in-memory store to no categories.
        NotificationCoreModel.getInstance().removeModel();
    }
}
