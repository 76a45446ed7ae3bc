/*
 * Shows the user agreement from the app's bundled assets in a web view, under a custom title bar
 * whose back area closes the screen. It registers with ApplicationManager on create and
 * unregisters on destroy, and reports resume and pause to StatService.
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

public class UserAgreementActivity extends Activity {

    private WebView webView;

    /**
     * requestWindowFeature must come before setContentView, and setFeatureInt after it, or Android
     * rejects the request or the custom title is not applied. That is why the layout is set here
     * and not in onCreate.
     */
    private void initActionBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_user_agreement);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        // initialize views
        ImageView backBtn = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);// title
        ImageView rightBtn = (ImageView) findViewById(R.id.ab_right_btn);
        // set up views
        backBtn.setVisibility(View.VISIBLE);
        View backArea = findViewById(R.id.ab_back_area);

        // The whole back area, not just the icon, receives the tap that finishes this screen.
        backArea.setOnClickListener(new UserAgreementCloseListener(this));
        title.setText(R.string.app_agreement);
        rightBtn.setVisibility(View.GONE);// hide right button
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        ApplicationManager.getInstance().register(this);
        // Plays the slide transition as this screen opens.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        webView = (WebView) findViewById(R.id.user_agreement_webview);
        webView.loadUrl("file:///android_asset/user_agreement.html");
    }

    protected void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);

    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
