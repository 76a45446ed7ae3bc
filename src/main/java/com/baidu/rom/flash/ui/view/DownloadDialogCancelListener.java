/*
 * Quit button of the download progress dialog: it closes the dialog, then cancels the running
 * download through Util.cancelDownload with the owning view's context.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.DownloadProgressDialog;

class DownloadDialogCancelListener implements View.OnClickListener {
    final RootFailedView owner;

    DownloadDialogCancelListener(RootFailedView view, DownloadProgressDialog dlg)
    {
        owner = view;
        dialog = dlg;
    }

    final DownloadProgressDialog dialog;

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        Util.cancelDownload(owner.context, true);
    }
}
