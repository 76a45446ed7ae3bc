/*
 * Shows a help page bundled with the app in a WebView under a custom title bar whose back area
 * closes the screen. Like the other screens, it registers with ApplicationManager on create,
 * unregisters on destroy, and reports pause and resume to StatService.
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

public class HelpActivity extends Activity {
    private static final String TAG = HelpActivity.class.getSimpleName();
    WebView webView;

    private void setupActionBar() {
        // The custom title feature has to be requested before setContentView, and its layout
        // applied after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.help);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

        ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(new HelpCloseListener(this));
        title.setText(R.string.helps);
        // The right-hand title-bar button is not used on this screen.
        rightButton.setVisibility(View.GONE);
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.help_webview);
        webView.setWebViewClient(new HelpWebViewClient(this));
        // The help page is read from the app's asset folder, not from the network.
        webView.loadUrl("file:///android_asset/help.html");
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
        // Reported together with onResume so the stats library sees matching calls.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);

    }

}
