/*
 * Click handler that dismisses the message dialog it was built with; a cancel does nothing else.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class InstallCancelListener implements View.OnClickListener {
    final PhoneRootFailedView owner;
    final MessageDialog dialog;

    InstallCancelListener(PhoneRootFailedView view, MessageDialog dlg) {
        owner = view;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
