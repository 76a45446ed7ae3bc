/*
 * Runs in the background to resend every stored report, oldest first, through the receiver's
 * context and the shared ReportDatabase.
 */
package com.baidu.rom.flash.ubc;

import android.os.AsyncTask;

import com.baidu.rom.flash.utils.LogUtil;

import java.util.ArrayList;

class ResendRecordsTask extends AsyncTask<Void, Void, Void> {
    final NetworkChangeReceiver receiver;

    ResendRecordsTask(NetworkChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogUtil.logVerbose("NetworkChangeReceiver", "network opend");
        receiver.database = ReportDatabase.getInstance(receiver.context);
        ArrayList<ReportRecord> records = new ArrayList<ReportRecord>();
        // load
        receiver.database = ReportDatabase.getInstance(receiver.context);
        records = receiver.database.loadRecords();

        if (records != null && records.size() > 0) {
            int size = records.size();
            // Each record gets its own ClientInfoManager, so its handler keeps that row's id.
            // submitRecord keeps the row, which is deleted only after a 200 answer, so a failed
            // resend stays for the next connectivity event.
            for (int i = 0; i < size; ++i) {
                ReportRecord record = records.get(i);
                String url = record.getUrl();
                // packet is null, remove from database
                if (record.getData() == null) {
                    receiver.database.deleteRecord(record.getRecordId());
                } else {
                    new ClientInfoManager(receiver.context).submitRecord(record.getRecordId(), url, record.getData());
                }
            }
        }

        return null;
    }

}
