/*
 * Hosts one of three participant list fragments in main_container, choosing it from the "type"
 * entry of the serializable content map in the launching intent's extras. The whole extras bundle
 * becomes that fragment's arguments, so the fragment reads the same content map itself. While
 * alive, the activity exposes itself through the static context field, and its model cleanup goes
 * to the ParticipantModel singleton.
 */
package com.melralor.unab.participant;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.participant.model.ParticipantModel;

import java.util.HashMap;

public class ParticipantActivity extends FragmentActivityMelralor {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
     * newer instance's value is not wiped.
     */
    public static Context context;

    private ParticipantConstants.TYPE type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Callers put the content map under "com.melralor.unab.content". The fragments read the
            // same key.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");
            // Without a "type" entry, type stays null, no branch below matches, and an empty
            // transaction is committed, so the container keeps its current content.
            if (content.containsKey("type")) {
                type = (ParticipantConstants.TYPE) content.get("type");
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (ParticipantConstants.TYPE.LIST == type) {
            ParticipantListFragment fragment = new ParticipantListFragment();
            // The full extras bundle is passed on, not just the map, because the fragments look up
            // the content map under the same key themselves.
            fragment.setArguments(bundle);
            transaction.replace(R.id.main_container, fragment);
        } else if (ParticipantConstants.TYPE.SELECT_LIST == type) {
            ParticipantSelectListFragment fragment = new ParticipantSelectListFragment();
            fragment.setArguments(bundle);
            transaction.replace(R.id.main_container, fragment);
        } else if (ParticipantConstants.TYPE.SELECTED_LIST == type) {
            ParticipantSelectedListFragment fragment = new ParticipantSelectedListFragment();
            fragment.setArguments(bundle);
            transaction.replace(R.id.main_container, fragment);
        }


        transaction.commit();
        // Runs the commit right away, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference if no other instance has replaced it meanwhile.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Registers the class at most once, so repeated launches do not add duplicates to the
        // shared list.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        ParticipantModel.getInstance().removeModel();
    }
}
