/*
 * Refreshes a DeleteProgressDialog's counter label from its bar. On any message it reads the bar's
 * progress and max and formats them into the dialog's format string, or clears the label when
 * there is no format.
 */
package com.baidu.rom.flash.widget;

import android.os.Handler;
import android.os.Message;

/**
 * to show progress
 * 
 */
class ProgressTextHandler extends Handler {

    final DeleteProgressDialog dialog;

    ProgressTextHandler(DeleteProgressDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int progress = dialog.progressBar.getProgress();
        int max = dialog.progressBar.getMax();
        if (dialog.progressFormat != null) {
            String format = dialog.progressFormat;
            dialog.progressNumberView.setText(String.format(format, progress, max));
        } else {
            dialog.progressNumberView.setText("");
        }
    }
}
