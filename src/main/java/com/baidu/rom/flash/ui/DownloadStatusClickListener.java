/*
 * Handles a click on the download status area using the saved status. Status 1008 or a failed flow
 * clears state and closes the activity, the statuses 1113 to 1130 listed in the switch do nothing,
 * and any other status opens a cancel dialog.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.rom.flash.utils.AppPreferences;

class DownloadStatusClickListener implements View.OnClickListener {

    final ROMDownloadingActivity activity;

    DownloadStatusClickListener(final ROMDownloadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Re-read from AppPreferences so the decision uses the saved value rather than the
        // in-memory field.
        activity.mStatus = AppPreferences.getActivityStatus(activity.mContext);
        // finish() only schedules the close, so it returns before the switch can show a dialog.
        if (activity.mStatus == 1008
                || activity.mFlowFailed) {
            activity.clearState();
            activity.finish();
            return;
        }
        switch (activity.mStatus) {
            case 1113:
            case 1114:
            case 1120:
            case 1122:
            case 1124:
            case 1126:
            case 1128:
            case 1130:
                break;
            default:
                // statuses 1132..1146 are downloads, the rest belong to flashing
                if (activity.mStatus >= 1132
                        && activity.mStatus <= 1146) {
                    activity.createCancelDownloadDialog().show();
                } else {
                    activity.createCancelFlashDialog().show();
                }
        }
    }

}
