/*
 * Handles the cancel button of the version selection dialog by dismissing it, so no preference,
 * flag or download changes.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.widget.VersionSelectionDialog;

class ContinueCancelListener implements View.OnClickListener {
    final ContinueClickListener owner;
    final VersionSelectionDialog dialog;

    ContinueCancelListener(ContinueClickListener owner, VersionSelectionDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
