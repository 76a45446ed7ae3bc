/*
 * Opens the flashing guide from the settings screen, logging a "Flash guide" analytics event
 * before the launch.
 */
package com.baidu.rom.flash.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

class GuideClickListener implements View.OnClickListener {
    final SettingActivity activity;

    GuideClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatService.onEvent(activity, "Flash guide", "");
        // The intent targets GuideActivity by class; the application context only supplies the
        // package.
        Intent intent = new Intent(activity.getApplicationContext(),
                GuideActivity.class);
        activity.startActivity(intent);

    }
}
