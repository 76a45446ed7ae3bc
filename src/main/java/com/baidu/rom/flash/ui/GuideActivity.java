/*
 * Shows a guide page bundled with the app in a WebView under a custom title bar whose back area
 * closes the screen. The activity registers with ApplicationManager in onCreate and unregisters in
 * onDestroy, and reports pause and resume to StatService.
 */
package com.baidu.rom.flash.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;

/**
 * 引导界面的Activity
 * 
 */
public class GuideActivity extends Activity {
    private static final String TAG = GuideActivity.class.getSimpleName();
    private WebView webView;

    private void setupActionBar() {
        // requestWindowFeature must come before setContentView, and setFeatureInt after it;
        // otherwise the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.guide);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

        ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(new GuideCloseListener(this));
        title.setText(R.string.guide);
        // Only the back control appears in this title bar.
        rightButton.setVisibility(View.GONE);
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.guide_webview);
        webView.setWebViewClient(new GuideWebViewClient(this));
        webView.loadUrl("file:///android_asset/guide.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        setupActionBar();
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with StatService.onResume for per-screen statistics.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);

    }

}
