/*
 * Activity that shows a conversation's messages by placing a MessageListFragment in its main
 * container and handing the fragment the launching intent's extras.
 */
package com.melralor.unab.entrepreneurmessages;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class EntrepreneurMessageActivity extends FragmentActivityMelralor {


    /**
     * Holds the most recently created instance of this activity until it is destroyed.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        // Publishes this instance through the static field so other code can reach an activity
        // context; onDestroy clears it again.
        context = this;

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        MessageListFragment messageListFragment = new MessageListFragment();
        // The fragment receives the intent extras unchanged, which may be null if the launcher
        // added none.
        messageListFragment.setArguments(getIntent().getExtras());

        ft.replace(R.id.main_container, messageListFragment);
        ft.commit();
        // Runs the replace right away, so the fragment is attached before onCreate returns instead
        // of on a later pass of the main loop.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Only clears the field if it still points to this instance, so destroying an older
        // activity does not wipe a newer one's reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }


    @Override
    protected void addToRemove() {
    }

    @Override
    public void removeModel() {
    }
}
