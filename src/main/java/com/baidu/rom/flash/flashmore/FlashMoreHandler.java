/*
 * Runs on the looper it is given, and on message code 500 (the code FlashMoreLoadTask sends)
 * builds a grid adapter from the view's loaded list, attaches it, and swaps the progress bar for
 * the grid.
 */
package com.baidu.rom.flash.flashmore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class FlashMoreHandler extends Handler {

    final FlashMoreView view;

    FlashMoreHandler(FlashMoreView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 500:
                // The adapter is created here, on the handler's thread, after the worker has
                // already assigned flashMoreList.
                view.adapter = new FlashGridAdapter(view.activity, view.flashMoreList);
                view.gridView.setAdapter(view.adapter);
                view.progressBar.setVisibility(View.GONE);
                view.gridView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

}
