/*
 * Dialog key listener that dismisses the dialog when Back is pressed and returns false for all
 * other keys, leaving them to the dialog's normal handling.
 */
package com.baidu.rom.flash.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener {

    final RootDownloadHelper host;

    BackKeyDismissListener(RootDownloadHelper host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
