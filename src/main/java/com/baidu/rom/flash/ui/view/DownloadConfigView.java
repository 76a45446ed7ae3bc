/*
 * Fetches device flash info from a server and turns the outcome into a flashStatus value. work()
 * shows either a no-network screen with retry or a loading screen, and in the second case starts a
 * FlashInfoFetchThread. That thread broadcasts a result code. process() receives the broadcast,
 * maps the code to a status, stores it in flashStatus and calls selection.onAction().
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.RootUtils;
import com.baidu.rom.flash.utils.Util;

/**
 * @ClassName: DownloadConfigView
 * @Description: <fetch flash info from server>
 */
public class DownloadConfigView extends SemiView {

    private Button retryButton;
    private ImageView pictureView;

    private View.OnClickListener clickListener = new DownloadConfigClickListener(this);
    /**
     * Static, so work() on any instance skips starting a thread while one is set. The thread
     * clears it when it broadcasts, so a later work() can start a fresh fetch.
     */
    static FlashInfoFetchThread updateThread = null;

    public DownloadConfigView(Activity act, LinearLayout layout, ActionCallback target) {
        super(act, layout, target);
    }

    @Override
    public void work() {
        LogUtil.logVerbose("DownloadConfig", "in work()");

        // check if network is connected
        if (!Util.isNetworkConnected(context)) {
            LogUtil.logVerbose("DownloadConfig", "work() network connect failed");
            inflateLayout(R.layout.can_not_connect_network);
            retryButton = (Button) activity.findViewById(R.id.network_retry);
            retryButton.setOnClickListener(clickListener);
        } else {
            inflateLayout(R.layout.updating_info_from_server_semiview);
            pictureView = (ImageView) activity.findViewById(R.id.downloading_picture);
            Util.startLoadingAnimation(context, pictureView);
            // A second work() call while a fetch is still retrying reuses that fetch instead of
            // starting another.
            if (updateThread == null) {
                updateThread = new FlashInfoFetchThread(this);
                updateThread.start();
            } else {
                LogUtil.logVerbose("DownloadConfig", "mUpdateInfoThread is not null. no need to start again.");
            }
        }
    }

    @Override
    public void process(Intent intent) {
        LogUtil.logVerbose("DownloadConfig", "in process");
        String action = intent.getAction();
        if (action == null) {
            LogUtil.logVerbose("DownloadConfig", "parameter action is null");
            return;
        }
        if ("com.baidu.rom.flash.download.config.result".equals(action)) {
            // A missing extra reads as -1 and is then treated as 140, the thread's code for a
            // failed fetch. That code falls to the default case and yields 1009.
            int result = intent.getIntExtra("com.baidu.rom.flash.intent.result", -1);
            LogUtil.logVerbose("DownloadConfig", "download config result:" + result);
            int appState = -1;
            if (result == -1) {
                result = 140;
                LogUtil.logVerbose("DownloadConfig", "in process intent error, result is -1." +
                    " modify it to network error.");
            }
            LogUtil.logVerbose("DownloadConfig", "download config result:" + result);
            switch (result) {
            // The thread sends 100 after it has stored the config; here it leads to a su check
            // that picks 1002 or 1003.
            case 100:
                // check root
                if (RootUtils.isSuAvailable()) {
                    appState = 1002;
                } else {
                    appState = 1003;
                    StatService.onEvent(context, "Phone not root", "Su not found");
                    LogUtil.logVerbose("DownloadConfig", "check phone root failed");
                }
                StatService.onEvent(context, "Phone support", "");
                break;
            // Codes 101, 110, 120 and 130 all become 1013, so the exact code is saved with
            // setFailedCode to keep it apart.
            case 101:
            case 110:
            case 120:
            case 130:
                appState = 1013;
                AppPreferences.setFailedCode(context, result);
                break;
            // 150 is the code the thread sends when the stored config says the device still needs
            // an unlock.
            case 150:
                appState = 1014;
                break;
            default:
                appState = 1009;
                break;
            }
            // update ap state
            flashStatus.setValue(appState);
            selection.onAction();

            LogUtil.logVerbose("DownloadConfig", "in process() download config result processed");
        }
    }
}
