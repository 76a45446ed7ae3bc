/*
 * Runs on the thread started by RetryClickListener. It retries failed downloads first and then
 * rebuilds the list, so the list shows their new states.
 */
package com.baidu.rom.flash.ui.main;

class RetryDownloadTask implements Runnable
{
    final RetryClickListener parent;

    RetryDownloadTask(RetryClickListener listener)
    {
        parent = listener;
    }

    public void run()
    {
        parent.activity.downloadManager.retryFailedTasks();
        parent.activity.refreshTaskList();
    }
}
