/*
 * Cancel button of the delete-confirmation dialog: it only dismisses the dialog, so nothing is
 * deleted, and the parent reference is kept but never read.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class DeleteConfirmCancelListener implements View.OnClickListener {

    final DeleteConfirmClickListener parent;
    final MessageDialog dialog;

    DeleteConfirmCancelListener(final DeleteConfirmClickListener parent,
            MessageDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
