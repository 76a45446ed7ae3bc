/*
 * Closes the folder chooser when its close control is tapped, by finishing the held activity.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class ChangeDirCloseListener implements View.OnClickListener {
    final ChangeDirActivity activity;

    ChangeDirCloseListener(ChangeDirActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
