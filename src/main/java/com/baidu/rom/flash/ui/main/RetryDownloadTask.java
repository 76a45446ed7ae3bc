package com.baidu.rom.flash.ui.main;

class RetryDownloadTask implements Runnable
{
    final RetryClickListener parent;

    RetryDownloadTask(RetryClickListener retryclicklistener)
    {
        parent = retryclicklistener;
    }

    public void run()
    {
        parent.activity.downloadManager.retryFailedTasks();
        parent.activity.refreshTaskList();
    }
}
