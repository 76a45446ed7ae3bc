package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.MessageDialog;

class CancelFlashConfirmListener implements View.OnClickListener {

    final ROMDownloadingActivity activity;
    final MessageDialog dialog;

    CancelFlashConfirmListener(final ROMDownloadingActivity activity,
            MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Stops the verification that the stored status shows is running: the signature check at
        // 1114, or the digest service at 1122 and 1126. Other statuses only exit.
        switch (AppPreferences.getActivityStatus(activity.mContext)) {
            case 1114: {
                activity.cancelSignatureVerify();
                break;
            }
            case 1122:
            case 1126: {
                activity.stopDigestVerify();
                break;
            }
            default:
                break;
        }
        activity.mContinueDownload = false;
        StatService.onEvent(activity.mContext, "Flash cancelled", "");
        activity.removeAndFinish();
    }
}
