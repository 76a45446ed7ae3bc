/*
 * Runs off the main thread, finds the reboot animation whose id equals the screen's animId, stores
 * it in animItem and posts message 0 to the screen's handler. Nothing is posted when no id
 * matches.
 */
package com.baidu.rom.flash.flashmore;

import java.util.ArrayList;

class RebootAnimLoadTask implements Runnable {

    final RebootAnimSpecActivity activity;

    RebootAnimLoadTask(RebootAnimSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<RebootAnimItem> items = FlashMoreManager.getInstance(activity).getRebootAnimList();
        for (RebootAnimItem item : items) {
            if (item.id == activity.animId) {
                activity.animItem = item;
                activity.handler.sendMessage(activity.handler.obtainMessage(0));
                break;
            }
        }
    }
}
