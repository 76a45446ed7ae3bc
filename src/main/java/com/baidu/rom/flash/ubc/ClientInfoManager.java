/*
 * Turns a report string into bytes, XOR-encodes them and starts an asynchronous HTTP post, with a
 * ReportResponseHandler that deletes the stored row once the server answers 200. saveAndSubmit
 * first inserts the url and data into ReportDatabase, so the row survives an offline or failed
 * attempt. submitRecord resends a row that already has an id and does not touch the database. The
 * url, data and recordId fields hold the latest submission and each call overwrites them, while
 * each handler keeps its own id.
 */
package com.baidu.rom.flash.ubc;

import android.content.Context;

import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;

/**
 * Posts report data. saveAndSubmit stores the data first so a failed post can be resent later. Each
 * post gets its own response handler, which keeps the id of the record that post carries.
 */
public class ClientInfoManager {
    long recordId = 0;
    String url;
    ReportDatabase database;
    /**
     * Static, so each new instance replaces the context held for all instances; only the
     * application context is kept.
     */
    static Context appContext;

    private String data;

    public ClientInfoManager(Context context) {
        appContext = context.getApplicationContext();
        database = ReportDatabase.getInstance(appContext);
    }

    /**
     * Returns null for null data or if UTF-8 is unavailable; both callers then skip the post and
     * return false.
     */
    private byte[] encodeData(String data) {
        byte[] dataBytes = null;
        try {
            if (data != null) {
                dataBytes = data.getBytes("UTF-8");
                // every byte of the payload is XORed with 7 before sending
                for (int i = 0; i < dataBytes.length; ++i) {
                    dataBytes[i] = (byte)(dataBytes[i] ^ 7);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            dataBytes = null;
        }

        return dataBytes;
    }



    /*
     * submit record.
     */
    public boolean submitRecord(long id, String url, String data) {
        // True means a post was started, not that it succeeded; the outcome reaches the handler
        // later. Nothing is written to the database here, so the id passed in must already name a
        // stored row for the delete on success to match.
        boolean ret = false;
        if (url != null && data != null) {
            recordId = id;
            this.url = url;
            this.data = data;
            LogUtil.logVerbose("ClientInfoManager", "submit url: " + url);
            LogUtil.logVerbose("ClientInfoManager", "submit data: " + data);
            byte[] dataBytes = encodeData(data);
            if (dataBytes != null) {
                ret = true;
                HttpReporter.postAsync(url, new ByteArrayEntity(dataBytes),
                        new ReportResponseHandler(this, recordId));
            }
        }
        return ret;
    }
    /*
     * save and submit record.
     */
    public boolean saveAndSubmit(String url, String data) {
        boolean ret = false;
        if (url != null && data != null) {
            this.url = url;
            this.data = data;
            // The row is stored before any network check, so an offline call leaves it for a later
            // resend; if the insert fails the id is -1, which the handler's recordId > 0 test
            // skips.
            recordId = this.database.insertRecord(this.url, this.data);
            LogUtil.logVerbose("ClientInfoManager", "submit url: " + url);
            LogUtil.logVerbose("ClientInfoManager", "submit data: " + data);
            LogUtil.logVerbose("ClientInfoManager", "submit id : " + recordId);
            // When offline, the method returns false but the row stays saved.
            if (Util.isNetworkConnected(appContext)) {
                byte[] dataBytes = encodeData(data);
                if (dataBytes != null) {
                    ret = true;
                    HttpReporter.postAsync(url, new ByteArrayEntity(dataBytes),
                            new ReportResponseHandler(this, recordId));
                }
            }
        }
        return ret;
    }

}
