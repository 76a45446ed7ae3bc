package com.baidu.rom.flash.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes PluginCheckTask's message 0 on the main thread: the phone is still running, so the
 * reboot or reset did not happen and the activity shows its failure.
 */
class PluginSpecHandler extends Handler {
    final PluginSpecActivity activity;

    PluginSpecHandler(PluginSpecActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.showFailure();
                break;

            default:
                break;
        }
    }
}
