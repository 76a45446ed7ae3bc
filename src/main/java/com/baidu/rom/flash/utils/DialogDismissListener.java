/*
 * Click handler that only dismisses the given message dialog; the RootDownloadHelper reference is
 * stored but not used when the click is handled.
 */
package com.baidu.rom.flash.utils;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class DialogDismissListener implements View.OnClickListener {
    final RootDownloadHelper host;
    final MessageDialog dialog;

    DialogDismissListener(RootDownloadHelper host, MessageDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
