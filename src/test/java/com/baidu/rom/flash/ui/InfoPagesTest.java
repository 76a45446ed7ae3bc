/*
 * Opens the guide, about, user agreement and help screens and checks that each WebView loaded its
 * bundled asset page. The help screen must also fall back to that page after a load error.
 * assertShows compares the last loaded URL and also opens the asset.
 */
package com.baidu.rom.flash.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.rom.flash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private static WebView assertShows(Activity page, int webViewId, String asset)
            throws Exception {
        WebView webView = (WebView) page.findViewById(webViewId);
        assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws if the file is not packaged, which the URL check alone would
        // not catch.
        page.getAssets().open(asset).close();
        return webView;
    }

    /** J19: guide and about from the settings screen, the agreement from about, and help. */
    @Test
    public void pagesLoadTheirAssets() throws Exception {
        SettingActivity settings = SettingActivityTest.openSettings();
        settings.findViewById(R.id.guide_container).performClick();
        assertShows(SettingActivityTest.follow(settings, GuideActivity.class),
                R.id.guide_webview, "guide.html");

        settings.findViewById(R.id.about_container).performClick();
        AboutActivity about = SettingActivityTest.follow(settings, AboutActivity.class);
        assertEquals("Version 1.0",
                ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.user_agreement_btn).performClick();
        assertShows(SettingActivityTest.follow(about, UserAgreementActivity.class),
                R.id.user_agreement_webview, "user_agreement.html");

        // Help is built directly rather than followed from settings.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView webView = assertShows(help, R.id.help_webview, "help.html");
        // A page that fails to load is replaced by the bundled one.
        webView.loadUrl("http://help.example/");
        // A load error for the remote URL is reported to the WebViewClient the screen installed,
        // and the screen must then reload the bundled page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "", "http://help.example/");
        assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());
    }
}
