/*
 * Builds a static screen that reports the list refresh interval and the notification sync
 * interval. Both are read from the app's private shared preferences, named after the package, with
 * Constants defaults when a value was never stored. Each value is treated as milliseconds and
 * shown as whole minutes.
 */
package com.melralor.unab.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;

/**
 * Shows how often the app refreshes its lists and syncs its notifications, as the device
 * configuration set them (prefs in ms).
 */
public class SettingPerformanceFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS PERFORMANCE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already in place when the base class's onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_performance_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.settings_performance);

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Both values are divided by 60000 below, which truncates to whole minutes: a stored
        // 900000 becomes 15, and 90000 becomes 1.
        long refreshList = prefs.getLong(Constants.SECONDS_TO_REFRESH_LIST, Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
        long syncNotifications = prefs.getLong(Constants.SECONDS_TO_SYNC_NOTIFICATIONS, Constants.DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS);

        ((TextView) view.findViewById(R.id.settings_performance_refresh_text_view))
                .setText(getString(R.string.settings_performance_refresh, refreshList / 60000));
        ((TextView) view.findViewById(R.id.settings_performance_sync_text_view))
                .setText(getString(R.string.settings_performance_sync, syncNotifications / 60000));
        return view;
    }
}
