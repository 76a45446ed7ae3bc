/*
 * Shows the screen for when root permission could not be obtained. The message it shows depends on
 * the stored init status, and it offers a retry button and a help button. show() inflates the
 * layout into the shared container, creates the download helper and then binds the views, so
 * bindViews and onBroadcast rely on show() having run. Download broadcasts relayed by the activity
 * update the helper. On completion it offers installation or shows an error toast. hide() resets
 * the init status and hands control back through the callback.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.RootDownloadHelper;
import com.baidu.rom.flash.utils.Util;

public class AppNotRootView extends SemiView {
    
    /**
     * Created in show() and null until then. Also used by HelpRootClickListener to launch or
     * download the helper app.
     */
    RootDownloadHelper downloader;
    
    /**
     * Package-visible so HelpRootClickListener can write the outcome of its install attempt here.
     */
    TextView tipText;

    private TextView failedText;

    private Button helpButton;

    private Button retryButton;

    public AppNotRootView(Activity activity, LinearLayout container, ActionCallback callback) {
        super(activity, container, callback);
    }
    
    private void bindViews() {
        failedText = (TextView) activity.findViewById(R.id.app_root_failed);
        int initStatus = LightRomPrefs.getInitStatus(context);
        // DownloadingView stores 12 when su exists but the root check fails, and 11 when su is
        // missing. Any other status keeps the layout's default text.
        if (initStatus == 12) {
            failedText.setText(R.string.app_not_root);
        } else if (initStatus == 11) {
            failedText.setText(R.string.phone_not_root);
        }
        
        tipText = (TextView) activity
                .findViewById(R.id.app_root_failed_tip);
        
        retryButton = (Button) activity.findViewById(R.id.retry_get_root_permission);
        retryButton.setOnClickListener(new RetryRootClickListener(this));
        helpButton = (Button) activity.findViewById(R.id.app_failed_help);
        helpButton.setOnClickListener(new HelpRootClickListener(this));
    }

    @Override
    public void show() {
        super.show();
        // The layout is inflated before bindViews, so the activity lookups find the views that
        // were just added to the container.
        inflateLayout(R.layout.app_not_root_semiview);
        downloader = new RootDownloadHelper(activity);
        bindViews();
    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
        String action = intent.getAction();
        if ("com.baidu.rom.flash.download.progress".equals(action)) {
            int progress = intent.getIntExtra("com.baidu.rom.flash.intent.progress",
                    0);
            long current = intent.getLongExtra(
                    "com.baidu.rom.flash.intent.current.size", 0);
            long total = intent.getLongExtra(
                    "com.baidu.rom.flash.intent.total.size", 0);

            downloader.updateProgress(progress, current, total);
        } else if ("com.baidu.rom.flash.download.complete".equals(action)) {
            downloader.dismissDialog();
            // Defaults to 1, so an intent with no result extra is handled as a failed download.
            int resultCode = intent.getIntExtra(
                    "com.baidu.rom.flash.intent.result",
                    1);
            if (resultCode == 0) {
                AppPreferences.setLightOsAppDownload(context, true);
                downloader.showInstallDialog("LightSystem.apk");
            } else {
                int errorCode = intent.getIntExtra(
                        "com.baidu.rom.flash.intent.result.extra",
                        4);
                int id = Util.getErrorStringRes(errorCode);
                // A value of -1 from Util.getErrorStringRes means no specific message, so the
                // generic network text is used. A missing error extra defaults to code 4.
                if (id == -1) {
                    id = R.string.network_unstable;
                }
                Toast.makeText(activity, id,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
        // The retry button also ends up here through RetryRootClickListener.
        LightRomPrefs.setInitStatus(context, 10);
        callback.onAction();
    }

}
