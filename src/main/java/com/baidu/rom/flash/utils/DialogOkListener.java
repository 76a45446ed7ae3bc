/*
 * Click handler for a DialogActivity's OK button: it broadcasts the dialog-ok action, then
 * finishes the activity, mirroring the cancel handler.
 */
package com.baidu.rom.flash.utils;

import android.content.Intent;
import android.view.View;

class DialogOkListener implements View.OnClickListener {
    final DialogActivity activity;

    DialogOkListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendBroadcast(new Intent("com.baidu.easyroot.action.dialog.ok"));
        activity.finish();
    }
}
