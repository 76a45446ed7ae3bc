/*
 * Handles clicks on the no-network retry button of an AppUpdateView by calling its work() again,
 * which rechecks the network and redraws the screen.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.R;

class AppUpdateClickListener implements View.OnClickListener {

    final AppUpdateView owner;

    AppUpdateClickListener(AppUpdateView view)
    {
        owner = view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.network_retry:
            owner.work();
            break;
        }
    }
}
