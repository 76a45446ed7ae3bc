/*
 * Dispatches clicks from RomSelectionWithoutContinueSemiView by view id, reading and writing that
 * view's package-private fields. A banner click hides the banner and cancels the warning. The
 * download button builds a VersionSelectionDialog from romInfo and wires both dialog listeners.
 * The local button opens SdcardPackageActivity with request code 100.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.ui.SdcardPackageActivity;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.VersionSelectionDialog;

class WithoutContinueClickListener implements View.OnClickListener {

    final RomSelectionWithoutContinueSemiView owner;

    WithoutContinueClickListener(RomSelectionWithoutContinueSemiView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.low_battery_warning_div:
            owner.batteryWarningView.setVisibility(View.GONE);
            Util.cancelBatteryWarning(owner.context);
            break;
            // user want to download package
        case R.id.download_rom_btn2:
            StatService.onEvent(owner.context, "DL pkg clicked", "");
            Util.cancelBatteryWarning(owner.context);
            owner.romInfo.logConfig();
            final VersionSelectionDialog dialog = new VersionSelectionDialog(owner.activity);
            // Release availability comes from the static size lookup, not from romInfo. A size of
            // 0 hides the release row and clears hasRelease.
            if (FlashConfig.getReleasePackageSize(owner.context) == 0) {
                dialog.hideReleaseLayout();
                owner.hasRelease = false;
            } else {
                dialog.setReleaseVersion(owner.context
                                       .getString(R.string.public_release)
                                       + owner.romInfo.releasePackageVersion);
                dialog.setReleaseSize("(" + Util.formatSize((long) owner.romInfo.releasePackageSize) + ")");
                owner.hasRelease = true;
            }
            // Only an exactly empty stablePackageUri hides the stable row; a null one takes the
            // else branch because equals is called on the literal.
            if ("".equals(owner.romInfo.stablePackageUri)) {
                dialog.hideStableLayout();
                owner.hasStable = false;
            } else {
                dialog.setStableVersion(owner.context
                                      .getString(R.string.public_stable)
                                      + owner.romInfo.stablePackageVersion);
                dialog.setStableSize("(" + Util.formatSize((long) owner.romInfo.stablePackageSize) + ")");
                owner.hasStable = true;
            }
            // The confirm listener later reads hasRelease and hasStable, which are set just above
            // before the dialog is shown.
            dialog.setOkListener(new WithoutContinueConfirmListener(this, dialog));
            dialog.setCancelListener(new WithoutContinueCancelListener(this, dialog));
            dialog.show();
            break;

        // user wants to select package from local disk
        case R.id.select_from_local_btn2:
            StatService.onEvent(owner.context, "Choose pkg clicked", "");
            Intent intent = new Intent(owner.context, SdcardPackageActivity.class);
            // The result goes to the hosting activity's onActivityResult, not to this listener.
            owner.activity.startActivityForResult(intent, 100);
            break;

        default:
            break;
        }
    }
};
