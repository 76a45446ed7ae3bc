/*
 * Closes the ROM selection screen when its close control is tapped, by finishing the activity
 * passed in.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class SelectionCloseListener implements View.OnClickListener {
    final ROMSelectionActivity activity;

    SelectionCloseListener(ROMSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
