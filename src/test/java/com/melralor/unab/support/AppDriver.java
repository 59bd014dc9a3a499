package com.melralor.unab.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.publicinfo.PublicInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app's screens under Robolectric the way the system would: shows an activity from its
 * intent, follows the activities it starts, and reads what a screen shows.
 */
public final class AppDriver {

    /**
     * The screens shown in this test and not yet left (StandIn forgets them between tests).
     */
    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * Creates, starts and resumes the activity the intent names.
     */
    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shown.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Leaves the app, as a person going to the home screen: every screen shown pauses and stops,
     * and the main looper runs past ProcessLifecycleOwner's delay (700 ms) before it tells the
     * app that it went to the background.
     */
    public static void leave() {
        for (ActivityController<? extends Activity> controller : shown) {
            controller.pause().stop();
        }
        shown.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void forgetShown() {
        shown.clear();
    }

    /**
     * The next activity the app starts (waiting for the backend, 10 s at most), not yet shown.
     */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        StandIn.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Shows the next activity the app starts.
     */
    public static Activity follow() throws InterruptedException {
        return show(nextStarted());
    }

    /**
     * Signs in through the public screen's login, as a person would, and returns the intent of
     * the home screen the login opens (its prefs are then stored).
     */
    public static Intent signIn(String username, String password) throws InterruptedException {
        Activity publicInfo = show(new Intent(RuntimeEnvironment.getApplication(), PublicInfoActivity.class));
        publicInfo.findViewById(R.id.minidash_login_img).performClick();
        ((EditText) publicInfo.findViewById(R.id.username_edit_text)).setText(username);
        ((EditText) publicInfo.findViewById(R.id.password_edit_text)).setText(password);
        ((CheckBox) publicInfo.findViewById(R.id.privacytoggle)).setChecked(true);
        publicInfo.findViewById(R.id.login_btn).performClick();
        return nextStarted();
    }

    /**
     * The texts a person sees on the screen, one a line.
     */
    public static String visibleTexts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the screen into a PNG file.
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
