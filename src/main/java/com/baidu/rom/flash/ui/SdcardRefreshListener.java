/*
 * Refreshes the package list by calling the activity's loadPackages again when the refresh control
 * is tapped.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class SdcardRefreshListener implements View.OnClickListener {
    final SdcardPackageActivity activity;

    SdcardRefreshListener(SdcardPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadPackages();
    }
}
