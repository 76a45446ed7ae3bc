/*
 * Closes the download progress dialog and then cancels the running download through
 * Util.cancelDownload, passing the activity's stored context.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.DownloadProgressDialog;

class DownloadingDismissListener implements View.OnClickListener {
    final ROMDownloadingActivity activity;
    final DownloadProgressDialog dialog;

    DownloadingDismissListener(ROMDownloadingActivity activity,
            DownloadProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Util.cancelDownload(activity.mContext, true);
    }
}
