/*
 * Opens the about screen from the settings screen, logging an "About" analytics event before the
 * launch.
 */
package com.baidu.rom.flash.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

class AboutClickListener implements View.OnClickListener {
    final SettingActivity activity;

    AboutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatService.onEvent(activity, "About", "");
        // The application context only names the package for the intent; the start itself goes
        // through the activity.
        Intent intent = new Intent(activity.getApplicationContext(),
                AboutActivity.class);
        activity.startActivity(intent);
    }
}
