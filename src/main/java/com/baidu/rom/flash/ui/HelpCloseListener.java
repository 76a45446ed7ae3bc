/*
 * Click handler that closes HelpActivity by calling finish, with no other effect.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class HelpCloseListener implements View.OnClickListener {

    final HelpActivity activity;

    HelpCloseListener(final HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
