/*
 * Closes the package picker. Unlike the cancel button, it leaves selectedPackage as it is before
 * finishing.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class SdcardCloseListener implements View.OnClickListener {
    final SdcardPackageActivity activity;

    SdcardCloseListener(SdcardPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
