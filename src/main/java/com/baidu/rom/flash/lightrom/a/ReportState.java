/*
 * Holds the root, push-all and uninstall-all values sent by UsageReporter. The Context constructor
 * reads them from RootUtils and AppPreferences, while state stays 0 until a caller sets it.
 */
package com.baidu.rom.flash.lightrom.a;

import android.content.Context;

import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.RootUtils;

public class ReportState {
    public boolean rooted = false;
    public String pushAll = " ";
    public String uninstallAll = " ";
    public int state = 0;

    public ReportState() {
    }

    public ReportState(Context context) {
        rooted = RootUtils.isSuAvailable();
        pushAll = AppPreferences.getPushAll(context);
        uninstallAll = AppPreferences.getUninstallAll(context);
    }
}
