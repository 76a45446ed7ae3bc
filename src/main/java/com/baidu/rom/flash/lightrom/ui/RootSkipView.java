/*
 * Step screen that shows nothing. show() calls hide() at once, which sets the init status to 10
 * and invokes the callback, so the flow moves on without user input.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.ui.common.ActionCallback;

public class RootSkipView extends SemiView {

    public RootSkipView(Activity activity, LinearLayout container, ActionCallback callback) {
        super(activity, container, callback);
    }

    @Override
    public void show() {
        super.show();
        hide();
    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
    }

    @Override
    public void hide() {
        super.hide();
        LightRomPrefs.setInitStatus(context, 10);
        callback.onAction();
    }

}
