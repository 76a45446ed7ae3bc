/*
 * Falls back to the bundled help.html asset whenever the help WebView reports a load error,
 * whatever the error code or failing URL.
 */
package com.baidu.rom.flash.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {

    final HelpActivity activity;

    HelpWebViewClient(final HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode,
            String description, String failingUrl) {
        webView.loadUrl("file:///android_asset/help.html");
    }

}
