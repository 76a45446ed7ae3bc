/*
 * Click listener that closes the FlashApp screen by calling finish on it, whichever view was
 * clicked.
 */
package com.baidu.rom.flash.flashmore;

import android.view.View;

class FlashAppCloseListener implements View.OnClickListener {

    final FlashApp app;

    FlashAppCloseListener(FlashApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.finish();
    }
}
