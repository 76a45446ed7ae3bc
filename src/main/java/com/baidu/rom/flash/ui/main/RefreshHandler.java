/*
 * Handler that refreshes the download list on the thread of the looper it was given.
 */
package com.baidu.rom.flash.ui.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RefreshHandler extends Handler
{
    final ManageDownloadActivity activity;

    public RefreshHandler(ManageDownloadActivity activity, Looper looper)
    {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
        // Only what 1 is handled: it redraws the list when the adapter exists; other codes are
        // ignored.
        case 1:
            if (activity.downloadAdapter != null)
            {
                activity.downloadAdapter.notifyDataSetChanged();
                return;
            }
            break;
        }
    }
}
