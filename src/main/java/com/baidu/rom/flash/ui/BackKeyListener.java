/*
 * Dismisses a dialog of the downloading screen when the back key reaches it, and reports whether
 * the key was consumed.
 */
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
        // Returning true consumes the back key; other keys pass through unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            consumed = true;
        }
        return consumed;
    }
}
