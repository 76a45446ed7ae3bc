/*
 * Help handler for PhoneNotRootView. It resets the init status, then tries to open the root helper
 * app by package name. If that fails, it starts the install flow for the helper's package and
 * writes any failure reason into the view's failed text.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.view.View;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;

class PhoneRootHelpClickListener implements View.OnClickListener {

    final PhoneNotRootView view;

    PhoneRootHelpClickListener(PhoneNotRootView view) {
        this.view = view;
    }

    public void onClick(View v) {
        LightRomPrefs.setInitStatus(view.context, 10);
        if (!view.downloader.launchApp("com.baidu.easyroot")) {
            int result = view.downloader.startInstallFlow("BaiduRoot.apk",
                    "http://storage.example/easyroot%2FRoot.apk");
            // Results 1, 2 and 3 select the network, storage and phone-not-root messages. Other
            // values leave the text unchanged.
            switch (result) {
            case 1:
                view.failedText.setText(view.context.getString(R.string.network_unuse));
                break;
            case 2:
                view.failedText.setText(view.context.getString(R.string.sdcard_err_cannot_find));
                break;
            case 3:
                view.failedText.setText(view.context.getString(R.string.phone_not_root));
                break;
            default:
                break;
            }
        }
    }

}
