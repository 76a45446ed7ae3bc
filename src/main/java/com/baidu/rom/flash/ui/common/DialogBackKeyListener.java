/*
 * Key listener for dialogs that treats the back key as a request to quit: it dismisses the dialog,
 * exits the whole app through ApplicationManager and consumes the key, while every other key is
 * passed on unhandled.
 */
package com.baidu.rom.flash.ui.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.baidu.rom.flash.ui.ApplicationManager;

public class DialogBackKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            ApplicationManager.getInstance().exitApp();
            return true;
        }
        return false;
    }

}
