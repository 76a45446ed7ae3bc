/*
 * Handles the confirm button of the flash dialog: after the dialog closes, the install starts only
 * if the activity's flash conditions pass.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.widget.MessageDialog;

class FlashConfirmListener implements View.OnClickListener {
    final ROMDownloadingActivity activity;
    final MessageDialog dialog;

    FlashConfirmListener(ROMDownloadingActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // If the check fails nothing more happens, so no event is sent. On success the restart
        // view is shown before the install begins.
        if (activity.checkFlashConditions()) {
            activity.showRestarting();
            activity.startInstall();
            StatService.onEvent(activity.mContext, "Flash dlg confirmed", "");
        }
    }
}
