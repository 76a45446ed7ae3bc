/*
 * Receives package stats from the system size query and turns them into the matching AppSizeInfo's
 * total, external and internal sizes, then hands the record to the manager's listener. The work
 * runs under the manager's static lock. Newer PackageStats fields are read by reflection, gated on
 * the cached SDK level.
 */
package com.baidu.rom.flash.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.io.File;

class AppStatsObserver extends IPackageStatsObserver.Stub {
    final InstalledAppManager owner;

    AppStatsObserver(InstalledAppManager mgr) {
        owner = mgr;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        synchronized (InstalledAppManager.lock) {
            // Stats for a package not in the map, or stats that arrive while the map is null, are
            // dropped and the listener is not called.
            if (stats == null || owner.installedApps == null) {
                return;
            }
            AppSizeInfo asi = (AppSizeInfo) owner.installedApps
                    .get(stats.packageName);
            if (asi != null) {
                asi.totalSize = stats.codeSize + stats.dataSize
                        + stats.cacheSize;
                // system apps: add the sizes of the apk and its odex file
                if ((asi.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    String sourceDir = asi.appInfo.sourceDir;
                    if (sourceDir != null && sourceDir.length() > 0) {
                        File apkFile = new File(sourceDir);
                        // The odex path replaces the last four characters with .odex, so
                        // /system/app/Foo.apk gives /system/app/Foo.odex.
                        File odexFile = new File(sourceDir.substring(0,
                                sourceDir.length()
                                        - ".apk".length())
                                + ".odex");
                        asi.totalSize += FileUtil.getFileSize(apkFile)
                                + FileUtil.getFileSize(odexFile);
                    }
                }
                // Reflected fields read as 0 when absent. Level 11 adds the external obb, data,
                // media and cache sizes, and level 14 also adds external code.
                if (InstalledAppManager.sdkVersion >= 11) {
                    asi.externalSize = owner.readStatsField(stats,
                            "externalObbSize")
                            + owner.readStatsField(stats, "externalDataSize")
                            + owner.readStatsField(stats, "externalMediaSize")
                            + owner.readStatsField(stats, "externalCacheSize");
                }
                if (InstalledAppManager.sdkVersion >= 14) {
                    asi.externalSize += owner.readStatsField(stats,
                            "externalCodeSize");
                }
                // Internal size is code plus data, plus external data and code on newer levels.
                // For example, code 10, data 5, external data 3 and external code 2 on level 14
                // give 20.
                asi.internalSize = stats.codeSize + stats.dataSize;
                if (InstalledAppManager.sdkVersion >= 11) {
                    asi.internalSize += owner.readStatsField(stats,
                            "externalDataSize");
                }
                if (InstalledAppManager.sdkVersion >= 14) {
                    asi.internalSize += owner.readStatsField(stats,
                            "externalCodeSize");
                }
            }
            if (asi == null) {
                return;
            }
            // Negative sums are clamped to zero before the listener sees them.
            asi.totalSize = (asi.totalSize > 0) ? asi.totalSize : 0;
            asi.externalSize = (asi.externalSize > 0) ? asi.externalSize : 0;
            asi.internalSize = (asi.internalSize > 0) ? asi.internalSize : 0;
            if (owner.listener != null) {
                owner.listener.onSizeComputed(asi);
            }
        }
    }
}
