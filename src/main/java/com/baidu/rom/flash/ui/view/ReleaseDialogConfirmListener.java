/*
 * Dismisses, clears continuable so the owner ignores later intents, and starts the download with
 * the fixed code 1132.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.MessageDialog;

/**
 * Confirm listener of the new version dialog shown by
 * RomSelectionWithContinueSemiView
 */
class ReleaseDialogConfirmListener implements View.OnClickListener {

    final ContinueClickListener owner;
    final MessageDialog dialog;

    ReleaseDialogConfirmListener(ContinueClickListener owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Unlike the version dialog's confirm, this writes no package preferences, so the stored
        // choice read by getPkgVerDl stays as it is.
        owner.owner.continuable = false;
        Util.startDownloadingActivity(owner.owner.activity, 1132);
    }
}
