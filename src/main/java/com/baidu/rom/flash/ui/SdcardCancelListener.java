/*
 * Cancels package picking: it clears the selected path to an empty string and closes the screen
 * without calling setResult here.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class SdcardCancelListener implements View.OnClickListener {
    final SdcardPackageActivity activity;

    SdcardCancelListener(SdcardPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectedPackage = "";
        activity.finish();
    }
}
