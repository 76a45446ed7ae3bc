package com.baidu.rom.flash.flashmore;

import android.view.View;

/**
 * Click handler for the back area that closes the reboot animation detail screen.
 */
class RebootAnimBackListener implements View.OnClickListener {

    final RebootAnimSpecActivity activity;

    RebootAnimBackListener(RebootAnimSpecActivity rebootanimspecactivity) {
        activity = rebootanimspecactivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
