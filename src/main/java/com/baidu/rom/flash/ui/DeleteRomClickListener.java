/*
 * Opens the screen for deleting stored ROM packages after two checks. Util.hasLocalRomFiles must
 * hold, and the saved workspace folder must exist; a failed check shows a short toast instead.
 */
package com.baidu.rom.flash.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.Util;

import java.io.File;

class DeleteRomClickListener implements View.OnClickListener {
    final SettingActivity activity;

    DeleteRomClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The File is built before the checks, though only the second check uses it; creating a
        // File object reads nothing from storage.
        File workspace = new File(AppPreferences
                .getCurrentWorkspace(activity));
        if (!Util.hasLocalRomFiles()) {
            String usedAsUdiskError = activity
                    .getString(R.string.sdcard_err_used_as_udisk);
            Toast.makeText(activity, usedAsUdiskError,
                    Toast.LENGTH_SHORT).show();
        } else if (!workspace.exists()) {
            Toast.makeText(activity,
                    activity.getString(R.string.sdcard_err_cannot_find),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity,
                    DeleteRomActivity.class);
            activity.startActivity(intent);
        }
    }
}
