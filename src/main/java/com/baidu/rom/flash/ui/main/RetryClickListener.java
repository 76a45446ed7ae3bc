package com.baidu.rom.flash.ui.main;

import android.view.View;

/**
 * click listener that runs RetryDownloadTask on a background thread.
 */
class RetryClickListener implements android.view.View.OnClickListener
{
    final ManageDownloadActivity activity;

    RetryClickListener(ManageDownloadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        new Thread(new RetryDownloadTask(this)).start();
    }
}
