/*
 * Retry handler that calls AppNotRootView.hide(), which resets the init status and invokes the
 * callback.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.view.View;

class RetryRootClickListener implements View.OnClickListener {

    final AppNotRootView view;

    RetryRootClickListener(AppNotRootView view) {
        this.view = view;
    }

    public void onClick(View v) {
        view.hide();
    }

}
