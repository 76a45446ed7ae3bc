/*
 * Works through DeleteRomActivity's selected paths, using msg.what as the index of the next path
 * and advancing the activity's progress dialog. When the index passes the end, it clears the
 * selection, dismisses the dialog, logs a statistics event and finishes the activity.
 */
package com.baidu.rom.flash.ui;

import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.utils.LogUtil;

class DeleteProgressHandler extends Handler {

    final DeleteRomActivity activity;

    DeleteProgressHandler(final DeleteRomActivity activity) {
        this.activity = activity;
    }

    // Deletes one selected file per message, then posts the next index.
    @Override
    public void handleMessage(Message msg) {
        try {
            int i = msg.what;
            // Index 0 is the first message, so progress grows only once a deletion has run; with
            // three paths, messages 1, 2 and 3 each add one, and an empty selection finishes at
            // once.
            if (i > 0)
                activity.progressDialog.incrementProgressBy(1);
            if (i >= activity.selectedPaths.size()) {
                LogUtil.logVerbose(DeleteRomActivity.LOG_TAG, "i:" + i);
                activity.clearSelection();
                activity.progressDialog.dismiss();
                StatService.onEvent(activity.getApplicationContext(),
                        "Delete DLed pkg", "");
                activity.finish();
            } else {
                LogUtil.logVerbose(DeleteRomActivity.LOG_TAG, "delete file: "
                        + i);
                activity.deleteFileAt(i);
                ++i;
                sendMessage(obtainMessage(i));
            }
        } catch (Exception e) {
            LogUtil.logException(DeleteRomActivity.LOG_TAG, e);
        }
    }
}
