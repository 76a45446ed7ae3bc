package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.VersionSelectionDialog;

/**
 * Confirm listener of the version selection dialog shown by
 * RomSelectionWithoutContinueSemiView
 */
class WithoutContinueConfirmListener implements View.OnClickListener {

    final WithoutContinueClickListener owner;
    final VersionSelectionDialog dialog;

    WithoutContinueConfirmListener(WithoutContinueClickListener owner,
                                      VersionSelectionDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Cleared first, so process stops reacting whether or not a download starts.
        owner.owner.continuable = false;
        AppPreferences.setPackageFromLocal(owner.owner.context, false);
        // The selected version is stored even when both rows were hidden.
        AppPreferences.setPkgVerDl(owner.owner.context, dialog.getSelectedVersion());
        // No row shown means there is nothing to download, so the dialog only closes.
        if (owner.owner.hasRelease == false && owner.owner.hasStable == false) {
            // no package available, do nothing
        } else {
            StatService.onEvent(owner.owner.context, "DL pkg confirmed", "");
            Util.startDownloadingActivity(owner.owner.activity, 1132);
        }
        dialog.dismiss();
    }
}
