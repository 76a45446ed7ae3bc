/*
 * Help-button handler on the root-failed screen: a click asks the view to launch or fetch the root
 * app, and other view ids are ignored.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.R;

class RootFailedHelpClickListener implements View.OnClickListener {
    final PhoneRootFailedView owner;

    RootFailedHelpClickListener(PhoneRootFailedView view) {
        owner = view;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.root_failed_help:
            owner.launchRootApp("com.baidu.easyroot");
            break;
        }
    }
}
