/*
 * OK handler for the restart dialog: closes the dialog if it is showing, then starts the flash
 * activity in restart mode.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class RestartDialogConfirmListener implements View.OnClickListener {

    final DownloadLightRomView view;
    final MessageDialog dialog;

    RestartDialogConfirmListener(DownloadLightRomView view, MessageDialog messageDialog) {
        this.view = view;
        dialog = messageDialog;
    }

    public void onClick(View view) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Runs whether or not the dialog was still showing.
        this.view.launchFlashActivity(true);
    }

}
