/*
 * Click handler that dismisses the download progress dialog first and then cancels the download
 * through Util.cancelDownload, passing the application context of the helper's activity and true.
 */
package com.baidu.rom.flash.utils;

import android.view.View;

import com.baidu.rom.flash.widget.DownloadProgressDialog;

class DialogConfirmListener implements View.OnClickListener {

    final RootDownloadHelper host;
    final DownloadProgressDialog dialog;

    DialogConfirmListener(RootDownloadHelper host, DownloadProgressDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Util.cancelDownload(host.activity.getApplicationContext(), true);
    }
}
