/*
 * Runnable that hands one DownloadItem to the activity's downloadManager through installTask, so
 * the call can be scheduled as a task.
 */
package com.baidu.rom.flash.ui.main;

import com.baidu.rom.flash.appdownload.DownloadItem;

class AddDownloadTask implements Runnable
{
    final ManageDownloadActivity activity;
    final DownloadItem item;

    AddDownloadTask(ManageDownloadActivity activity, DownloadItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run()
    {
        activity.downloadManager.installTask(item);
    }
}
