/*
 * Inflates the how-to-login layout, gives the base fragment its screen name, sets the activity
 * title and announces the window change, then fills the text view from the object held by
 * MelralorApp.
 */
package com.melralor.unab.publicinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;

/**
 * Shows the how-to-login text stored in MelralorApp, under the how-to-login title.
 */
public class HowToLoginFragment extends FragmentMelralor {

        private static final String SCREEN_NAME = "HOW TO LOGIN";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view;
            TextView howToLoginInformation;

            view = inflater.inflate(R.layout.howtologin_view_normal_p_style1, container, false);
            howToLoginInformation = (TextView) view.findViewById(R.id.howtologin_text_view);
            screenName = SCREEN_NAME;
            getActivity().setTitle(R.string.access_how_to_login_desc);
            // Sends a window-state event so accessibility services announce the new title.
            getActivity().getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            // MelralorApp.getHowtologinvo() must return a non-null object when this view is
            // created.
            howToLoginInformation.setText(MelralorApp.getHowtologinvo().getInformation());

            return view;
        }
}
