/*
 * First page of the welcome wizard. Its Next button replaces this fragment with
 * WelcomePage2Fragment in welcome_container and adds the step to the back stack, so Back returns
 * here. On HONEYCOMB and later the button dims while pressed.
 */
package com.melralor.unab.publicinfo;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;

public class WelcomePage1Fragment extends FragmentMelralor {
    private final static String SCREEN_NAME = "WELCOME";

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            WelcomePage2Fragment welcomeFragment = new WelcomePage2Fragment();

            // executePendingTransactions makes the replace take effect immediately rather than on
            // a later pass.
            ft.replace(R.id.welcome_container, welcomeFragment);
            ft.addToBackStack(null);
            ft.commit();

            fm.executePendingTransactions();
        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The button is set to half opacity on press and back to full on release or cancel;
            // returning false lets the click still reach the click listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.welcome_wizard_normal_p_style1, container, false);
        Button next = (Button)rootView.findViewById(R.id.welcome1_next);
        next.setOnClickListener(onClickListener);

        accessibilityFragmentNameScreen((AppCompatActivity)getActivity(), R.string.access_welcome1_desc);

        // Requiring HONEYCOMB or later covers the same API levels as the checks against
        // GINGERBREAD_MR1 in the other screens.
        if (Constants.API >= Build.VERSION_CODES.HONEYCOMB) {
            next.setOnTouchListener(onTouch);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is set before super.onCreate so the base class already has it during its own
        // setup.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
