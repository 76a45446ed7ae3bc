package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.widget.MessageDialog;

/**
 * The install dialog's cancel button: it dismisses the dialog and exits the whole app.
 */
class InstallQuitClickListener implements View.OnClickListener {
        final MainFlashActivity activity;
        final MessageDialog dialog;

        InstallQuitClickListener(MainFlashActivity activity, MessageDialog messageDialog) {
            this.activity = activity;
            this.dialog = messageDialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            ApplicationManager.getInstance().exitApp();
        }
    }
