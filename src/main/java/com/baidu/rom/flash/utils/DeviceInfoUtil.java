/*
 * Static helpers that read device and package identity: the IMEI through TelephonyManager, a
 * package's versionName through PackageManager, and the CUID through CommonParam.getCUID.
 */
package com.baidu.rom.flash.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.baidu.android.common.util.CommonParam;

public class DeviceInfoUtil {

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Returns null when the telephony system service is unavailable.
        if (telephonyManager != null) {
            return telephonyManager.getDeviceId();
        } else {
            return null;
        }
    }

    public static String getPackageVersionName(Context context, String packageName) {
        String version = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getCuid(Context context) {
        return CommonParam.getCUID(context);
    }
}
