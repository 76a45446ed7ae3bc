/*
 * Lets the back key close a dialog: it dismisses the dialog and returns true to consume the key,
 * while any other key returns false and gets the dialog's default handling.
 */
package com.baidu.rom.flash.ui.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    final RootFailedView owner;

    BackKeyDismissListener(RootFailedView view)
    {
        owner = view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
