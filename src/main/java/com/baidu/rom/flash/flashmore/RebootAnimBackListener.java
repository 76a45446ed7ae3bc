/*
 * Click handler that closes its RebootAnimSpecActivity; that screen's action bar back area uses
 * it.
 */
package com.baidu.rom.flash.flashmore;

import android.view.View;

class RebootAnimBackListener implements View.OnClickListener {

    final RebootAnimSpecActivity activity;

    RebootAnimBackListener(RebootAnimSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
