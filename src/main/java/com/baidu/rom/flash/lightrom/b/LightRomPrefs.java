/*
 * Reads and writes four values in one private SharedPreferences file through static helpers.
 * Getters return 0 when a key was never written. Setters use commit, which writes synchronously
 * and returns whether the write succeeded. The completed and total download counts are separate
 * keys, each written by its own commit.
 */
package com.baidu.rom.flash.lightrom.b;

import android.content.Context;
import android.content.SharedPreferences;

public class LightRomPrefs {

    /**
     * The keys are private, so these values can be reached only through the helpers below.
     */
    private static final String KEY_INIT_STATUS = "pref_lightrom_init_status";
    private static final String KEY_AUTO_STATUS = "pref_lightrom_astatus";
    private static final String KEY_DOWNLOAD_COMPLETED = "pref_lightrom_download_completed";
    private static final String KEY_DOWNLOAD_TOTAL = "pref_lightrom_download_total";

    public static int getInitStatus(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_INIT_STATUS, 0);
    }

    public static boolean setInitStatus(Context context, int status) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.edit().putInt(KEY_INIT_STATUS, status).commit();
    }

    /**
     * Written independently of setDownloadTotal, so a reader between the two calls sees the new
     * completed count beside the old total.
     */
    public static boolean setDownloadCompleted(Context context, long completed) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.edit().putLong(KEY_DOWNLOAD_COMPLETED, completed).commit();
    }

    public static int getAutoStatus(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(KEY_AUTO_STATUS, 0);
    }

    public static boolean setAutoStatus(Context context, int status) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.edit().putInt(KEY_AUTO_STATUS, status).commit();
    }

    public static boolean setDownloadTotal(Context context, long total) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.edit().putLong(KEY_DOWNLOAD_TOTAL, total).commit();
    }

    public static long getDownloadCompleted(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(KEY_DOWNLOAD_COMPLETED, 0);
    }

    public static long getDownloadTotal(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(KEY_DOWNLOAD_TOTAL, 0);
    }

    /**
     * Every accessor reopens the same named file, so a value written by one helper is what the
     * matching getter reads.
     */
    private static SharedPreferences getPrefs(Context context) {
        final String PREF_NAME = "com.baidu.rom.flashlightrom";
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs;
    }

}
