/*
 * Hosts SocialListFragment in the main container, passing the launching intent's extras on as its
 * arguments, and stores an optional nudge from those extras in a static field that the fragment
 * reads in onStart. The activity keeps itself in a static context field that onDestroy clears only
 * while it still points at this instance.
 */
package com.melralor.unab.social;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.notification.model.NotificationVO;
import com.melralor.unab.social.model.SocialModel;

public class SocialActivity extends FragmentActivityMelralor {

    public static Context context;
    /**
     * Left unchanged when the extras carry no nudge, so an earlier value stays.
     */
    public static NotificationVO nudge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle bundle = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SocialListFragment socialListFragment = new SocialListFragment();
        socialListFragment.setArguments(bundle);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("com.melralor.unab.nudges")) {
                nudge = (NotificationVO) bundle.getSerializable("com.melralor.unab.nudges");
            }
        }

        ft.replace(R.id.main_container, socialListFragment);
        ft.commit();
        // Runs the replace at once so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already own the static; this check keeps its value.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // activities is inherited; the class is added at most once however often this runs.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        SocialModel.getInstance().removeModel();
    }
}
