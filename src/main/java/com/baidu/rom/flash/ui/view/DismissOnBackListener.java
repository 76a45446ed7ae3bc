/*
 * Dismisses the dialog on the back key and consumes that key. Returning false for any other key
 * lets the dialog handle it normally.
 */
package com.baidu.rom.flash.ui.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissOnBackListener implements DialogInterface.OnKeyListener {

    final PhoneRootFailedView view;

    DismissOnBackListener(PhoneRootFailedView v) {
        view = v;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }

        return false;
    }
}
