/*
 * Waits two seconds, checks for root through RootUtils, and broadcasts the boolean under the
 * action and extra key that AppRootSemiView.process expects.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Intent;

import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.RootUtils;

class RootJudgeThread extends Thread {

    final AppRootSemiView owner;

    RootJudgeThread(AppRootSemiView view) {
        owner = view;
    }

    @Override
    public void run() {
        // wait for root operation to finish
        try {
            // If the sleep is interrupted, the exception is only logged and the check runs early.
            Thread.sleep(2000L);
        } catch (Exception e) {
            LogUtil.logException("AppRootSemiView", e);
        }

        boolean result = RootUtils.isRooted();
        // send broadcast to notify UI of the root checking result
        Intent rootCheckIntent = new Intent("com.baidu.rom.flash.judge.app.root.result");
        rootCheckIntent.putExtra("com.baidu.rom.flash.intent.result", result);
        // Sent through the owner's application context.
        owner.context.sendBroadcast(rootCheckIntent);
        LogUtil.logVerbose("AppRootSemiView", "in app root judge thread(), result is :" + result);
    }
}
