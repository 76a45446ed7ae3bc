package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.UserAgreementDialog;

/**
 * click listener for dismissing dialog.
 */
class DismissDialogClickListener implements android.view.View.OnClickListener
{
    final MainFlashActivity activity;
    final UserAgreementDialog dialog;

    DismissDialogClickListener(MainFlashActivity activity, UserAgreementDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        AppPreferences.setUserAgreed(activity.appContext, true);
    }
}
