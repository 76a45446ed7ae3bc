/*
 * Click handler that closes GuideActivity by calling finish, with no other effect.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class GuideCloseListener implements View.OnClickListener {

    final GuideActivity activity;

    GuideCloseListener(final GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
