/*
 * Dispatches clicks from RomSelectionWithContinueSemiView by view id and reads and writes that
 * view's package-private fields directly. The banner hides itself and cancels the scheduled
 * warning. The download button fills a VersionSelectionDialog from romInfo. The local button opens
 * SdcardPackageActivity for a result. The keep button asks for confirmation in a MessageDialog
 * whose listeners depend on where the package came from. romInfo is assigned in the owner's work,
 * so the download and keep paths rely on work having run first.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.ui.SdcardPackageActivity;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.MessageDialog;
import com.baidu.rom.flash.widget.VersionSelectionDialog;

class ContinueClickListener implements View.OnClickListener {

    final RomSelectionWithContinueSemiView owner;

    ContinueClickListener(RomSelectionWithContinueSemiView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.low_battery_warning_div:
            // Same effect as the close broadcast in the owner's process, and it also cancels the
            // scheduled warning.
            owner.batteryWarningView.setVisibility(View.GONE);
            Util.cancelBatteryWarning(owner.context);
            break;
            // user want to download package
        case R.id.download_rom_btn:
            StatService.onEvent(owner.context, "DL pkg clicked", "");
            Util.cancelBatteryWarning(owner.context);
            owner.romInfo.logConfig();
            final VersionSelectionDialog dialog = new VersionSelectionDialog(owner.activity);
            // Release availability is read through the static FlashConfig.getReleasePackageSize
            // call rather than from romInfo. A size of 0 hides the release row and clears
            // hasRelease, which ContinueConfirmListener checks.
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
            // Only an exactly empty stablePackageUri hides the stable row; a null URI takes the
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
            // Both listeners get this click listener and the dialog, and reach the owner view
            // through owner.owner.
            dialog.setOkListener(new ContinueConfirmListener(this, dialog));
            dialog.setCancelListener(new ContinueCancelListener(this, dialog));
            dialog.show();
            break;

        // user wants to select package from local disk
        case R.id.select_from_local_btn:
            StatService.onEvent(owner.context, "Choose pkg clicked", "");
            Intent intent = new Intent(owner.context, SdcardPackageActivity.class);
            // Request code 100 goes to the hosting activity's onActivityResult; this listener does
            // not see the result.
            owner.activity.startActivityForResult(intent, 100);
            break;

        // user wants to keep the present version
        case R.id.keep_on_step_btn:
            boolean isAvailable = AppPreferences.hasNewVersion(owner.context);
            // A locally chosen package or no new version leads to the stable confirmation;
            // otherwise the dialog names the new version.
            if (AppPreferences.isPackageFromLocal(owner.context) || (!isAvailable)) {
                final MessageDialog dlg = new MessageDialog(owner.activity);
                dlg.setTitle(owner.context.getString(R.string.sure_to_continue));
                String rsString = String
                                  .format(owner.context
                                          .getString(R.string.sure_to_continue_info),
                                          AppPreferences.getActivityStatusString(owner.context));
                dlg.setMessage(rsString);
                dlg.setOkListener(new StableDialogConfirmListener(this, dlg));
                dlg.setCancelListener(new StableDialogCancelListener(this, dlg));
                dlg.show();
            } else {
                final MessageDialog dlg = new MessageDialog(owner.activity);
                dlg.setTitle(owner.context.getString(R.string.sure_to_continue));
                String rsString;
                // When getPkgVerDl returns 101 the message quotes stablePackageVersion; any other
                // value quotes releasePackageVersion.
                if (AppPreferences.getPkgVerDl(owner.context) == 101) {
                    rsString = String.format(
                                   owner.context.getString(R.string.sure_to_continue_new_stable_info),
                                   owner.romInfo.stablePackageVersion);
                } else {
                    rsString = String.format(
                                   owner.context
                                   .getString(R.string.sure_to_continue_new_release_info),
                                   owner.romInfo.releasePackageVersion);
                }
                dlg.setMessage(rsString);
                // Confirming here starts the download with the fixed code 1132, while the stable
                // path passes the current flashStatus value.
                dlg.setOkListener(new ReleaseDialogConfirmListener(this, dlg));
                dlg.setCancelListener(new ReleaseDialogCancelListener(this, dlg));
                dlg.show();
            }
            break;

        default:
            break;
        }
    }
};
