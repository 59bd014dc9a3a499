/*
 * Opens a full-screen WebView with JavaScript on, sets the action bar title from an extra and
 * loads the URL extra; subclasses such as MelralorWebView change only the extra keys, through
 * urlExtra and titleExtra.
 */
package com.melralor.unab.utils;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melralor.unab.app.FragmentActivityMelralor;

/**
 * Shows a web page inside the app: extra "URL" (a String or a Uri) and "title".
 */
public class WebviewActivity extends FragmentActivityMelralor {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows open in this WebView instead of in
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        Object url = getIntent().getExtras() == null ? null : getIntent().getExtras().get(urlExtra());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(titleExtra()));
        }
        // Any other type, or no URL extra, leaves the page blank.
        if (url instanceof Uri || url instanceof String) {
            webView.loadUrl(url.toString());
        }
    }

    protected String urlExtra() {
        return "URL";
    }

    protected String titleExtra() {
        return "title";
    }

    @Override
    protected void addToRemove() {
    }

    @Override
    public void removeModel() {
    }
}
