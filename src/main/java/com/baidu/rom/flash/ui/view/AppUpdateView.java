/*
 * Shows either a no-network screen with a retry button or a loading screen. In the loaded case it
 * restores a saved backup status into the shared flashStatus and then calls selection.onAction().
 * Retry clicks go through AppUpdateClickListener, which calls work() again, so work() may run many
 * times on one instance.
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

public class AppUpdateView extends SemiView {

    private Button retryButton;
    private ImageView pictureView;

    private View.OnClickListener clickListener = new AppUpdateClickListener(this);

    public AppUpdateView(Activity act, LinearLayout layout, ActionCallback target) {
        super(act, layout, target);
    }

    /**
     * Sets 1008 first, then overwrites it with the stored backup status unless that status is
     * 1001. For example, a stored 1005 leaves flashStatus at 1005, while a stored 1001 leaves it
     * at 1008.
     */
    private void restoreBackup() {
        flashStatus.setValue(1008);

        // restore backup
        int backupStatus = AppPreferences.getBackupStatus(context);
        if (backupStatus != 1001) {
            flashStatus.setValue(backupStatus);
            LogUtil.logVerbose("AppUpdate", "restore backup status:" + backupStatus);
        }
    }

    @Override
    public void work() {
        // check network and communicate with server
        if (!Util.isNetworkConnected(context)) {
            LogUtil.logVerbose("AppUpdate", "work() network connect failed");
            inflateLayout(R.layout.can_not_connect_network);
            retryButton = (Button) activity.findViewById(R.id.network_retry);
            retryButton.setOnClickListener(clickListener);
        } else {
            inflateLayout(R.layout.updating_info_from_server_semiview);
            pictureView = (ImageView) activity.findViewById(R.id.downloading_picture);
            Util.startLoadingAnimation(context, pictureView);
            LogUtil.logVerbose("AppUpdate", "network check ok, begin to request upate");
            // Runs before selection.onAction() so the restored status is already set when
            // selection is notified.
            restoreBackup();

            // call selection to handle step
            selection.onAction();
            LogUtil.logVerbose("AppUpdate", "async called");
        }
    }

    @Override
    public void process(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            LogUtil.logVerbose("AppUpdate", "parameter action is null");
        }
    }
}
