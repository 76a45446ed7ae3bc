/*
 * Handler on the given looper that calls the activity's updateButton for message code 0; every
 * message, handled or not, is then passed to the base Handler.
 */
package com.baidu.rom.flash.flashmore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AppSpecHandler extends Handler {

    final AppSpecActivity activity;

    public AppSpecHandler(AppSpecActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 0:
                activity.updateButton();
                break;
        }

        super.handleMessage(msg);

    }

}
