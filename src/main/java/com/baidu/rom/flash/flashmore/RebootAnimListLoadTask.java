package com.baidu.rom.flash.flashmore;

class RebootAnimListLoadTask implements Runnable {

    final FlashRebootAnimation activity;

    RebootAnimListLoadTask(FlashRebootAnimation activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.items.addAll(FlashMoreManager.getInstance(activity).getRebootAnimList());
        activity.filterItems();
        activity.handler.sendMessage(activity.handler.obtainMessage(500));
    }

}
