package com.melralor.unab.mypublishedoffers;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.mypublishedoffers.model.PublishOfferModel;

/**
 * Hosts the user's published offers: the list first, then an offer or the new-offer form over it.
 * Started from the timeline's menu with the extra "key".
 */
public class PublishOfferActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PublishedOffersListFragment list = new PublishedOffersListFragment();
        // The list reads its "key" from the intent extras.
        list.setArguments(getIntent().getExtras());
        transaction.replace(R.id.main_container, list);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        PublishOfferModel.getInstance().removeModel();
    }
}
