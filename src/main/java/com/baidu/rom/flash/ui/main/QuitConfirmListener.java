/*
 * Quit button of the download error dialog: it clears the static updateDialogShowing flag,
 * dismisses the dialog and then exits the app through ApplicationManager.
 */
package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.widget.DownloadErrorDialog;

class QuitConfirmListener implements View.OnClickListener {
        final MainFlashActivity activity;
        final DownloadErrorDialog dialog;

        QuitConfirmListener(MainFlashActivity activity, DownloadErrorDialog downloadErrorDialog) {
            this.activity = activity;
            this.dialog = downloadErrorDialog;
        }

        @Override
        public void onClick(View view) {
            // Cleared before the exit so the flag no longer reports the update dialog as showing.
            MainFlashActivity.updateDialogShowing = false;
            dialog.dismiss();
            ApplicationManager.getInstance().exitApp();
        }
    }
