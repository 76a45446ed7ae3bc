/*
 * Sets the welcome background on the UI thread from messages sent by SplashThread. Code 1 picks
 * the built-in welcome image; code 2 picks the drawable stored in WelcomeActivity.onlineDrawable.
 * Other codes are ignored.
 */
package com.baidu.rom.flash.ui;

import android.os.Handler;
import android.os.Message;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.LogUtil;

class SplashHandler extends Handler {

    final WelcomeActivity activity;

    SplashHandler(WelcomeActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            activity.background
                    .setBackgroundResource(R.drawable.welcome_background);
            LogUtil.logVerbose(WelcomeActivity.logTag, "go nomal");
            break;
        case 2:
            activity.background.setBackgroundDrawable(WelcomeActivity.onlineDrawable);
            break;
        }
    }
}
