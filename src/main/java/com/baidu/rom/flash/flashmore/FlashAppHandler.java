/*
 * Runs on the given looper and ends the list screen's loading state when message 500 arrives from
 * FlashAppLoadTask: the progress bar is hidden, the list is shown, and the adapter is refreshed if
 * it exists yet. Other codes are ignored.
 */
package com.baidu.rom.flash.flashmore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class FlashAppHandler extends Handler {

    final FlashApp app;

    FlashAppHandler(FlashApp app, Looper looper) {
        super(looper);
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 500:
                app.progressBar.setVisibility(View.GONE);
                app.listView.setVisibility(View.VISIBLE);
                if (app.adapter != null) {
                    app.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
