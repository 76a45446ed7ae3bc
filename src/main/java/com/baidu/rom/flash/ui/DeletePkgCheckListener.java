/*
 * Saves the "delete package after success" preference each time the settings checkbox changes.
 */
package com.baidu.rom.flash.ui;

import android.widget.CompoundButton;

import com.baidu.rom.flash.utils.AppPreferences;

class DeletePkgCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    DeletePkgCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value comes from the activity's deleteRomCheckBox, not from the isChecked argument.
        AppPreferences.setDeleteWhenSucceed(activity, Boolean
                .valueOf(activity.deleteRomCheckBox.isChecked()));
    }
}
