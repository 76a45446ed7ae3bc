/*
 * Posts an HTTP entity with a fresh Apache DefaultHttpClient and hands the response to a
 * ReportCallback. postAsync passes the work to an HttpPostThread and returns at once, while
 * postSync blocks and returns whether the status was 200.
 */
package com.baidu.rom.flash.ubc;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An util for http report.
 * 
 */
public class HttpReporter {

    /** function post action, which is aysnc. */
    public static void postAsync(final String url, final HttpEntity entity,
            final ReportCallback callback) {

        // A null url returns without starting a thread, so the callback is never called.
        if (url == null) {
            return;
        }
        HttpPostThread httpThread = new HttpPostThread(url, entity,
                callback);
        httpThread.start();

        return;
    }

    /** function post action, which is sync. */
    public static boolean postSync(String url, HttpEntity entity, ReportCallback callback) {
        boolean ret = false;
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(entity);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = httpClient.execute(httpPost);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                ret = true;
            }
        } catch (Exception e) {
            // Any exception during execute reaches the callback as a null response, because the
            // callback runs for every outcome; ReportResponseHandler treats null as a failure.
            response = null;
        }
        if (callback != null) {
            callback.onResponse(response);
        }
        // The callback has read the response; this frees the client's connection.
        httpClient.getConnectionManager().shutdown();
        return ret;
    }

}
