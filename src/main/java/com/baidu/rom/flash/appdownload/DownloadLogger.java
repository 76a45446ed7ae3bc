package com.baidu.rom.flash.appdownload;

/**
 * Callers still build their message strings before this empty call.
 */
public class DownloadLogger {
    // Logging is disabled; calls are no-ops
    public static void logEvent(String name,String content){
    }
}
