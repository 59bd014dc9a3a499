/*
 * Shows a static about screen with the installed app's versionName filled into a format string.
 */
package com.melralor.unab.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;

/**
 * About the app: what it is, and the installed version.
 */
public class SettingsAboutUsFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS ABOUT US";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already has the name when its onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_about_us_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.settings_about_us);

        // Stays empty when the package lookup fails, so the screen then shows the format string
        // with an empty version.
        String version = "";
        try {
            // Flags 0 request no extra package details; only versionName is read.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.settings_about_us_version_text_view))
                .setText(getString(R.string.settings_about_us_version, version));
        return view;
    }
}
