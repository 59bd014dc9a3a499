package com.melralor.unab;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melralor.unab.app.SplashScreen;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs the app under Robolectric from its launcher, SplashScreen, with
 * the backend stand-in, follows the screens it opens and prints what each shows, with a PNG of it
 * under target/start/. With -Dstart.user and -Dstart.password it goes on through the welcome
 * wizard and signs in on the public screen's login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Rule
    public StandIn standIn = new StandIn();

    private int step;

    @Test
    public void start() throws Exception {
        AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        Activity screen = AppDriver.follow();
        report(screen);

        String user = System.getProperty("start.user");
        if (user == null) {
            return;
        }
        screen.findViewById(R.id.welcome1_next).performClick();
        screen.findViewById(R.id.welcome2_next).performClick();
        screen = AppDriver.follow();
        report(screen);

        screen.findViewById(R.id.minidash_login_img).performClick();
        ((EditText) screen.findViewById(R.id.username_edit_text)).setText(user);
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText(System.getProperty("start.password", ""));
        ((CheckBox) screen.findViewById(R.id.privacytoggle)).setChecked(true);
        report(screen);
        screen.findViewById(R.id.login_btn).performClick();
        screen = AppDriver.follow();
        StandIn.waitFor(() -> true);
        report(screen);
    }

    private void report(Activity screen) throws Exception {
        File png = AppDriver.screenshot(screen, new File("target/start/" + (++step) + "-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
        System.out.println(AppDriver.visibleTexts(screen));
    }
}
