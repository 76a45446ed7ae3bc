/*
 * Handles clicks on the app spec screen's action button by branching on the state of the
 * activity's shared downloadTask and driving the activity's downloadManager. Most branches disable
 * the button and show the wait label, so the button stays inert until the activity refreshes it.
 * States 3 and 7 start installation on a separate thread through AppSpecInstallTask. Any state not
 * listed is ignored.
 */
package com.baidu.rom.flash.flashmore;

import android.view.View;
import android.widget.Button;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.appdownload.StatsReporter;

class AppSpecButtonListener implements View.OnClickListener {

    final AppSpecActivity activity;

    AppSpecButtonListener(AppSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        DebugLog.log("AppSpecActivityonClick", "state=" + activity.downloadTask.getState());
        switch (activity.downloadTask.getState()) {
            case 0:
                // Only state 0 resets progress to 0 and sends a stats item with code 1 after
                // queuing the task.
                activity.downloadManager.updateTask(activity.downloadTask, true, true);
                activity.downloadTask.setProgress(0.0);
                v.setEnabled(false);
                ((Button) v).setText(R.string.btn_wait);
                StatsReporter.sendStatsItem(activity,
                        activity.downloadTask.getAppName(),
                        activity.downloadTask.getPackageName(),
                        activity.downloadTask.getUrl(),
                        1);
                break;
            case 6:
                activity.downloadManager.stopTask(activity.downloadTask);
                v.setEnabled(false);
                ((Button) v).setText(R.string.btn_wait);
                break;
            case 8:
                AppDownloadManager.notifyRefresh();
                // State 8 does not call the manager; after the refresh notification it moves the
                // task to state 3 itself.
                activity.downloadTask.setState(3);
                v.setEnabled(false);
                ((Button) v).setText(R.string.btn_wait);
                break;

            case 9:
                // The button stays enabled here, so it can be used to launch again.
                activity.downloadManager.launchApp(activity.downloadTask.getPackageName());
                break;
            case 5:
                activity.downloadManager.updateTask(activity.downloadTask, true, true);
                v.setEnabled(false);
                ((Button) v).setText(R.string.btn_wait);
                break;
            case 3:
            case 7:
                // The task is marked state 3 with error code 2 before the worker thread starts;
                // installing off the click thread lets onClick return at once.
                activity.downloadTask.setState(3);
                activity.downloadTask.setErrorCode(2);
                Thread insThread = new Thread(new AppSpecInstallTask(this));
                insThread.start();
                ((Button) v).setText(R.string.btn_installing);
                v.setEnabled(false);
                break;
        }

    }

}
