package com.melralor.unab.utils;

import android.os.Bundle;

/**
 * The web screen opened with extras "melralor.KEY_URL", "melralor.KEY_TITLE" and
 * "melralor.KEY_SCREEN_NAME" (the name sent to analytics).
 */
public class MelralorWebView extends WebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = getIntent().getStringExtra("melralor.KEY_SCREEN_NAME");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String urlExtra() {
        return "melralor.KEY_URL";
    }

    @Override
    protected String titleExtra() {
        return "melralor.KEY_TITLE";
    }
}
