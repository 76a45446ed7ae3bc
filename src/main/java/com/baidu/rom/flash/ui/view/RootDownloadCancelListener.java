/*
 * Quit handler for the root-app download dialog: it closes the dialog, then cancels the running
 * download through Util using the owning view's context.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.DownloadProgressDialog;

class RootDownloadCancelListener implements View.OnClickListener {
    final PhoneRootFailedView owner;
    final DownloadProgressDialog dialog;

    RootDownloadCancelListener(PhoneRootFailedView view,
            DownloadProgressDialog dialog) {
        owner = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Util.cancelDownload(owner.context, true);
    }
}
