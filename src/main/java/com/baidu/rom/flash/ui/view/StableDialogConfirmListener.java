/*
 * Confirms keeping the current version: it clears continuable, starts the downloading activity
 * with the current flashStatus value rather than 1132, then dismisses the dialog.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.MessageDialog;

class StableDialogConfirmListener implements View.OnClickListener {

    final ContinueClickListener owner;
    final MessageDialog dialog;

    StableDialogConfirmListener(ContinueClickListener owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.owner.continuable = false;
        Util.startDownloadingActivity(owner.owner.activity, owner.owner.flashStatus.getValue());
        dialog.dismiss();
    }
}
