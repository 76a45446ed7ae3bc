/*
 * Handles the confirm button of the cancel-download dialog: it dismisses the dialog, has
 * ROMDownloadingActivity cancel the download and finish, clears mContinueDownload, and logs a
 * statistics event chosen by whether the status is 1134 or 1140.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.widget.MessageDialog;

class CancelDownloadListener implements View.OnClickListener {

    final ROMDownloadingActivity activity;
    final MessageDialog dialog;

    CancelDownloadListener(final ROMDownloadingActivity activity,
            MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.sendCancelDownloadIntent(false, false);
        activity.removeAndFinish();
        activity.mContinueDownload = false;
        // Any other status logs no event.
        if (activity.mStatus == 1134) {
            StatService.onEvent(activity.mContext, "DL pkg cancelled", "");
        } else if (activity.mStatus == 1140) {
            StatService.onEvent(activity.mContext, "DL rec cancelled", "");
        }
    }

}
