/*
 * Click listener for the action bar's back area that closes the owning PluginSpecActivity by
 * calling finish().
 */
package com.baidu.rom.flash.plugin;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final PluginSpecActivity activity;

    BackClickListener(PluginSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
