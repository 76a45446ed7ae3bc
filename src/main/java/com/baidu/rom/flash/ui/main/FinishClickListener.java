/*
 * Click handler that finishes the download management activity, closing the screen it belongs to.
 */
package com.baidu.rom.flash.ui.main;

import android.view.View;

/**
 * click listener for finishing activity.
 */
class FinishClickListener implements android.view.View.OnClickListener
{
    final ManageDownloadActivity activity;

    FinishClickListener(ManageDownloadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
