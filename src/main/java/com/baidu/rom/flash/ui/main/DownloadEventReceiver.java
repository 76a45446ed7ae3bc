/*
 * Broadcast receiver that routes download and digest-check events for MainFlashActivity. While no
 * update dialog is showing, every intent is passed to the current tab page. While one is showing,
 * it drives the update dialogs itself. A download finish shows the install dialog or an error
 * dialog. Progress updates the download dialog. A failed digest check deletes the downloaded APK
 * and starts the download again.
 */
package com.baidu.rom.flash.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.AppVersion;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.Util;

class DownloadEventReceiver extends BroadcastReceiver
{
    final MainFlashActivity activity;

    public DownloadEventReceiver(MainFlashActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Must be called before unregister; unregistering a receiver that was never registered makes
     * Android throw IllegalArgumentException.
     */
    public void register()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_no_root");
        filter.addAction("com.baidu.rom.flash.download.complete");
        filter.addAction("com.baidu.rom.flash.download.progress");
        filter.addAction("com.baidu.rom.flash.digest.verify.complete");
        filter.addAction("com.baidu.rom.flash.digest.verify.progress");
        activity.registerReceiver(this, filter);
    }

    public void unregister()
    {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (context == null || intent == null)
        {
            return;
        }

        String what = intent.getAction();
        if (TextUtils.isEmpty(what))
        {
            return;
        }

        // The no_root action is only forwarded here; it has no branch while the update dialog is
        // showing.
        if (!activity.updateDialogShowing)
        {
            if (activity.currentPage != null)
            {
                activity.currentPage.handleIntent(intent);
            }
        }
        else
        {
            if (what.equals("com.baidu.rom.flash.download.complete"))
            {
                // A missing result extra defaults to 1, which counts as failure; only 0 means the
                // download succeeded.
                int result = intent.getIntExtra("com.baidu.rom.flash.intent.result", 1);
                if (result == 0)
                {
                    activity.showInstallDialog();
                }
                else
                {
                    if (activity.downloadDialog != null && activity.downloadDialog.isShowing())
                    {
                        activity.downloadDialog.dismiss();
                    }

                    // The error dialog is created on first failure and reused afterwards.
                    if (activity.errorDialog == null)
                    {
                        activity.errorDialog = activity.createErrorDialog();
                    }

                    // A missing error code defaults to 4; when Util maps a code to -1, the generic
                    // network_unstable text is shown.
                    int errorCode = intent.getIntExtra("com.baidu.rom.flash.intent.result.extra", 4);
                    int msgId = Util.getErrorStringRes(errorCode);
                    if (msgId == -1)
                    {
                        msgId = R.string.network_unstable;
                    }

                    activity.errorDialog.setMessage(activity.appContext.getString(msgId));
                    activity.errorDialog.show();
                }
            }
            else if (what.equals("com.baidu.rom.flash.download.progress"))
            {
                int percent = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
                long currentSize = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0);
                if (activity.downloadDialog != null)
                {
                    // The text reads current size over total size, for example a 1.2 MB current
                    // size against a 5 MB app size.
                    activity.downloadDialog.updateProgress(percent, Util.formatSize(currentSize) + "/" + Util.formatSizeString(AppVersion.getAppSize(activity.appContext)));
                }
            }
            else if ("com.baidu.rom.flash.digest.verify.complete".equals(what))
            {
                // Here the default is 0 and only 1 means the digest matched, the reverse of the
                // download result codes.
                int result = intent.getIntExtra("com.baidu.rom.flash.intent.result", 0);
                if (result == 1)
                {
                    activity.showInstallDialog();
                }
                else
                {
                    if (activity.downloadDialog != null)
                    {
                        activity.downloadDialog.dismiss();
                    }

                    // The APK path is the current workspace with the APK file name appended; it is
                    // deleted so the download starts again from nothing.
                    String appPath = AppPreferences.getCurrentWorkspace(activity.appContext) + "BaiduFlash.apk";
                    Util.deleteFile(appPath);
                    if (activity.checkSdCardMounted() && activity.checkNetworkConnected())
                    {
                        activity.downloadApk();
                    }
                }
            }
            else if ("com.baidu.rom.flash.digest.verify.progress".equals(what))
            {
                int percent = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
                if (activity.downloadDialog != null)
                {
                    activity.downloadDialog.setProgress(percent);
                }
            }
        }
    }
}
