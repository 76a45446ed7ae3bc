/*
 * Stand-in for the vendor device-id SDK's CommonParam, which can't be had here. It derives a
 * stable id for the phone from the phone's own ids.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonParam {
    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String seed = android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL + "|" + androidId;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes());
            StringBuilder id = new StringBuilder();
            for (byte b : digest) {
                id.append(String.format("%02X", b & 0xff));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            return seed;
        }
    }
}
