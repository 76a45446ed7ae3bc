/*
 * Runs off the UI thread: fetches the list through the manager, stores it on the view, then
 * signals the view's handler with message 500.
 */
package com.baidu.rom.flash.flashmore;

class FlashMoreLoadTask implements Runnable {

    final FlashMoreView view;

    FlashMoreLoadTask(FlashMoreView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.flashMoreList = FlashMoreManager.getInstance(view.activity).getFlashMoreList();
        view.handler.removeMessages(500);
        view.handler.sendEmptyMessage(500);
    }

}
