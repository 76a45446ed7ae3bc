/*
 * Quits the app from the settings menu: it logs a "Quit from menu" event, then asks
 * ApplicationManager to exit.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.mobstat.StatService;

class QuitClickListener implements View.OnClickListener {
    final SettingActivity activity;

    QuitClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatService.onEvent(activity, "Quit from menu", "");
        ApplicationManager.getInstance().exitApp();
    }
}
