/*
 * Runnable that calls the activity's refreshTaskList when run, so a refresh can be scheduled as a
 * task.
 */
package com.baidu.rom.flash.ui.main;

class RefreshTask implements Runnable
{
    final ManageDownloadActivity activity;

    RefreshTask(ManageDownloadActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.refreshTaskList();
    }
}
