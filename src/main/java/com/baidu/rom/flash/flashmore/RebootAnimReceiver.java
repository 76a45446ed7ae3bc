/*
 * Relays download and storage broadcasts to the reboot animation screen. Progress and completion
 * broadcasts go only to the activity's installer, the RootDownloadHelper that NoRootDialog stores
 * there, so they are dropped while that field is null. A successful completion records the
 * download in AppPreferences and shows the install dialog, while a failure maps its error code to
 * a message. The two storage actions show long toasts.
 */
package com.baidu.rom.flash.flashmore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.Util;

class RebootAnimReceiver extends BroadcastReceiver {

    final RebootAnimSpecActivity activity;

    public RebootAnimReceiver(RebootAnimSpecActivity activity) {
        super();
        this.activity = activity;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.rom.flash.download.complete");
        filter.addAction("com.baidu.rom.flash.download.progress");
        filter.addAction("broadcast_space_not_enough");
        filter.addAction("broadcast_no_sdcard");

        activity.registerReceiver(this, filter);
    }

    public void unregister() {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent, and further down an empty action, are ignored.
        if (null == context || null == intent) {
            return;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {

            if ("com.baidu.rom.flash.download.progress".equals(action)) {
                if (activity.installer != null) {
                    // Missing extras default to 0.
                    int progress = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
                    long currentSize = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0);
                    long totalSize = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0);
                    activity.installer.updateProgress(progress, currentSize, totalSize);
                }
                return;
            }

            if ("com.baidu.rom.flash.download.complete".equals(action)) {
                if (activity.installer != null) {
                    activity.installer.dismissDialog();

                    // A missing result defaults to 1, so it is treated as a failure; only 0 counts
                    // as success.
                    int result = intent.getIntExtra("com.baidu.rom.flash.intent.result", 1);
                    if (result == 0) {
                        AppPreferences.setRootAppDownload(activity, true);
                        activity.installer
                                .showInstallDialog("BaiduRoot.apk");
                    } else {
                        // A missing error code defaults to 4 before it is mapped to a string
                        // resource.
                        int err = intent.getIntExtra("com.baidu.rom.flash.intent.result.extra", 4);
                        int res = Util.getErrorStringRes(err);
                        int errorRes = R.string.network_unstable;
                        // When getErrorStringRes returns -1, network_unstable is shown instead;
                        // any other value is used as the message.
                        if (res != -1) {
                            errorRes = res;
                        }
                        Toast.makeText(activity, errorRes, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                return;
            }

            if ("broadcast_space_not_enough".equals(action)) {
                Toast.makeText(activity, R.string.download_space_not_enought, Toast.LENGTH_LONG).show();
                return;
            }

            if ("broadcast_no_sdcard".equals(action)) {
                Toast.makeText(activity, R.string.sdcard_err_cannot_find, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

}
