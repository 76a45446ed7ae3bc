/*
 * Cancel handler for the version dialog of the screen without a keep option. It only dismisses, so
 * continuable and the stored preferences stay unchanged.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.widget.VersionSelectionDialog;

class WithoutContinueCancelListener implements View.OnClickListener {
    final WithoutContinueClickListener owner;
    final VersionSelectionDialog dialog;

    WithoutContinueCancelListener(WithoutContinueClickListener owner,
                               VersionSelectionDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
