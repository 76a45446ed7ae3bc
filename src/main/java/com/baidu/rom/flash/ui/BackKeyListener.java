package com.baidu.rom.flash.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final ROMDownloadingActivity activity;

    BackKeyListener(ROMDownloadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, other keys pass through
        // unhandled.
        if (keyCode == 4) {
            dialog.dismiss();
            consumed = true;
        }
        return consumed;
    }
}
