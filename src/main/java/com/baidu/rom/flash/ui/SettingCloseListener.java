/*
 * Closes the settings screen when its close control is tapped, by finishing the held activity.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class SettingCloseListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingCloseListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
