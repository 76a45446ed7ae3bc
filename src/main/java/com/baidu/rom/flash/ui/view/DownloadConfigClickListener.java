/*
 * Routes clicks on the no-network retry button back to DownloadConfigView.work(), which rechecks
 * the network and either shows the error again or starts fetching.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.R;

class DownloadConfigClickListener implements View.OnClickListener {

    final DownloadConfigView owner;

    DownloadConfigClickListener(DownloadConfigView view) {
        owner = view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.network_retry:
            owner.work();
            break;
        default:
            break;
        }
    }
}
