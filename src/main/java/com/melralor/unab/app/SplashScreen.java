/*
 * Launch screen that shows its layout for about one second on a background thread, then routes by
 * stored state. A logged-in user goes to HomeActivity, and nudge details are forwarded when the
 * launching intent's categoryId is "nud". Otherwise a first-time user goes to WelcomeActivity and
 * everyone else to PublicInfoActivity. When it is started with the push-update extra set to true,
 * it syncs notifications before the wait.
 */
package com.melralor.unab.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melralor.unab.R;
import com.melralor.unab.home.HomeActivity;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.publicinfo.PublicInfoActivity;
import com.melralor.unab.publicinfo.WelcomeActivity;

public class SplashScreen extends Activity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash_screen);

        // getBooleanExtra defaults to false, so only an explicit true triggers the sync.
        if (getIntent().hasExtra(Constants.UPDATE_NOTIFICATION_FROM_PUSH)&&getIntent().getBooleanExtra(Constants.UPDATE_NOTIFICATION_FROM_PUSH,false)){
            NotificationCore.syncNotifications();
        }

        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        final boolean hasLoggedIn = prefs.getBoolean("login", false);
        // firstTime defaults to true and is not changed here, so an install with no stored key
        // goes to WelcomeActivity.
        final boolean firstTime = prefs.getBoolean("firstTime", true);


        Thread splashThread = new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // Splash screen pause time
                    while(waited < 1000){
                        // Ten sleeps of 100 ms make the 1000 ms pause, and an interrupt skips
                        // routing and goes straight to finish.
                        sleep(100);
                        waited = waited + 100;
                    }
                    //if has loggedIn before send to home, else send to welcome or public info
                    if (hasLoggedIn){
                        Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
                        if (getIntent().hasExtra("categoryId")) {
                            String categoryId = getIntent().getStringExtra("categoryId");
                            String notificationId = getIntent().getStringExtra("notificationId");

                            // Any other categoryId still opens HomeActivity, but with no extras
                            // and no flags set.
                            if (categoryId.equalsIgnoreCase("nud")) {
                                String nudgeId = getIntent().getStringExtra("nudgeId");
                                String nudgeTitle = getIntent().getStringExtra("nudgeTitle");
                                intent.putExtra("categoryId", categoryId);
                                intent.putExtra("notificationId", notificationId);
                                intent.putExtra("nudgeId", nudgeId);
                                intent.putExtra("nudgeTitle", nudgeTitle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }

                        startActivity(intent);
                        finish();

                    }else{

                        if (firstTime) {
                            Intent mainIntent = new Intent(SplashScreen.this, WelcomeActivity.class);
                            startActivity(mainIntent);
                        } else {
                            Intent mainIntent = new Intent(SplashScreen.this, PublicInfoActivity.class);
                            startActivity(mainIntent);
                        }
                    }
                }catch(InterruptedException e){
                    e.printStackTrace();
                }finally{
                    // Runs in every branch, including an interrupt, so the splash never stays in
                    // the back stack.
                    finish();
                }
            }
        };
        splashThread.start();
    }
}
