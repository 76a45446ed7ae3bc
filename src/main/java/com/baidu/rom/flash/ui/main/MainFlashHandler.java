/*
 * Main-thread handler that treats every message as an update notice: it casts msg.obj to
 * UpdateInfo and asks the activity to show the update dialog. msg.what is ignored, so any message
 * posted here must carry an UpdateInfo or the cast fails.
 */
package com.baidu.rom.flash.ui.main;

import android.os.Handler;
import android.os.Message;

import update.model.UpdateInfo;

class MainFlashHandler extends Handler {
        final MainFlashActivity activity;

        MainFlashHandler(MainFlashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.showUpdateDialog((UpdateInfo) msg.obj);
        }
    }
