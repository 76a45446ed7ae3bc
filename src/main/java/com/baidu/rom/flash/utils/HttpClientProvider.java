package com.baidu.rom.flash.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The one HttpClient that the update check and the flash-info query share.
 */
public class HttpClientProvider {
    private static HttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return httpClient;
    }
}
