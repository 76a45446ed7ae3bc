/*
 * Saves the folder shown in the chooser as the new workspace, logs a "Choose workspace" event and
 * closes the chooser.
 */
package com.baidu.rom.flash.ui;

import android.content.Context;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.utils.AppPreferences;

class WorkspaceConfirmListener implements View.OnClickListener {
    final ChangeDirActivity activity;

    WorkspaceConfirmListener(ChangeDirActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = activity.getApplicationContext();
        // When the folder really changes and the stored activity status is above 1013, the status
        // is reset to 1008 before saving. For example, status 1015 with a new folder becomes 1008;
        // the same folder, or status 1013, keeps its value.
        if ((!activity.currentPath.equals(AppPreferences
                .getCurrentWorkspace(context)))
                && (AppPreferences.getActivityStatus(context) > 1013)) {
            AppPreferences.setActivityStatus(context, 1008);
        }
        AppPreferences.setCurrentWorkspace(activity, activity.currentPath);
        StatService.onEvent(activity.getApplicationContext(),
                "Choose workspace", "");
        activity.finish();
    }
}
