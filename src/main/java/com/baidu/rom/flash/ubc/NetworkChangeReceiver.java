/*
 * Listens for connectivity broadcasts and, whenever the network is up, starts a ResendRecordsTask
 * that resends stored reports.
 */
package com.baidu.rom.flash.ubc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.rom.flash.utils.Util;

public class NetworkChangeReceiver extends BroadcastReceiver {

    Context context;
    ReportDatabase database;
    @Override
    protected void finalize() throws Throwable {
        database = null;
        super.finalize();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Saved before the task starts, because the task reads this context to open the database
        // and build its managers.
        this.context = context;
        String action = intent.getAction();
        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (Util.isNetworkConnected(context))
                new ResendRecordsTask(this).execute();
        }
    }

}
