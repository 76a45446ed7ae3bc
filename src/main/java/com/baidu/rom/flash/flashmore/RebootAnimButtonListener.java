/*
 * Handles clicks on the reboot animation action button. It first requires at least one of the boot
 * and shutdown checkboxes to be checked and checkPermissions to pass. It then branches on the
 * downloadTask state through the activity's downloadManager. States 0 and 5 queue the task and
 * lock the checkboxes, state 6 stops it and unlocks them, and other states do nothing.
 */
package com.baidu.rom.flash.flashmore;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.StatsReporter;

class RebootAnimButtonListener implements View.OnClickListener {

    final RebootAnimSpecActivity activity;

    RebootAnimButtonListener(RebootAnimSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (!activity.bootCheck.isChecked() && !activity.shutdownCheck.isChecked()) {
            Toast.makeText(activity, R.string.flash_reboot_no_check, Toast.LENGTH_LONG).show();
            return;
        }

        // When checkPermissions returns false, the click is dropped without changing the button.
        if (!activity.checkPermissions()) {
            return;
        }

        switch (activity.downloadTask.getState()) {
            case 0:
                activity.downloadManager.updateTask(activity.downloadTask, true, true);
                // Only state 0 resets progress and sends a stats item with code 1.
                activity.downloadTask.setProgress(0.0);
                v.setEnabled(false);
                ((Button) v).setText(R.string.btn_wait);
                activity.setCheckBoxesEnabled(false);
                StatsReporter.sendStatsItem(activity,
                        activity.downloadTask.getAppName(),
                        activity.downloadTask.getPackageName(),
                        activity.downloadTask.getUrl(),
                        1);
                break;

            case 5:
                activity.downloadManager.updateTask(activity.downloadTask, true, true);
                v.setEnabled(false);
                ((Button) v).setText(R.string.btn_wait);
                activity.setCheckBoxesEnabled(false);
                break;
            case 6:
                activity.downloadManager.stopTask(activity.downloadTask);
                v.setEnabled(false);
                ((Button) v).setText(R.string.btn_wait);
                // Stopping re-enables the checkboxes, but the button still waits for the activity
                // to refresh it.
                activity.setCheckBoxesEnabled(true);
                break;
        }
    }
}
