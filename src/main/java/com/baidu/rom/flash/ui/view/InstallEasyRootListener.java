/*
 * Click handler for the install dialog's OK button: it asks the system package installer to open
 * the downloaded root-app archive from the current workspace, then dismisses the dialog.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

class InstallEasyRootListener implements View.OnClickListener {
    final PhoneRootFailedView owner;
    final MessageDialog dialog;

    InstallEasyRootListener(PhoneRootFailedView view, MessageDialog dlg) {
        owner = view;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file name is appended straight to the workspace string, so the workspace value must
        // already end with a path separator.
        File file = new File(AppPreferences.getCurrentWorkspace(owner.context)
                + "BaiduRoot.apk");

        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // Request code 200 is what the activity gets back in its result callback when the
        // installer returns.
        owner.activity.startActivityForResult(intent, 200);
        dialog.dismiss();
    }
}
