/*
 * Cancel handler for the keep-current confirmation on the new-version path. It only dismisses,
 * leaving continuable set and starting no download.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class ReleaseDialogCancelListener implements View.OnClickListener {
    final ContinueClickListener owner;
    final MessageDialog dialog;

    ReleaseDialogCancelListener(ContinueClickListener owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
