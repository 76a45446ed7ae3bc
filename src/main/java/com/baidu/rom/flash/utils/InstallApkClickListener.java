/*
 * Click handler that opens the system package installer on an APK in the current workspace:
 * BaiduRoot.apk when apkName is exactly that, otherwise LightSystem.apk for any other name, null
 * included. The installer is started for a result with request code 200 on the helper's activity.
 * The message dialog is shown before the launch and dismissed right after it.
 */
package com.baidu.rom.flash.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

class InstallApkClickListener implements View.OnClickListener {
    final RootDownloadHelper host;
    final MessageDialog dialog;
    final String apkName;

    InstallApkClickListener(RootDownloadHelper host, MessageDialog dialog, String apkName) {
        this.host = host;
        this.dialog = dialog;
        this.apkName = apkName;
    }

    @Override
    public void onClick(View v) {
        dialog.show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if ("BaiduRoot.apk".equals(apkName)) {
            intent.setDataAndType(Uri.fromFile(new File(AppPreferences.getCurrentWorkspace(host.activity)
                    + "BaiduRoot.apk")),
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(AppPreferences.getCurrentWorkspace(host.activity)
                    + "LightSystem.apk")),
                    "application/vnd.android.package-archive");
        }

        host.activity.startActivityForResult(intent, 200);

        dialog.dismiss();
    }
}
