/*
 * Click handler that closes its AppSpecActivity; the action bar back area uses it.
 */
package com.baidu.rom.flash.flashmore;

import android.view.View;

class AppSpecBackListener implements View.OnClickListener {

    final AppSpecActivity activity;

    AppSpecBackListener(AppSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
