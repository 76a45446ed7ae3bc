/*
 * Cancel handler for the keep-current confirmation shown for a local package or when no new
 * version exists. It only dismisses the dialog.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class StableDialogCancelListener implements View.OnClickListener {
    final ContinueClickListener owner;
    final MessageDialog dialog;

    StableDialogCancelListener(ContinueClickListener owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
