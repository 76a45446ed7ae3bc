/*
 * Accepts a tag and a message and discards both, producing no output.
 */
package com.baidu.rom.flash.lightrom.b;

public class EventLogger {

    public static void log(String tag, String message) {
        // Logging is disabled.
    }

}
