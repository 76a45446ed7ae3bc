/*
 * Click handler that closes DeleteRomActivity by calling finish, without deleting anything or
 * changing the selection.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class DeleteRomFinishListener implements View.OnClickListener {

    final DeleteRomActivity activity;

    DeleteRomFinishListener(final DeleteRomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
