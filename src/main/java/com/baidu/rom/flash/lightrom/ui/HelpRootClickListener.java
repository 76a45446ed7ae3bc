/*
 * Help handler for AppNotRootView. It resets the init status, then tries to open the helper app by
 * package name. If that fails, it starts the install flow for the helper's package and writes any
 * failure reason into the view's tip text.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.view.View;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;

class HelpRootClickListener implements View.OnClickListener {

    final AppNotRootView view;

    HelpRootClickListener(AppNotRootView view) {
        this.view = view;
    }

    public void onClick(View v) {
        LightRomPrefs.setInitStatus(view.context, 10);
        if (!view.downloader.launchApp("com.baidu.lightos")) {
            int result = view.downloader.startInstallFlow("LightSystem.apk",
                    "http://storage.example/lightos%2FLightOS.apk");
            // Results 1, 2 and 3 select the network, storage and app-not-root messages. Other
            // values leave the tip text unchanged.
            switch (result) {
            case 1:
                view.tipText.setText(view.context.getString(R.string.network_unuse));
                break;
            case 2:
                view.tipText.setText(view.context.getString(R.string.sdcard_err_cannot_find));
                break;
            case 3:
                view.tipText.setText(view.context.getString(R.string.app_not_root_tip));
                break;
            default:
                break;
            }
        }
    }

}
