/*
 * Refills app.items from FlashMoreManager's flash app list and applies the activity's filterItems.
 * It then sends message 500 so FlashAppHandler reveals and refreshes the list.
 */
package com.baidu.rom.flash.flashmore;

class FlashAppLoadTask implements Runnable {

    final FlashApp app;

    FlashAppLoadTask(FlashApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.items.clear();
        app.items.addAll(FlashMoreManager.getInstance(app).getFlashAppList());
        app.filterItems();
        app.handler.sendMessage(app.handler.obtainMessage(500));
    }
}
