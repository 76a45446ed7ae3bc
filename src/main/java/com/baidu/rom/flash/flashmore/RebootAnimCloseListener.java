/*
 * Click listener that finishes the reboot-animation activity it was built with, closing that
 * screen.
 */
package com.baidu.rom.flash.flashmore;

import android.view.View;

class RebootAnimCloseListener implements View.OnClickListener {

    final FlashRebootAnimation activity;

    RebootAnimCloseListener(FlashRebootAnimation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
