/*
 * Background thread that waits, checks for su and root, and posts a result code to the view's
 * handler.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.os.Message;

import com.baidu.rom.flash.utils.RootUtils;

class RootCheckThread extends Thread {

    final DownloadingView view;

    RootCheckThread(DownloadingView view) {
        super();
        this.view = view;
    }
    
    @Override
    public void run() {
        try {
            // Waits 2000 ms. An exception during the sleep is swallowed and the check runs anyway.
            sleep(2000);
        } catch (Exception e) {
        }
        boolean hasSu = RootUtils.isSuAvailable();
        
        Message msg = null;
        // Code 0 means su exists and the root check passes. Code 2 means su exists but the root
        // check fails, and code 1 means no su. DownloadingView.hide() maps these to statuses 20,
        // 12 and 11.
        if (hasSu) {
            boolean isRoot = RootUtils.isRooted();
            if (isRoot) {
                msg = view.handler.obtainMessage(0);
            } else {
                msg = view.handler.obtainMessage(2);
            }
        } else {
            msg = view.handler.obtainMessage(1);
        }
        view.handler.sendMessage(msg);
    }

}
