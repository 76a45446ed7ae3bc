/*
 * Click handler that abandons the update: it clears the activity's updateDialogShowing flag,
 * closes the progress dialog, cancels the download through Util and exits the app.
 */
package com.baidu.rom.flash.ui.main;

import android.view.View;

import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.DownloadProgressDialog;

/**
 * click listener for clearing cache and exiting app.
 */
class ClearCacheAndExitClickListener implements android.view.View.OnClickListener
{
    final MainFlashActivity activity;
    final DownloadProgressDialog dialog;

    ClearCacheAndExitClickListener(MainFlashActivity activity, DownloadProgressDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        // Clearing the flag first makes DownloadEventReceiver pass later broadcasts to the current
        // page instead of the update dialogs.
        activity.updateDialogShowing = false;
        dialog.dismiss();
        Util.cancelDownload(activity.appContext, true);
        ApplicationManager.getInstance().exitApp();
    }
}
