/*
 * Hosts the messaging screens: it reads a content map from the launching Intent, takes its message
 * type, and puts the matching fragment into main_container, or for DETAIL starts another component
 * with the same extras. It keeps itself in a static field so that finishActivity can close it from
 * outside, and clears that field when it is destroyed. It also registers its class through
 * addToRemove and empties the message cache through removeModel.
 */
package com.melralor.unab.entrepreneurmessagesnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.entrepreneurmessagesnew.model.MessageModel;

import java.util.HashMap;

public class MessageActivity extends FragmentActivityMelralor {

    /**
     * Holds the most recently created instance until it is destroyed; finishActivity acts on it.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        // Without extras, content and messageType stay null and no branch below adds a fragment.
        Bundle main = getIntent().getExtras();
        HashMap<Object, Object> content = null;
        MessageConstants.TYPE messageType = null;
        if (main != null) {
            content = (HashMap<Object, Object>) main.getSerializable("com.melralor.unab.content");
            if (content.containsKey(MessageConstants.MESSAGE_TYPE))
                messageType = (MessageConstants.TYPE) content.get(MessageConstants.MESSAGE_TYPE);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (MessageConstants.TYPE.NEW == messageType) {
            Fragment f_new = new MessageNewFragment();
            // The whole extras bundle becomes the fragment's arguments, so the fragment receives
            // the same content map.
            f_new.setArguments(main);
            fragmentTransaction.replace(R.id.main_container, f_new);
        } else if (MessageConstants.TYPE.DASH == messageType || MessageConstants.TYPE.COURSE == messageType
                || MessageConstants.TYPE.CIADE == messageType) {
            Fragment f_list = new MessageListFragment();
            f_list.setArguments(main);
            fragmentTransaction.replace(R.id.main_container, f_list);
        } else if (MessageConstants.TYPE.DETAIL == messageType) {

            Intent intent = new Intent(this, MessageDetailFragment.class);
            intent.putExtras(main);
            startActivity(intent);

        }

        // Runs on every path. For DETAIL, or when the type is missing, the transaction is empty
        // and the container keeps its layout. executePendingTransactions applies the change at
        // once, before onCreate returns.
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points at this instance, so destroying an older
        // instance does not drop a newer one.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Adds the class to the inherited activities collection at most once.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel(){
        MessageModel.getInstance().removeModel();
    }

    /**
     * Does nothing if no instance was ever created or the last one was destroyed.
     */
    public static void finishActivity() {
        if (context != null) {
            ((MessageActivity) context).finish();
        }
    }
}
