/*
 * Hosts the welcome wizard over a muted, looping background video. onCreate shows the optional
 * daily-login notice, registers this instance in a static field and adds WelcomePage1Fragment to
 * welcome_container. onResume plays the video from the saved position, and onPause saves that
 * position and stops playback. finishActivity lets other code, such as LoginTask after a login,
 * close the registered instance.
 */
package com.melralor.unab.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentActivityMelralor;

public class WelcomeActivity extends FragmentActivityMelralor {
    /**
     * Playback position in milliseconds, saved in onPause and sought to once the video is prepared
     * again.
     */
    private int position = 0;
    /**
     * Latest created instance, used by finishActivity and cleared in onDestroy.
     */
    private static Context context;
    private VideoView mVideo;

    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean showAlertDaily = sharedPreferences.getBoolean("showAlertDaily", false);

        if (showAlertDaily) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setPositiveButton(getString(R.string.ok), null);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.daily_login_message));
            dialog.show();
            editor.putBoolean("showAlertDaily", false);
            editor.commit();
        }

        WelcomeActivity.context = this;
        getSupportActionBar().hide();
        mVideo = (VideoView)findViewById(R.id.welcome_video);

        // On recreation the fragment manager restores the current wizard page, so the first page
        // is added only on a fresh start.
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        WelcomePage1Fragment welcomeFragment = new WelcomePage1Fragment();

        ft.replace(R.id.welcome_container, welcomeFragment);
        ft.commit();
        fm.executePendingTransactions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Builds an android.resource URI for the raw video bundled with the app.
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mov_welcome_wizard);

            mVideo.setVideoURI(video);
            mVideo.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            // A player already reporting playback is stopped and released, and mp
                            // then points at a new MediaPlayer for the calls below. Any exception
                            // from these calls is only printed.
                            if (mp.isPlaying()) {
                                mp.stop();
                                mp.release();
                                mp = new MediaPlayer();
                            }

                            mp.setVolume(0, 0);
                            mp.setLooping(true);
                            mp.start();
                            // Seeks to the position saved in onPause, so returning to the screen
                            // resumes where it stopped.
                            mVideo.seekTo(position);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                    }
                });

            mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Any playback error hides the video, and returning true marks the error as
                    // handled.
                    mVideo.setVisibility(View.GONE);

                    return true;
                }
            });

        } else {
            mVideo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before stopPlayback, after which the view no longer reports it.
        position = mVideo.getCurrentPosition();
        mVideo.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only when no newer instance has replaced it.
        if (WelcomeActivity.context == this) {
            WelcomeActivity.context = null;
        }
        super.onDestroy();
    }

    public static void finishActivity() {
        // Does nothing when no instance is registered.
        if (WelcomeActivity.context != null) {
            ((WelcomeActivity)WelcomeActivity.context).finish();
        }
    }
}
