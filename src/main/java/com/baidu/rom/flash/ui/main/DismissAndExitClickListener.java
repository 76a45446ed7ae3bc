/*
 * Click handler that closes the user agreement dialog and then exits the whole app through
 * ApplicationManager. The activity field is kept but not used in the click.
 */
package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.widget.UserAgreementDialog;

/**
 * click listener for dismissing dialog and exiting app.
 */
class DismissAndExitClickListener implements android.view.View.OnClickListener
{
    final MainFlashActivity activity;
    final UserAgreementDialog dialog;

    DismissAndExitClickListener(MainFlashActivity activity, UserAgreementDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        ApplicationManager.getInstance().exitApp();
    }
}
