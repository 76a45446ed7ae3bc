/*
 * Click handler for the install dialog's OK button: it shows the dialog, then starts an
 * ACTION_VIEW intent for BaiduFlash.apk in the current workspace, typed as an Android package
 * archive so the system package installer opens it.
 */
package com.baidu.rom.flash.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

class InstallClickListener implements View.OnClickListener {
        final MainFlashActivity activity;
        final MessageDialog dialog;

        InstallClickListener(MainFlashActivity activity, MessageDialog messageDialog) {
            this.activity = activity;
            this.dialog = messageDialog;
        }

        @Override
        public void onClick(View view) {
            dialog.show();
            // Hand the downloaded APK to the system package installer
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file name is appended to the workspace string with no separator, so the
            // workspace value has to end with one; downloadApk in MainFlashActivity builds the
            // same path the same way.
            intent.setDataAndType(Uri.fromFile(new File(new StringBuilder(String.valueOf(AppPreferences.getCurrentWorkspace(activity.appContext))).append(
                    "BaiduFlash.apk").toString())), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }
