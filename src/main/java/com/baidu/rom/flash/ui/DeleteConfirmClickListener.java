/*
 * Opens a confirmation dialog before packages are deleted in DeleteRomActivity. It fills the
 * message with the number of selected paths and wires OK to DeleteConfirmOkListener and cancel to
 * DeleteConfirmCancelListener.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.widget.MessageDialog;

class DeleteConfirmClickListener implements View.OnClickListener {

    final DeleteRomActivity activity;

    DeleteConfirmClickListener(final DeleteRomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every click.
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(activity.getString(R.string.progress_dialog_title));
        dialog.setMessage(String.format(
                activity.getString(R.string.confirm_to_delete),
                activity.selectedPaths.size()));
        dialog.setOkListener(new DeleteConfirmOkListener(this, dialog));
        dialog.setCancelListener(new DeleteConfirmCancelListener(this, dialog));
        dialog.show();
    }

}
