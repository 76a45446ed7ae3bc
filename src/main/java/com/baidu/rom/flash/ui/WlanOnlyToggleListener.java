/*
 * Flips the Wi-Fi-only checkbox when its row is tapped, and logs a "Wlan only" event with "check"
 * or "uncheck" for the new state.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.mobstat.StatService;

class WlanOnlyToggleListener implements View.OnClickListener {
    final SettingActivity activity;

    WlanOnlyToggleListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the checkbox state changes here. Storing the value is left to the checkbox's change
        // listener, which setChecked notifies.
        if (activity.wifiOnlyCheckBox.isChecked()) {
            activity.wifiOnlyCheckBox.setChecked(false);
            StatService.onEvent(activity.getApplicationContext(),
                    "Wlan only", "uncheck");
        } else {
            activity.wifiOnlyCheckBox.setChecked(true);
            StatService.onEvent(activity.getApplicationContext(),
                    "Wlan only", "check");
        }
    }
}
