/*
 * Builds the public dashboard shown before sign-in, with buttons for login, portal, news, social,
 * contact and back. Login swaps LoginFragment into main_container on the back stack, and portal
 * and contact open MelralorWebView with a URL read from the private preferences. News and social
 * start their own activities, and back finishes the host activity. onCreateView must run before
 * the portal or contact listener fires, because that is where the preferences field is loaded.
 */
package com.melralor.unab.publicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.news.NewsActivity;
import com.melralor.unab.social.SocialActivity;
import com.melralor.unab.utils.MelralorWebView;

public class MiniDashFragment extends FragmentMelralor {
    private final static String SCREEN_NAME = "PUBLIC DASHBOARD";
    /**
     * Loaded in onCreateView and read by the portal and contact listeners.
     */
    private SharedPreferences user;

    private View.OnClickListener loadLogin = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            LoginFragment loginFragment = new LoginFragment();

            // The login form replaces the dashboard in the shared container; the back-stack entry
            // lets Back return here, and executePendingTransactions applies the change
            // immediately.
            ft.replace(R.id.main_container, loginFragment);
            ft.addToBackStack(null);
            ft.commit();

            fm.executePendingTransactions();
        }
    };

    private View.OnClickListener loadPortal = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String portal = user.getString("portal", "http://www.campus.example/");

            if (!portal.startsWith("https://") && !portal.startsWith("http://")) {
                portal = "http://" + portal;
            }

            // The web view screen receives the URL, title and screen name through extras keyed
            // melralor.KEY_URL, KEY_TITLE and KEY_SCREEN_NAME.
            Intent intent = new Intent(MiniDashFragment.this.getActivity(), MelralorWebView.class);

            intent.putExtra("melralor.KEY_URL", portal);
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.mini_portal));
            intent.putExtra("melralor.KEY_SCREEN_NAME", "PORTAL_SCREEN");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadContact = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same scheme handling as the portal link, using the contactUs preference.
            String contactUs = user.getString("contactUs", "http://www.campus.example/");

            if (!contactUs.startsWith("https://") && !contactUs.startsWith("http://")) {
                contactUs = "http://" + contactUs;
            }

            Intent intent = new Intent(MiniDashFragment.this.getActivity(), MelralorWebView.class);

            intent.putExtra("melralor.KEY_URL", contactUs);
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.mini_contact));
            intent.putExtra("melralor.KEY_SCREEN_NAME", "CONTACT_SCREEN");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadSocial = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MiniDashFragment.this.getActivity(), SocialActivity.class);

            // Social and news each receive the extra key with the value noKey.
            intent.putExtra("key", "noKey");
            startActivity(intent);
        }
    };


    private View.OnClickListener loadNews = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MiniDashFragment.this.getActivity(), NewsActivity.class);

            intent.putExtra("key", "noKey");
            startActivity(intent);
        }
    };


    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The view drops to half opacity while pressed and returns to full on release or
            // cancel. Returning false leaves the event unconsumed, so the click listeners still
            // fire.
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
        final View rootView = inflater.inflate(R.layout.mini_dash_view, container, false);
        // The preferences file is the same one, named after the package, that LoginTask writes to.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        accessibilityFragmentNameScreen((AppCompatActivity)getActivity(), R.string.access_mini_dash_desc);

        Button login = (Button)rootView.findViewById(R.id.minidash_login_img);
        Button back = (Button)rootView.findViewById(R.id.minidash_arrow);
        ImageView portal = (ImageView)rootView.findViewById(R.id.minidash_portal_img);
        ImageView news = (ImageView)rootView.findViewById(R.id.minidash_news_img);
        ImageView social = (ImageView)rootView.findViewById(R.id.minidash_social_img);
        ImageView contact = (ImageView)rootView.findViewById(R.id.minidash_contact_img);

        login.setOnClickListener(loadLogin);
        portal.setOnClickListener(loadPortal);
        news.setOnClickListener(loadNews);
        social.setOnClickListener(loadSocial);
        contact.setOnClickListener(loadContact);

        // Back closes the whole host activity rather than popping a fragment.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The press feedback relies on View.setAlpha, added after GINGERBREAD_MR1, so older API
        // levels get no dimming.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            login.setOnTouchListener(onTouch);
            portal.setOnTouchListener(onTouch);
            news.setOnTouchListener(onTouch);
            social.setOnTouchListener(onTouch);
            contact.setOnTouchListener(onTouch);
            back.setOnTouchListener(onTouch);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is set before calling super so it is already in place when the base onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
