/*
 * Per-package record of total, external and internal sizes in bytes, filled in by the stats
 * observer and keyed by package name in the manager's map.
 */
package com.baidu.rom.flash.utils;

import android.content.pm.ApplicationInfo;

public class AppSizeInfo {
    public ApplicationInfo appInfo;
    public long totalSize;
    public long externalSize;
    public long internalSize;
    final InstalledAppManager owner;

    public AppSizeInfo(InstalledAppManager mgr) {
        owner = mgr;
    }
}
