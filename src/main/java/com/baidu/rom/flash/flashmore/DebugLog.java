/*
 * Tag-and-message logging hook; the body is empty, so each call produces no output.
 */
package com.baidu.rom.flash.flashmore;

public class DebugLog {

    public static void log(String tag, String msg) {
    }
}
