package com.baidu.rom.flash.ubc;

import com.baidu.rom.flash.utils.LogUtil;

import org.apache.http.HttpResponse;

/**
 * Deletes the stored record only on HTTP 200. Any other status, or a null response, leaves it for
 * the next resend.
 */
class ReportResponseHandler implements ReportCallback {

    final ClientInfoManager manager;

    ReportResponseHandler(ClientInfoManager manager) {
        this.manager = manager;
    }


    @Override
    public void onResponse(HttpResponse response) {
        if (response != null && response.getStatusLine().getStatusCode() == 200) {
            LogUtil.logVerbose("ClientInfoManager", "data report success..., report url: " + manager.url);
            // Ids of 0 or -1 (a failed insert) are never deleted.
            if (manager.recordId > 0) {
                LogUtil.logVerbose("ClientInfoManager", "now delete record from database, id : " + manager.recordId);
                manager.database.deleteRecord(manager.recordId);
            }
        } else {
            LogUtil.logVerbose("ClientInfoManager", "data report fail..., report url: " + manager.url);
        }
    }


}
