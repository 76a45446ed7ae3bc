/*
 * Click handler that reads the auto status again and decides how to leave the flash activity.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.view.View;

import com.baidu.rom.flash.lightrom.b.LightRomPrefs;

class StatusClickListener implements View.OnClickListener {

    final LightRomFlashActivity activity;

    StatusClickListener(LightRomFlashActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Stores the fresh status on the activity before deciding.
        activity.status = LightRomPrefs.getAutoStatus(activity.appContext);

        // statuses 40 and 50 leave the screen as it is
        if (activity.status != 40 && activity.status != 50) {
            // Statuses 20, 21, 22 and 30 ask for confirmation through the exit dialog. Any other
            // value except 40 and 50 clears the notification and finishes at once. For example, 25
            // finishes directly.
            if (activity.status != 20
                    && activity.status != 21
                    && activity.status != 22
                    && activity.status != 30) {
                activity.clearNotification();
                activity.finish();
            } else {
                activity.showExitConfirmDialog();
            }
        }
    }

}
