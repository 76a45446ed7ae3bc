/*
 * Main-thread handler that takes the root check result from the message's what value, stores it on
 * the DownloadingView and calls hide().
 */
package com.baidu.rom.flash.lightrom.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RootCheckHandler extends Handler {

    final DownloadingView view;

    public RootCheckHandler(DownloadingView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Must be set before hide(), which maps it to an init status.
        view.resultCode = msg.what;
        view.hide();
    }

}
