/*
 * Handles the cancel button of the flash confirmation dialog: it closes the dialog and records a
 * "Flash dlg cancelled" analytics event, starting no install.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.widget.MessageDialog;

class FlashCancelListener implements View.OnClickListener {
    final ROMDownloadingActivity activity;
    final MessageDialog dialog;

    FlashCancelListener(ROMDownloadingActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        StatService.onEvent(activity.mContext, "Flash dlg cancelled", "");
    }
}
