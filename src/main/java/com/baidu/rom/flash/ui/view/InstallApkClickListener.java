/*
 * OK button of the install dialog: it opens the system package installer on LightSystem.apk in the
 * current workspace through startActivityForResult with request code 200, then dismisses the
 * dialog.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

class InstallApkClickListener implements View.OnClickListener {

    final RootFailedView owner;

    InstallApkClickListener(RootFailedView view, MessageDialog dlg)
    {
        owner = view;
        dialog = dlg;
    }

    final MessageDialog dialog;

    @Override
    public void onClick(View view)
    {
        dialog.show();
        // The file name is appended directly, so the workspace path must end in a separator;
        // RootFailedView downloads to this same path.
        String apkPath = AppPreferences.getCurrentWorkspace(owner.context) + "LightSystem.apk";
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        owner.activity.startActivityForResult(intent, 200);
        dialog.dismiss();
    }
}
