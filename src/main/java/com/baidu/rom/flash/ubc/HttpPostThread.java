package com.baidu.rom.flash.ubc;

import org.apache.http.HttpEntity;

/**
 * Runs one HttpReporter.postSync off the caller's thread.
 */
class HttpPostThread extends Thread {
    private final String url;
    private final HttpEntity entity;
    private final ReportCallback callback;

    HttpPostThread(String url, HttpEntity entity, ReportCallback callback) {
        this.url = url;
        this.entity = entity;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpReporter.postSync(url, entity, callback);
    }
}
