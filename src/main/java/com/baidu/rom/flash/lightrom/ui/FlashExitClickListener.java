/*
 * Exit handler for the flash activity: closes its dialog, then pauses the download, clears the
 * notification and finishes the activity, in that order.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class FlashExitClickListener implements View.OnClickListener {

    final LightRomFlashActivity activity;
    final MessageDialog dialog;

    FlashExitClickListener(LightRomFlashActivity flashActivity, MessageDialog flashDialog) {
        activity = flashActivity;
        dialog = flashDialog;
    }

    public void onClick(View view) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Runs even when the dialog was null or already hidden.
        LightRomFlashActivity.pauseDownload(activity, true);
        activity.clearNotification();
        activity.finish();
    }

}
