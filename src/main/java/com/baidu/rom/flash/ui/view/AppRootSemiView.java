/*
 * Shows a waiting screen while a background RootJudgeThread checks for root, then stores a status
 * code in the shared ConfigCache and calls onAction on the callback. work either starts the thread
 * or, when the static resultReceived flag is already set, stores 1005 and calls onAction at once.
 * The thread broadcasts its boolean result, and process turns that broadcast into 1004 for true or
 * 1005 for false. The thread reference and the flag are static, so they outlive any single view
 * instance.
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

/**
 * get com.baidu.rom.flash root
 *
 */
public class AppRootSemiView extends SemiView {

    /**
     * Static, so a thread started by an earlier instance is seen by a new one and is not started
     * twice; process sets it back to null.
     */
    private static RootJudgeThread judgeThread;
    /**
     * Written only through setResultReceived; volatile makes a write on one thread visible to work
     * on another.
     */
    private static volatile boolean resultReceived = false;
    private ImageView pictureView;
    private TextView waitText;

    public AppRootSemiView(Activity activity, LinearLayout container,
                        ActionCallback selection) {
        super(activity, container, selection);
    }

    public static void setResultReceived(boolean received) {
        resultReceived = received;
    }

    @Override
    public void work() {
        LogUtil.logVerbose("AppRootSemiView", "in work().");
        inflateLayout(R.layout.downloading_semiview);

        pictureView = (ImageView) activity.findViewById(R.id.downloading_picture);
        waitText = (TextView) activity.findViewById(R.id.please_wait);
        // With no result yet, show the wait animation and let RootJudgeThread report back through
        // the broadcast handled in process.
        if (!resultReceived) {
            Util.startLoadingAnimation(context, pictureView);
            waitText.setText(context.getString(R.string.getapproot_please_wait));

            // An alive thread from an earlier work call will still send its broadcast, so only a
            // log line is written here.
            if (judgeThread != null && judgeThread.isAlive()) {
                LogUtil.logVerbose("AppRootSemiView", "in work() app root given judge thread already started, no need to start");
            } else {
                // start app root judge thread
                judgeThread = new RootJudgeThread(this);
                judgeThread.start();
            }

            LogUtil.logVerbose("AppRootSemiView", "in work() app root given judge thread started");
        } else {
            // On this path the stored code is fixed at 1005, the same value process stores for a
            // false result.
            int result = 1005;
            // already has result, no need to wait
            flashStatus.setValue(result);

            LogUtil.logVerbose("AppRootSemiView", "in work() app root given judge thread already has result, already get false value.");
            selection.onAction();
        }
    }

    @Override
    public void process(Intent intent) {
        String action = intent.getAction();
        // A null action is logged and ignored, so the status and the thread reference stay
        // untouched.
        if (action == null) {
            LogUtil.logVerbose("AppRootSemiView", "parameter action is null");
            return;
        }

        if ("com.baidu.rom.flash.judge.app.root.result".equals(action)) {
            // A missing extra reads as false and is handled as not rooted.
            boolean result = intent.getBooleanExtra("com.baidu.rom.flash.intent.result", false);

            LogUtil.logVerbose("AppRootSemiView", "app root result:" + result);
            // save get root result
            int resultCode = result ? 1004 : 1005;
            if (result == false) {
                StatService.onEvent(context, "Phone not root", "Permission not given");
            }

            flashStatus.setValue(resultCode);
            LogUtil.logVerbose("AppRootSemiView", "in process() app root result received");
            // Cleared so that a later work starts a fresh check.
            judgeThread = null;
            selection.onAction();
        }
    }
}
