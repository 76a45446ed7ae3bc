/*
 * Closes a message dialog shown by the downloading screen when one of its buttons is tapped,
 * leaving any download state untouched.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class DownloadDialogCloseListener implements View.OnClickListener {
    final ROMDownloadingActivity activity;
    final MessageDialog dialog;

    DownloadDialogCloseListener(ROMDownloadingActivity activity,
            MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
