package com.baidu.rom.flash.flashmore;

class RebootAnimLoadTask2 implements Runnable {

    final FlashRebootAnimation activity;

    RebootAnimLoadTask2(FlashRebootAnimation activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.items.addAll(FlashMoreManager.getInstance(activity).getRebootAnimList());
        activity.filterItems();
        activity.handler.sendMessage(activity.handler.obtainMessage(500));
    }

}
