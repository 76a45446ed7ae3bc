/*
 * Handler on the given looper for the reboot animation screen. Message 0 sets the ab_title view
 * from animItem and calls loadData; message 2 calls updateButton.
 */
package com.baidu.rom.flash.flashmore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.baidu.rom.flash.R;

class RebootAnimSpecHandler extends Handler {

    final RebootAnimSpecActivity activity;

    public RebootAnimSpecHandler(RebootAnimSpecActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 0:
                TextView tv = (TextView) activity.findViewById(R.id.ab_title);
                // animItem must be set before message 0 is sent, or this line throws.
                tv.setText(activity.animItem.title);

                activity.loadData();
                break;

            case 2:
                activity.updateButton();
                break;
        }

        super.handleMessage(msg);

    }

}
