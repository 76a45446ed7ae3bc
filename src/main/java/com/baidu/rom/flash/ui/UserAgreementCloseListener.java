/*
 * Closes the user agreement screen when the title bar's back area is tapped, by finishing the
 * activity.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class UserAgreementCloseListener implements View.OnClickListener {

    final UserAgreementActivity activity;

    UserAgreementCloseListener(UserAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
