/*
 * Handles the root-failed screen. Retry clears the AppRootSemiView result-received flag that
 * RootFailedView.work() set, sets flashStatus to 1001 and calls selection.onAction(). Help passes
 * a fixed package name to launchPackage.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.R;

class RootFailedClickListener implements View.OnClickListener {
    final RootFailedView owner;

    RootFailedClickListener(RootFailedView view)
    {
        owner = view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.retry_get_root_permission:
            AppRootSemiView.setResultReceived(false);
            owner.flashStatus.setValue(1001);
            owner.selection.onAction();
            break;
        case R.id.app_failed_help:
            owner.launchPackage("com.baidu.lightos");
            break;
        }
    }
}
