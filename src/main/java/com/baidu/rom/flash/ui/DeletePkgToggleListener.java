/*
 * Flips the delete-after-success checkbox when its row is tapped, and logs an analytics event
 * naming the new state.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.mobstat.StatService;

class DeletePkgToggleListener implements View.OnClickListener {
    final SettingActivity activity;

    DeletePkgToggleListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Saving is left to whatever change listener the checkbox has; setChecked notifies it
        // because the state really changes here.
        if (activity.deleteRomCheckBox.isChecked()) {
            activity.deleteRomCheckBox.setChecked(false);
            StatService.onEvent(activity.getApplicationContext(),
                    "Delete pkg flash", "uncheck");
        } else {
            activity.deleteRomCheckBox.setChecked(true);
            StatService.onEvent(activity.getApplicationContext(),
                    "Delete pkg flash", "check");
        }
    }
}
