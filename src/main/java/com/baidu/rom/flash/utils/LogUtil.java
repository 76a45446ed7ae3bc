/*
 * Callers such as FileUtil log through these methods, so their messages produce no output; adding
 * a body to one method turns that level on for every caller.
 */
package com.baidu.rom.flash.utils;

/**
 * Logging entry points; all of them are no-ops.
 */
public class LogUtil {
	
    public static void logDebug(String tag, String message) {
    }
    
    public static void logInfo(String tag, String message) {
    }
    
    public static void logError(String tag, String message) {
    }
    
    public static void logVerbose(String tag, String message) {
    }
    
    public static void logException(String tag, Exception e) {
    }
}
