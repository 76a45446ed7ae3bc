/*
 * Saves the Wi-Fi-only download preference each time its settings checkbox changes. It reads the
 * value from the activity's wifiOnlyCheckBox rather than from the isChecked argument.
 */
package com.baidu.rom.flash.ui;

import android.widget.CompoundButton;

import com.baidu.rom.flash.utils.AppPreferences;

class WlanOnlyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    WlanOnlyCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setWifiOnlyDownload(this.activity,
                Boolean.valueOf(this.activity.wifiOnlyCheckBox.isChecked()));
    }
}
