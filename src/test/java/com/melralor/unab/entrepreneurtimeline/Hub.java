package com.melralor.unab.entrepreneurtimeline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entrepreneurship hub as a person reaches it: signed in, from the dashboard's "VidaU" button.
 */
public final class Hub {

    private Hub() {
    }

    /**
     * Signs in, taps the dashboard's entrepreneurship button and shows the hub it starts, once
     * the feed's first page has arrived.
     */
    public static TimelineActivity open(String username, String password) throws InterruptedException {
        Activity home = AppDriver.show(AppDriver.signIn(username, password));
        home.findViewById(R.id.dash_entrepreneurship_btn).performClick();
        TimelineActivity hub = (TimelineActivity) AppDriver.follow();
        StandIn.waitFor(() -> TimelineListFragment.mAdapter.getItemCount() > 0);
        return hub;
    }

    /**
     * Scrolls the feed to the item, the next pages loading on the way, and taps it.
     */
    public static void tap(TimelineActivity hub, String timelineId) throws InterruptedException {
        RecyclerView feed = hub.findViewById(R.id.list);
        TimelineAdapter adapter = TimelineListFragment.mAdapter;
        while (adapter.getIndexForId(timelineId) < 0 || adapter.getIndexForId(timelineId) >= adapter.getItemCount()) {
            int shown = adapter.getItemCount();
            scrollTo(feed, shown - 1);
            StandIn.waitFor(() -> adapter.getItemCount() > shown && adapter.getIndexForId("loading") < 0);
        }
        int position = adapter.getIndexForId(timelineId);
        scrollTo(feed, position);
        feed.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the comment into the open item's box and taps send.
     */
    public static void comment(StandIn standIn, Activity hub, String text) throws InterruptedException, ReflectiveOperationException {
        ((EditText) hub.findViewById(R.id.edt_message)).setText(text);
        hub.findViewById(R.id.img_message_send).performClick();
        if (text.isEmpty()) {
            return;
        }
        // The screen posts the comment and asks for the list again at once, on two of Volley's
        // threads; should the list's answer come first, a pull once the comment is stored brings it.
        SwipeRefreshLayout comments = hub.findViewById(R.id.comments_conatainer);
        StandIn.waitFor(() -> !comments.isRefreshing() && stored(standIn, text));
        pull(comments);
    }

    private static boolean stored(StandIn standIn, String text) {
        try {
            JSONArray all = standIn.server.getStore().list("timelineComments");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("comments").equals(text)) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pulls the list down: what the swipe layout does on a pull, call the listener set on it.
     */
    public static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Whether the backend holds the user's visit of the item (the viewed-item call).
     */
    public static boolean viewed(StandIn standIn, String timelineId, String userId) {
        try {
            JSONArray views = standIn.server.getStore().list("timelineViews");
            for (int i = 0; i < views.length(); i++) {
                JSONObject view = views.getJSONObject(i);
                if (view.optString("timelineId").equals(timelineId) && view.optString("userId").equals(userId)) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static void scrollTo(RecyclerView feed, int position) {
        feed.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
