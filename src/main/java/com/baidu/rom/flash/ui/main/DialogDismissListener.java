/*
 * Starts the activity's update check whenever the dialog it is attached to closes, however it was
 * closed.
 */
package com.baidu.rom.flash.ui.main;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnDismissListener
{
    final MainFlashActivity activity;

    DialogDismissListener(MainFlashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        activity.startUpdateCheck();
    }
}
