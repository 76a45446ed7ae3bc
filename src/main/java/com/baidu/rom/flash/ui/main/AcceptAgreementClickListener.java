/*
 * Handles the accept button of the agreement dialog: a click closes the dialog first, then stores
 * the agreed flag through AppPreferences using the activity's appContext.
 */
package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.UserAgreementDialog;

/**
 * Accept button of the user agreement dialog: dismisses it and stores the agreement.
 */
class AcceptAgreementClickListener implements android.view.View.OnClickListener
{
    /**
     * Kept only so the click can reach its appContext.
     */
    final MainFlashActivity activity;
    final UserAgreementDialog dialog;

    AcceptAgreementClickListener(MainFlashActivity activity, UserAgreementDialog dialog)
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
