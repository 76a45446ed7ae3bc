/*
 * Click handler that closes a message dialog and starts the APK download, but only when the SD
 * card is mounted and the network is connected.
 */
package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

/**
 * click listener for dismissing dialog and proceeding
 */
class DismissAndProceedClickListener implements android.view.View.OnClickListener
{
    final MainFlashActivity activity;
    final MessageDialog dialog;

    DismissAndProceedClickListener(MainFlashActivity activity, MessageDialog dialog)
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
