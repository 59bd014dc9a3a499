/*
 * Shows the detail screen for a chosen due item, hosting the other-services detail fragment or the
 * instalment detail fragment according to the "payment_mode" extra, and closes itself after a
 * payment broadcast. onCreate reads the extras, registers the local receiver, then places the
 * chosen fragment in main_container with the same extras as its arguments. When the payment action
 * arrives, the receiver marks the current intent with CLOSE_DETAIL_INTENT and relaunches this
 * class. onNewIntent then sees that flag and finishes. The receiver stays registered from onCreate
 * until onDestroy.
 */
package com.melralor.unab.finance.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.finance.ui.fragment.FinanceInstalmentDueDetailFragment;
import com.melralor.unab.finance.ui.fragment.FinanceOtherServicesDueDetailFragment;

import java.util.HashMap;

public class FinanceDetailActivity extends FragmentActivityMelralor {

    private String key;
    /**
     * Defaults to instalment mode; only a "payment_mode" of "payment_mode_services", compared
     * ignoring case, switches it.
     */
    private boolean isOtherServicesMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Must run before the fragment is chosen, because it sets isOtherServicesMode.
        processExtras();
        registerBroadcast();
        Fragment fragment;
        if(isOtherServicesMode)
        {
            fragment = new FinanceOtherServicesDueDetailFragment();
        }else {
            fragment = new FinanceInstalmentDueDetailFragment();
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        // The fragment receives the whole extras bundle, including the content map and
        // "payment_mode".
        fragment.setArguments(getIntent().getExtras());

        ft.replace(R.id.main_container, fragment);
        ft.commit();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checks getIntent() rather than the intent passed in, because setIntent is not called
        // here and the receiver has already set the flag on getIntent() before relaunching.
        if(getIntent() != null && getIntent().hasExtra("CLOSE_DETAIL_INTENT") && getIntent().getBooleanExtra("CLOSE_DETAIL_INTENT", false))
        {
            finish();
        }
    }

    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReciver, new IntentFilter("melralor.finance.payment.action"));
    }

    private void processExtras() {
        Bundle args = getIntent().getExtras();

        if(args != null){
            // When extras exist, the content map is read, and "key" is taken only if the map holds
            // it.
            HashMap<String, Object> map = (HashMap<String, Object>) args.getSerializable("com.melralor.unab.content");

            if (map.containsKey("key")) {
                key = (String) map.get("key");
            }

            if(args.containsKey("payment_mode")){
                if(args.getString("payment_mode").equalsIgnoreCase("payment_mode_services")){
                    isOtherServicesMode = true;
                }
            }
        }
    }

    private BroadcastReceiver mBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equalsIgnoreCase("melralor.finance.payment.action")){

                // Relaunch this activity flagged to close, so onNewIntent finishes it
                Intent newIntent = new Intent(context, FinanceDetailActivity.class);
                // LocalBroadcastManager delivers with the application context, so starting an
                // activity from it needs NEW_TASK. CLEAR_TOP closes what sits above this instance
                // (such as the payment page's custom tab), and SINGLE_TOP then routes the relaunch
                // to its onNewIntent instead of creating a new instance.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Marking the activity's own intent is what lets onNewIntent's check on
                // getIntent() pass, and all of its extras are copied into the relaunch.
                Intent currentIntent = getIntent();
                currentIntent.putExtra("CLOSE_DETAIL_INTENT", true);
                newIntent.putExtras(currentIntent);
                context.startActivity(newIntent);
            }
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReciver);
        super.onDestroy();
    }

    /**
     * Left empty, so this screen registers nothing for later removal.
     */
    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }
}
