package com.baidu.rom.flash.ubc;

import org.apache.http.HttpResponse;

/**
 * The callback interface for a report action.
 *
 */
public interface ReportCallback {

    /**
     * May receive null when the request threw an exception, so check for null before reading the
     * status.
     */
    public void onResponse(HttpResponse response);


}
