/*
 * Hosts the pre-flash selection pages inside one inflated root layout, under a custom title bar
 * showing the device model. onCreate resets the stored init status to 0, so every new instance
 * starts at the first page. Each onResume registers the download receiver and calls onAction,
 * which rebuilds the page for the stored status; onPause unregisters the receiver.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.a.UsageReporter;
import com.baidu.rom.flash.lightrom.b.EventLogger;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.RootDownloadHelper;
import com.baidu.rom.flash.utils.Util;

/**
 * Shows one page chosen by the stored init status: 0 start, 10 root check, 11 no su, 12 root not
 * granted, 20 rooted. Pages call back through ActionCallback.onAction to move on.
 */
public class LightRomSelectActivity extends Activity implements ActionCallback {

    private LinearLayout rootLayout;
    private TextView titleText;
    private Context context;
    private int initStatus;
    private DownloadReceiver downloadReceiver = null;
    /**
     * Unlike the flash activity's flag, this one is true only between onResume and onPause.
     */
    public static boolean alive = false;
    /**
     * Kept across onAction calls. An init status with no matching case reshows the previous page,
     * or nothing if no page has been built yet.
     */
    SemiView currentPage;

    /**
     * The root layout is inflated by hand and kept, so each page can be built into it.
     */
    private void initLayout() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        rootLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.activity_lightrom_selection, null);
        setContentView(rootLayout);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

        ImageView backIcon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView titleView = (TextView) findViewById(R.id.ab_title);
        ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backIcon.setVisibility(View.VISIBLE);
        View backView = findViewById(R.id.ab_back_area);
        backView.setOnClickListener(new CloseClickListener(this));

        titleView.setText(R.string.flash_lightrom);
        rightButton.setVisibility(View.GONE);

    }

    private void initState() {
        context = this;
        initStatus = LightRomPrefs.getInitStatus(context);
        downloadReceiver = new DownloadReceiver(this);
        UsageReporter.reportWithStatus(context, 5);
    }

    /**
     * Overwrites the value initState just read, so a status stored by an earlier run never decides
     * the first page.
     */
    private void resetInitStatus() {
        initStatus = 0;
        LightRomPrefs.setInitStatus(context, initStatus);
    }

    /**
     * The title shows the ro.product.model build property.
     */
    private void initTitle() {
        titleText = (TextView) findViewById(R.id.rom_selection_inner_titlebar);
        titleText.setText(Util.readBuildProperty("ro.product.model"));
    }

    /**
     * Builds a new page object on every call, even when the status is unchanged, so each resume
     * redraws the page.
     */
    @Override
    public void onAction() {
        initStatus = LightRomPrefs.getInitStatus(context);
        EventLogger.log("LightRomSelectActivityupdateUI", "mInitStatus = " + initStatus);
        // pick the page for the current init status
        switch (initStatus) {
            case 0:
                currentPage = new RootSkipView(this, rootLayout, this);
                break;
            case 10:
                currentPage = new DownloadingView(this, rootLayout, this);
                break;
            case 11:
                currentPage = new PhoneNotRootView(this, rootLayout, this);
                break;
            case 12:
                currentPage = new AppNotRootView(this, rootLayout, this);
                break;
            case 20:
                currentPage = new DownloadLightRomView(this, rootLayout, this);
                break;
            default:
                break;
        }
        if (currentPage != null)
            currentPage.show();
    }

    /**
     * initState runs before resetInitStatus because the reset writes through the context that
     * initState assigns.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        initLayout();
        initState();
        resetInitStatus();
        initTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
        RootDownloadHelper.releaseDialogs(this);
    }

    /**
     * Unregisters the receiver registered in onResume, keeping the two calls paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        downloadReceiver.unregister();
        alive = false;

        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        alive = true;
        super.onResume();
        downloadReceiver.register();
        onAction();

        StatService.onResume(this);
    }
}
