package com.baidu.rom.flash.lightrom.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final LightRomSelectActivity activity;

    CloseClickListener(LightRomSelectActivity lightRomSelectActivity) {
        activity = lightRomSelectActivity;
    }

    public void onClick(View view) {
        activity.finish();
    }
    
}
