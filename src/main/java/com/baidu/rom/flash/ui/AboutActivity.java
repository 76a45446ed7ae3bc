/*
 * Shows the about screen: a custom title bar with a back area, the app version, and a button that
 * opens the user agreement. The activity registers with ApplicationManager while alive so exitApp
 * can finish it, and it reports pause and resume to StatService.
 */
package com.baidu.rom.flash.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.Util;

public class AboutActivity extends Activity {

    private final static String TAG = AboutActivity.class.getSimpleName();

    private TextView versionView;
    private Button agreementButton;
    
    private void initActionBar() {
        // The custom title feature must be requested before the first setContentView, which is why
        // it comes before the layout call below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        ImageView backIcon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView menuBtn = (ImageView) findViewById(R.id.ab_right_btn);

        backIcon.setVisibility(View.VISIBLE);
        View backArea = findViewById(R.id.ab_back_area);

        backArea.setOnClickListener(new AboutCloseListener(this));

        title.setText(R.string.about);
        menuBtn.setVisibility(View.GONE);
    }
    
    private void initViews() {
        versionView = (TextView) findViewById(R.id.version);
        // Builds the label by appending the version name from Util to the version_name string
        // resource.
        String versionName = getString(R.string.version_name) + Util.getAppVersionName(this);
        versionView.setText(versionName);
        agreementButton = (Button) findViewById(R.id.user_agreement_btn);
        agreementButton.setOnClickListener(new LicenseClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().register(this);
        // Sets the enter and exit animations for the transition into this screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        initActionBar();
        setContentView(R.layout.about);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
