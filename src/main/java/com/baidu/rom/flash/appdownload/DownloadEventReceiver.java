/*
 * Broadcast receiver tied to an AppDownloadService that steers the shared static downloadManager.
 * On a connectivity change with a network up, Wi-Fi retries failed tasks. Any other network, when
 * the Wi-Fi-only preference is off, refreshes download stats and asks the user through
 * DialogActivity if downloads are running. The dialog's ok and cancel actions then retry or pause
 * the failed tasks.
 */
package com.baidu.rom.flash.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.DialogActivity;
import com.baidu.rom.flash.utils.Util;

/**
 * Reacts to connectivity changes and to the two dialog results: ok retries failed tasks, cancel
 * pauses them.
 */
final class DownloadEventReceiver extends BroadcastReceiver {
    final AppDownloadService service;

    DownloadEventReceiver(AppDownloadService appDownloadService) {
        this.service = appDownloadService;
    }

    /**
     * The extras carry string resource IDs, not text. The isShowing check keeps a second dialog
     * from stacking on one already open. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
     * started from a Service context, not from an activity.
     */
    private void showWifiDialog() {
        if (!DialogActivity.isShowing) {
            Intent dialogIntent = new Intent(this.service.getApplicationContext(), DialogActivity.class);
            dialogIntent.putExtra("title", R.string.wifi_no_use_title);
            dialogIntent.putExtra("message", R.string.wifi_no_use_message);
            dialogIntent.putExtra("ok", R.string.wifi_no_use_ok);
            dialogIntent.putExtra("cancel", R.string.wifi_no_use_cancel);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.service.startActivity(dialogIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // With no network connected, a connectivity change does nothing.
            if (Util.isNetworkConnected(this.service)) {
                if (Util.isWifiConnected(this.service)) {
                    AppDownloadService.downloadManager.retryFailedTasks();
                } else if (!AppPreferences.isWifiOnlyDownload(context)) {
                    // The stats update runs before runningDownloads is read, and the dialog
                    // appears only while that count is above zero.
                    AppDownloadService.downloadManager.updateDownloadStats();
                    if (AppDownloadService.runningDownloads > 0) {
                        showWifiDialog();
                    }
                }
            }
        } else if (action.equals("com.baidu.easyroot.action.dialog.ok")) {
            AppDownloadService.downloadManager.retryFailedTasks();
        } else if (action.equals("com.baidu.easyroot.action.dialog.cancel")) {
            AppDownloadService.downloadManager.pauseFailedTasks();
        }
    }
}
