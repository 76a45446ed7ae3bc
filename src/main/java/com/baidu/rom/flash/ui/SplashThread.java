/*
 * Runs the welcome screen's setup off the UI thread, then decides whether to move on to the main
 * screen. The drawable is stored in the static field before the handler message is sent, because
 * SplashHandler reads that field when code 2 arrives.
 */
package com.baidu.rom.flash.ui;

import android.content.Intent;

import com.baidu.rom.flash.lightrom.a.UsageReporter;
import com.baidu.rom.flash.ui.main.MainFlashActivity;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;

import java.io.File;

/**
 * Splash worker: loads the online welcome image, tells SplashHandler which background to use,
 * creates the workspace folder, waits, then opens MainFlashActivity unless the splash screen was
 * left meanwhile.
 */
class SplashThread extends Thread {

    Long startTime = 0L;
    final WelcomeActivity activity;

    SplashThread(WelcomeActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Any exception in loading, folder creation or the sleep is logged and not rethrown, so
        // the launch check below still runs. An interrupted sleep ends the wait early.
        try {
            UsageReporter.reportDefault(activity);
            // startTime only measures the drawable load for the log line below.
            startTime = Long.valueOf(System.currentTimeMillis());
            WelcomeActivity.onlineDrawable = activity.drawableLoader.getWelcomeDrawable();
            LogUtil.logVerbose(WelcomeActivity.logTag, new StringBuilder()
                    .append("use Time:")
                    .append(System.currentTimeMillis()
                            - startTime.longValue()).append(" (ms)").toString());
            if (WelcomeActivity.onlineDrawable == null) {
                LogUtil.logVerbose(WelcomeActivity.logTag, "show normal drawable");
                activity.handler.sendEmptyMessage(1);
            } else {
                LogUtil.logVerbose(WelcomeActivity.logTag, "show online drawabl");
                activity.handler.sendEmptyMessage(2);
            }
            File workspace = new File(AppPreferences.getCurrentWorkspace(activity));
            // mkdirs also creates any missing parent folders of the saved workspace path.
            if (workspace != null && !workspace.exists()) {
                workspace.mkdirs();
            }
            Thread.sleep(activity.delayMillis);
        } catch (Exception e) {
            LogUtil.logException(WelcomeActivity.logTag, e);
        }
        Intent intent = new Intent(activity, MainFlashActivity.class);
        // Identity check against the activity's current thread. If the screen is paused and
        // resumed during the 2000 ms wait, this thread is stale and only the newer one launches.
        if (activity.splashThread == this) {
            activity.startActivity(intent);
        }
    }
}
