/*
 * Click handler for a DialogActivity's cancel button: it broadcasts the dialog-cancel action so
 * receivers learn the choice, then finishes the activity.
 */
package com.baidu.rom.flash.utils;

import android.content.Intent;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    final DialogActivity activity;

    DialogCancelListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendBroadcast(new Intent("com.baidu.easyroot.action.dialog.cancel"));
        activity.finish();
    }
}
