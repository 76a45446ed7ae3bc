/*
 * OK button of the delete-confirmation dialog: it dismisses the dialog first, then has
 * DeleteRomActivity start deleting its selected packages.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class DeleteConfirmOkListener implements View.OnClickListener {

    final DeleteConfirmClickListener parent;
    final MessageDialog dialog;

    DeleteConfirmOkListener(final DeleteConfirmClickListener parent,
            MessageDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        parent.activity.startDeletion();
    }
}
