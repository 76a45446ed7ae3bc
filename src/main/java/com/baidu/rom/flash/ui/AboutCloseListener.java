/*
 * Closes the about screen when its close control is tapped, by finishing the activity it holds.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class AboutCloseListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutCloseListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
