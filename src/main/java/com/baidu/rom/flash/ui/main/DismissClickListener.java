package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.widget.MessageDialog;

/**
 * Despite the name, this exits the whole app after dismissing. It is used as the install dialog's
 * cancel button.
 */
class DismissClickListener implements View.OnClickListener {
        final MainFlashActivity activity;
        final MessageDialog dialog;

        DismissClickListener(MainFlashActivity activity, MessageDialog messageDialog) {
            this.activity = activity;
            this.dialog = messageDialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            ApplicationManager.getInstance().exitApp();
        }
    }
