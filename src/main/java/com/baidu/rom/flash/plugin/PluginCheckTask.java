/*
 * Background work started from PluginSpecActivity's action button. It checks for su and root, then
 * runs a master clear when the activity's action is 2 and a reboot to recovery otherwise. Every
 * path, including both failed checks, ends by posting message 0 to the activity's handler, with
 * the same what and no data.
 */
package com.baidu.rom.flash.plugin;

import com.baidu.rom.flash.utils.RootUtils;

class PluginCheckTask implements Runnable {
    final PluginSpecActivity activity;

    PluginCheckTask(PluginSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!RootUtils.isSuAvailable()) {
            activity.handler.sendMessage(activity.handler.obtainMessage(0));
            return;
        }

        if (!RootUtils.isRooted()) {
            activity.handler.sendMessage(activity.handler.obtainMessage(0));
            return;
        }

        if (activity.action == 2) {
            RootUtils.masterClear();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.handler.sendMessage(activity.handler.obtainMessage(0));
        } else {
            RootUtils.rebootToRecovery();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.handler.sendMessage(activity.handler.obtainMessage(0));
        }
    }
}
