/*
 * Click handler that only dismisses the MessageDialog it was given; the ROMDownloadingActivity
 * reference is stored but never read, so no download or flash state changes.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class RootDialogDismissListener implements View.OnClickListener {

    final ROMDownloadingActivity activity;
    final MessageDialog dialog;

    RootDialogDismissListener(final ROMDownloadingActivity activity,
            MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
