/*
 * Broadcast receiver that relays intents for the download progress and download complete actions
 * to whichever SemiView the select activity currently shows. register() and unregister() must be
 * called as a pair on the same activity.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class DownloadReceiver extends BroadcastReceiver {

    final LightRomSelectActivity activity;

    public DownloadReceiver(LightRomSelectActivity activity) {
        this.activity = activity;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.rom.flash.download.complete");
        filter.addAction("com.baidu.rom.flash.download.progress");

        activity.registerReceiver(this, filter);
    }
    
    public void unregister() {
        activity.unregisterReceiver(this);
    }

    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        
        // A broadcast that arrives while no page is current is dropped.
        if (activity.currentPage == null) {
            return;
        }
        
        activity.currentPage.onBroadcast(intent);
    }
    
}
