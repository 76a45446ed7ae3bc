/*
 * Forwards broadcasts to the ROM selection screen's semiView, which decides what each action
 * means. A null context or intent, or a semiView that is not set, is only logged, so such a
 * broadcast is dropped instead of throwing.
 */
package com.baidu.rom.flash.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.rom.flash.utils.LogUtil;

class ROMSelectionReceiver extends BroadcastReceiver {

    final ROMSelectionActivity activity;

    public ROMSelectionReceiver(ROMSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtil.logVerbose(ROMSelectionActivity.TAG,
                    "context or intent is null");
        } else {
            LogUtil.logVerbose(ROMSelectionActivity.TAG,
                    "action is:" + intent.getAction());
            LogUtil.logVerbose(ROMSelectionActivity.TAG,
                    "semiview is:" + activity.semiView);
            // semiView is read from the activity on each broadcast, so a view set after
            // registration is still reached.
            if (null != activity.semiView) {
                activity.semiView.process(intent);
            }
        }
    }
}
