/*
 * Falls back to the bundled guide.html asset whenever the guide WebView reports a load error,
 * whatever the error code or failing URL.
 */
package com.baidu.rom.flash.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GuideWebViewClient extends WebViewClient {

    final GuideActivity activity;

    GuideWebViewClient(final GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode,
            String description, String failingUrl) {
        webView.loadUrl("file:///android_asset/guide.html");
    }

}
