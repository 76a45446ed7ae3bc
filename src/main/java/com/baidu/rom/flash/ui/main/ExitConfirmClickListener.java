/*
 * Click handler that confirms exit. It clears updateDialogShowing so download events go back to
 * the current page, closes the dialog and exits the app through ApplicationManager.
 */
package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.widget.MessageDialog;

/**
 * click listener for exit confirmation dialog.
 */
class ExitConfirmClickListener implements android.view.View.OnClickListener
{
    final MainFlashActivity activity;
    final MessageDialog dialog;

    ExitConfirmClickListener(MainFlashActivity activity, MessageDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        activity.updateDialogShowing = false;
        dialog.dismiss();
        ApplicationManager.getInstance().exitApp();
    }
}
