/*
 * Opens the workspace folder chooser from the settings screen, but only when Util.hasLocalRomFiles
 * reports true.
 */
package com.baidu.rom.flash.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.Util;

class ChangeDirClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ChangeDirClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When the check fails, a short toast shows the storage error string and the chooser is
        // not opened.
        if (!Util.hasLocalRomFiles()) {
            String usedAsUdiskError = activity
                    .getString(R.string.sdcard_err_used_as_udisk);
            Toast.makeText(activity, usedAsUdiskError,
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity,
                    ChangeDirActivity.class);
            activity.startActivity(intent);
        }
    }
}
