/*
 * Receives the outcome of one post and deletes the matching stored row from the manager's database
 * only when the status is 200.
 */
package com.baidu.rom.flash.ubc;

import com.baidu.rom.flash.utils.LogUtil;

import org.apache.http.HttpResponse;

class ReportResponseHandler implements ReportCallback {

    final ClientInfoManager manager;

    /** The record this handler's post carries, kept apart from the manager's later posts. */
    final long recordId;

    ReportResponseHandler(ClientInfoManager manager, long recordId) {
        this.manager = manager;
        this.recordId = recordId;
    }


    @Override
    public void onResponse(HttpResponse response) {
        if (response != null && response.getStatusLine().getStatusCode() == 200) {
            // manager.url is the manager's latest url, which may come from a later call than this
            // handler's post.
            LogUtil.logVerbose("ClientInfoManager", "data report success..., report url: " + manager.url);
            // Ids from a successful insert start at 1; the -1 from a failed insert is skipped, so
            // no delete is attempted.
            if (recordId > 0) {
                LogUtil.logVerbose("ClientInfoManager", "now delete record from database, id : " + recordId);
                manager.database.deleteRecord(recordId);
            }
        } else {
            LogUtil.logVerbose("ClientInfoManager", "data report fail..., report url: " + manager.url);
        }
    }


}
