/*
 * Receiver that shows a long toast for two storage problems: not enough space, or no SD card
 * found. It ignores a null intent and any other action.
 */
package com.baidu.rom.flash.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.baidu.rom.flash.R;

class StorageErrorReceiver extends BroadcastReceiver
{
    final ManageDownloadActivity activity;

    StorageErrorReceiver(ManageDownloadActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Must be called before unregister; unregistering a receiver that was never registered makes
     * Android throw IllegalArgumentException.
     */
    public void register()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_space_not_enough");
        filter.addAction("broadcast_no_sdcard");
        activity.registerReceiver(this, filter);
    }

    public void unregister()
    {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        String what = intent.getAction();
        if ("broadcast_space_not_enough".equals(what))
        {
            Toast.makeText(activity, R.string.download_space_not_enought, Toast.LENGTH_LONG).show();
        }
        else if ("broadcast_no_sdcard".equals(what))
        {
            Toast.makeText(activity, R.string.sdcard_err_cannot_find, Toast.LENGTH_LONG).show();
        }
    }
}
