/*
 * Reads the screen type from the serialized content map in the launch extras, builds the matching
 * fragment and swaps it into main_container at once. The fragment receives the extras unchanged. A
 * static context field points at the live instance, and onDestroy clears it only if no newer
 * instance has replaced it. removeModel wipes the shared message cache.
 */
package com.melralor.unab.message;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.message.model.MessageModel;

import java.util.HashMap;

/**
 * Hosts the course message screens. The "type" of the content map picks the fragment, which gets
 * the whole extras bundle as its arguments (DETAIL also reads the top-level "key", "message" and
 * "isDetailUpdate").
 */
public class MessageActivity extends FragmentActivityMelralor {

    /**
     * Holds an Activity in a static field, so it must be released in onDestroy.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle main = getIntent().getExtras();
        MessageConstants.TYPE type = null;
        if (main != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) main.getSerializable("com.melralor.unab.content");
            if (content != null && content.containsKey("type")) {
                type = (MessageConstants.TYPE) content.get("type");
            }
        }

        Fragment fragment = null;
        if (MessageConstants.TYPE.NEW == type) {
            fragment = new MessageNewFragment();
        } else if (MessageConstants.TYPE.DASH == type || MessageConstants.TYPE.COURSE == type
                || MessageConstants.TYPE.CIADE == type) {
            fragment = new MessageListFragment();
        } else if (MessageConstants.TYPE.DETAIL == type) {
            fragment = new MessageDetailFragment();
        }

        // Without a known type nothing is shown.
        if (fragment != null) {
            fragment.setArguments(main);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.commit();
            // Runs the commit now instead of on a later main-thread pass, so the fragment's view
            // already exists when onCreate returns.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this check, an older instance destroyed after a newer one has started would null
        // out the newer instance's reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // The contains check keeps this class listed only once, however often this runs.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        MessageModel.getInstance().removeModel();
    }
}
