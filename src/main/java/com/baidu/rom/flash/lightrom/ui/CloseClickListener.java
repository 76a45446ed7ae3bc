/*
 * Click listener that finishes the select activity it was given, closing that screen.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final LightRomSelectActivity activity;

    CloseClickListener(LightRomSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.finish();
    }
    
}
