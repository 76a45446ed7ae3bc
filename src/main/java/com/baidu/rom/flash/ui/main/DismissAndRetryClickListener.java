/*
 * Click handler for the download error dialog that closes it and downloads the APK again, but only
 * when the SD card is mounted and the network is connected.
 */
package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.widget.DownloadErrorDialog;

/**
 * click listener for dismissing dialog and retrying
 */
class DismissAndRetryClickListener implements android.view.View.OnClickListener
{
    final MainFlashActivity activity;
    final DownloadErrorDialog dialog;

    DismissAndRetryClickListener(MainFlashActivity activity, DownloadErrorDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        // The && short-circuits, so the network is not checked when the SD card check fails.
        if (activity.checkSdCardMounted() && activity.checkNetworkConnected())
        {
            activity.downloadApk();
        }
    }
}
