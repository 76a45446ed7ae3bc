package com.baidu.rom.flash.lightrom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.rom.flash.lightrom.b.LightRomPrefs;

/**
 * Turns service broadcasts into calls on the activity. It is registered in onCreate and removed in
 * onDestroy.
 */
public class UIUpdateReceiver extends BroadcastReceiver {
    final LightRomFlashActivity activity;

    public UIUpdateReceiver(final LightRomFlashActivity activity) {
        this.activity = activity;
    }

    public void registerReceivers() {
        final IntentFilter intentFilter = new IntentFilter("action_update_ui");
        intentFilter.addAction("action_error");
        intentFilter.addAction("action_download_update");
        this.activity.registerReceiver(this, intentFilter);
        // Adds a second filter to the same receiver. One unregisterReceiver call removes both.
        this.activity.registerReceiver(this, new IntentFilter("action_package_changed"));
    }

    public void unregisterReceivers() {
        this.activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("action_update_ui".equals(action)) {
            this.activity.updateUI();
        } else if ("action_error".equals(action)) {
            // A missing extra gives -1, which matches no case. Codes 0 and 1 both show the sdcard
            // error.
            switch (intent.getIntExtra("action_error", -1)) {
                case 0:
                case 1:
                    this.activity.showSdcardError();
                    break;
                case 3:
                    // download failed: the screen shows why, then the downloads are paused
                    LightRomPrefs.setAutoStatus(this.activity.appContext, 23);
                    this.activity.updateUI();
                    LightRomFlashActivity.pauseDownload(this.activity, true);
                    break;
                case 5:
                    this.activity.showAppNotRootError();
                    break;
                case 6:
                    this.activity.showPhoneNotRootError();
                    break;
                case 7:
                    this.activity.showRebootFailed();
                    break;
                default:
                    break;
            }
        } else if ("action_download_update".equals(action)) {
            final long completed = intent.getLongExtra("extra_completed", 0L);
            final long total = intent.getLongExtra("extra_total", 0L);
            // Only updates with some progress and completed strictly below total are forwarded.
            // Zero-progress and completed updates are dropped.
            if (completed > 0L && total > completed) {
                this.activity.updateDownloadProgress(completed, total);
            }
        } else if ("action_package_changed".equals(action)) {
        }
    }
}
