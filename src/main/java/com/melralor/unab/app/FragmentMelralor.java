package com.melralor.unab.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melralor.unab.R;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.List;

/**
 * Fragment extension, shares basic methods.
 */
public class FragmentMelralor extends Fragment {

    /**
     * Screen name sent to the tracker with the
     * current Profile PUBLIC or STUDENT or PROFESSOR
     */
    protected String screenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Updates the Last update subtitle of the action bar with the given date.
     *
     * @param date Date to show in acction bar.
     */
    public static void updateLastUpdate(Date date, ActionBar ab) {
        if (date != null && ab != null) {
            String text = Constants.CONTEXT.getString(R.string.never);
            // new Date(0) marks "never updated". A null date or action bar leaves the subtitle as
            // it is.
            if (!date.equals(new Date(0))) {
                text = MelralorDate.getTimeAgo(date.getTime());
            }
            // The subtitle is the last_update label, a space, then either the never text or the
            // time-ago text.
            ab.setSubtitle(Constants.CONTEXT.getText(R.string.last_update) + " " + text);
        }

    }

    /**
     * Se muestra o no el mensaje que la lista esta vacia.
     *
     * @param view    TextView
     * @param objects Cantidad de objetos
     */
    public static void setVisibilityEmptyList(TextView view, int objects) {

        if (view == null)
            return;

        view.setVisibility(View.VISIBLE);

        // Zero or a negative count keeps the empty message visible.
        if (objects > 0) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Se muestra o no el mensaje que la lista esta vacia.
     *
     * @param view   TextView que sera visible
     * @param cursor Lista de objetos
     * @param adapter AdapterList to refresh.
     */
    public static void setVisibilityEmptyList(TextView view, List<?> cursor, ArrayAdapter adapter) {

        if (view == null || adapter == null || cursor == null)
            return;

        view.setVisibility(View.VISIBLE);
        adapter.clear();

        // The adapter is emptied, then refilled when the list has items. An empty list shows the
        // message over an empty adapter.
        if (cursor.size() > 0) {
            view.setVisibility(View.GONE);
            for (Object data : cursor) {
                adapter.add(data);
            }
        }
    }

    /**
     * Se muestra una pantalla en modo accesibilidad para los usuarios de Voz sobre Significado
     *
     * @param activity AppCompatActivity
     * @param titleID  String to show in the device.
     */
    public static void accessibilityFragmentNameScreen(AppCompatActivity activity, int titleID) {
        activity.setTitle(titleID);
        // Sent after setTitle so accessibility services announce the new title as a window change.
        activity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Se muestra una pantalla en modo accesibilidad para los usuarios de Voz sobre Significado
     *
     * @param activity AppCompatActivity
     * @param title    String to show in the device.
     */
    public static void accessibilityFragmentNameScreen(AppCompatActivity activity, String title) {
        activity.setTitle(title);
        activity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    @Override
    public void onStart() {
        // screen tracking
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String profile = sp.getString("profile", "public");
        MelralorApp.getInstance().sendTracker(requireActivity(), screenName, profile);

        super.onStart();
    }
}
