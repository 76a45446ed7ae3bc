/*
 * Starts the system package installer for BaiduRoot.apk in the current workspace with request code
 * 200, showing its MessageDialog before sending the intent and dismissing it right after.
 */
package com.baidu.rom.flash.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

class InstallApkClickListener implements View.OnClickListener {

    final ROMDownloadingActivity activity;
    final MessageDialog dialog;

    InstallApkClickListener(final ROMDownloadingActivity activity,
            MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.show();
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // The file name is appended straight to the workspace string, so the stored workspace must
        // end with a path separator.
        installIntent.setDataAndType(Uri.fromFile(new File(AppPreferences
                .getCurrentWorkspace(activity.mContext)
                + "BaiduRoot.apk")), "application/vnd.android.package-archive");
        activity.startActivityForResult(installIntent, 200);
        dialog.dismiss();
    }
}
