/*
 * Screen for choosing where a ROM comes from. onCreate normalizes a saved flash status held in
 * ConfigCache. Each onResume registers a broadcast receiver if none is registered, then calls
 * onAction, which picks a SemiView from that status and runs its work() inside rootLayout. The
 * activity passes itself as the ActionCallback to each SemiView it creates and to its receiver. A
 * file picked under request code 100 is saved as the local package, and the downloading screen is
 * opened.
 */
package com.baidu.rom.flash.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.ui.view.PhoneRootFailedView;
import com.baidu.rom.flash.ui.view.RomSelectionWithContinueSemiView;
import com.baidu.rom.flash.ui.view.RootFailedView;
import com.baidu.rom.flash.ui.view.SemiView;
import com.baidu.rom.flash.ui.view.SemiViewFactory;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.ConfigCache;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

public class ROMSelectionActivity extends Activity implements ActionCallback {

    SemiView semiView;
    final static String TAG = ROMSelectionActivity.class.getSimpleName();

    private ConfigCache flashStatus;
    private Context context;

    private TextView titleText;

    private LinearLayout rootLayout;

    private int refreshInterval = 2000;

    /**
     * Null while no receiver is registered. onResume creates and registers one only when this is
     * null, and onDestroy unregisters it and sets it back to null, so each instance registers at
     * most once.
     */
    private ROMSelectionReceiver receiver = null;

    private void initActionBar() {

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The inflated root is kept so SemiViews can be built into it later.
        rootLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_bdrom_selection, null);
        setContentView(rootLayout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

        ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(new SelectionCloseListener(this));
        title.setText(R.string.flash_baidurom);
        rightButton.setVisibility(View.GONE);

    }

    /**
     * The cached status is replaced by the backup status when that status differs from 1001. Any
     * status below 1113 becomes 1001. Higher statuses are remapped, stored as the backup status,
     * and the cache is set to 1006.
     */
    private void correctStatus() {

        int currentStatus;
        currentStatus = flashStatus.getValue();
        int nBackupStatus = AppPreferences.getBackupStatus(context);

        // A pending backup status takes precedence over the cached value and is then reset to
        // 1001. For example, a backup of 1120 is consumed here and handled by the remap below.
        if (nBackupStatus != 1001) {
            LogUtil.logVerbose(TAG, "correctStatus() backupstatus is not AS_INIT");
            currentStatus = AppPreferences.getBackupStatus(context);
            AppPreferences.setBackupStatus(context, 1001);
        }

        // Both branches below 1113 give the same result, 1001; for example, a cached 1005 becomes
        // 1001 and the backup stays 1001.
        if (currentStatus < 1004) {
            currentStatus = 1001;
            flashStatus.setValue(currentStatus);

        } else if (currentStatus < 1113) {
            currentStatus = 1001;
            flashStatus.setValue(currentStatus);
        } else {
            // 1128 and 1130 become 1144, 1120 and 1122 become 1132, 1126 stays 1138 and 1138 stays
            // itself; any other value is kept as is.
            switch (currentStatus) {
            case 1128:
            case 1130:
                currentStatus = 1144;
                break;

            case 1120:
            case 1122:
                currentStatus = 1132;
                break;

            case 1126:
            case 1138:
                currentStatus = 1138;
                break;

            default:
                break;
            }

            LogUtil.logVerbose(TAG, "correctStatus() status in downloading activity");
            // The remapped value is kept as the backup status while the cache moves to 1006, so a
            // backup of 1120 ends up as backup 1132 with cache 1006.
            AppPreferences.setBackupStatus(context, currentStatus);
            currentStatus = 1006;
            flashStatus.setValue(currentStatus);
        }

    }

    private void initTitle() {
        titleText = (TextView) findViewById(R.id.rom_selection_inner_titlebar);
        // The device model read from build properties is shown as the inner title.
        titleText.setText(Util.readBuildProperty("ro.product.model"));
    }

    @Override
    public void onAction() {

        LogUtil.logVerbose(TAG, "in rom selection updateUI()");
        int statusvalue = flashStatus.getValue();
        LogUtil.logVerbose(TAG, "in rom selection statusvalue: " + statusvalue);

        AppPreferences.setShowingNotification(context, false);

        // From 1113 upward, the continue-style view is built directly instead of through the
        // factory.
        if (flashStatus.getValue() >= 1113) {
            semiView = new RomSelectionWithContinueSemiView(this, this.rootLayout, this);
            LogUtil.logVerbose(TAG, "create semiview directly");
        } else {
            semiView = SemiViewFactory.create(statusvalue, this, this.rootLayout, this);
            LogUtil.logVerbose(TAG, " use factory create semiview");
        }

        if (semiView != null) {
            semiView.work();
            LogUtil.logVerbose(TAG, " work ok");
        } else {
            LogUtil.logVerbose(TAG, " mSemiView is null");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with RESULT_OK and a non-null path extra is handled; anything else is
        // ignored.
        if (requestCode == 100) {
            if (resultCode == ROMSelectionActivity.RESULT_OK) {
                if (data != null) {
                    if (!(data.getStringExtra("com.baidu.rom.flash.file.path") == null)) {
                        AppPreferences.setLocalPackageFilePath(context,
                                data.getStringExtra("com.baidu.rom.flash.file.path"));
                        // The activity status is set to 1113 before the downloading screen is
                        // started.
                        AppPreferences.setActivityStatus(context, 1113);
                        startActivity(new Intent(context, ROMDownloadingActivity.class));
                        AppPreferences.setPackageFromLocal(context, true);
                        // The chosen path is sent as the event label.
                        StatService.onEvent(context, "Local package chosen",
                                data.getStringExtra("com.baidu.rom.flash.file.path"));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        ApplicationManager.getInstance().register(this);
        // Must be set before ConfigCache and correctStatus use it.
        context = this;
        flashStatus = ConfigCache.getInstance(context);
        initTitle();
        correctStatus();
        // The continue-download flag is cleared every time this screen is created.
        AppPreferences.setContinueDownload(context, false);
        LogUtil.logVerbose(TAG, "in rom selection oncreate");
    }

    @Override
    public void onDestroy() {
        LogUtil.logVerbose(TAG, "in onDestroy()");
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        ApplicationManager.getInstance().unregister(this);
        // Both static helpers receive this activity so that dialogs tied to it are released before
        // super.onDestroy.
        PhoneRootFailedView.releaseDialogs(this);
        RootFailedView.releaseDialogs(this);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (receiver == null) {

            receiver = new ROMSelectionReceiver(this);

            IntentFilter intentFilter = new IntentFilter();
            // These eight actions are the broadcasts this screen listens for while it is alive.
            intentFilter.addAction("com.baidu.rom.flash.download.complete");
            intentFilter.addAction("com.baidu.rom.flash.batterywarning.close");
            intentFilter.addAction("com.baidu.rom.flash.download.progress");
            intentFilter.addAction("com.baidu.rom.flash.digest.verify.progress");
            intentFilter.addAction("com.baidu.rom.flash.digest.verify.complete");
            intentFilter.addAction("com.baidu.rom.flash.change.banner");
            intentFilter.addAction("com.baidu.rom.flash.judge.app.root.result");
            intentFilter.addAction("com.baidu.rom.flash.download.config.result");
            registerReceiver(receiver, intentFilter);
            LogUtil.logVerbose(TAG, "in rom selection onresume register receiver");
        }

        // Called after the receiver is in place, so the content is rebuilt on every return to this
        // screen.
        onAction();
        StatService.onResume(this);
        LogUtil.logVerbose(TAG, "in Selection resume");
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
