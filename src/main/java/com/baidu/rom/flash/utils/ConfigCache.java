/*
 * Process-wide singleton around the stored activity status: every read goes back to preferences,
 * and every write goes to preferences first, then to the cached field.
 */
package com.baidu.rom.flash.utils;

import android.content.Context;

public class ConfigCache {
    private Context context;
    private static ConfigCache instance;
    private int value;
    private static Object lock = new Object();

    private ConfigCache(Context cxt) {
        context = cxt;
        value = AppPreferences.getActivityStatus(context);
    }

    public static ConfigCache getInstance(Context cxt) {
        synchronized (lock) {
            // Only the first context passed is kept; later calls get the same instance whatever
            // their argument.
            if (instance == null) {
                instance = new ConfigCache(cxt);
            }
            return instance;
        }
    }

    public int getValue() {
        value = AppPreferences.getActivityStatus(context);
        return value;
    }

    public void setValue(int value) {
        AppPreferences.setActivityStatus(context, value);
        this.value = value;
    }
}
