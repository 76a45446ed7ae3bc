/*
 * Singleton cache of installed applications, keyed by package name, with each name mapped to an
 * AppSizeInfo whose sizes arrive later. addApp stores the record, then asks the package manager
 * through a reflected getPackageSizeInfo call to report stats to the shared AppStatsObserver,
 * which fills in the record and notifies the listener. reload rebuilds the whole map, and
 * getInstalledApps reloads up to three times while the map is empty. Other helpers look up labels,
 * icons and the packages that handle the home screen or web links.
 */
package com.baidu.rom.flash.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.rom.flash.lightrom.b.EventLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class InstalledAppManager {
    Context context;
    private PackageManager packageManager;
    /**
     * Raw map from package name to AppSizeInfo; the stats observer reads it too.
     */
    HashMap installedApps;
    static Object lock = new Object();
    private static InstalledAppManager instance = null;
    /**
     * Set from Build.VERSION.SDK on every getInstance call, falling back to 10 when the string is
     * not a number.
     */
    static int sdkVersion;
    AppSizeListener listener;
    private AppStatsLoader loader;
    final IPackageStatsObserver.Stub statsObserver = new AppStatsObserver(this);

    private InstalledAppManager(Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();
        installedApps = new HashMap();
        // The loader thread starts as soon as the singleton is built.
        loader = new AppStatsLoader(this);
        loader.start();
    }

    /**
     * Reads a long field of PackageStats by name and returns 0 when the field is missing on this
     * platform level or can't be read; the observer's SDK checks decide which names are asked for.
     */
    long readStatsField(PackageStats ps, String field) {
        long value = 0;
        try {
            Field f = PackageStats.class.getDeclaredField(field);
            f.setAccessible(true);
            value = f.getLong(ps);
        } catch (NoSuchFieldException ex) {
        } catch (IllegalAccessException ex) {
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        }
        return value;
    }

    public static InstalledAppManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new InstalledAppManager(context);
            }
        }
        // The version is recomputed outside the lock on every call, not only when the instance is
        // created.
        int ver = 10;
        try {
            ver = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException ex) {
        }
        sdkVersion = ver;
        return instance;
    }

    /**
     * Action 1 replaces the package's record and starts a new size query, and any other action
     * removes the record. An empty name or an unknown package leaves the map as it is.
     */
    void updateApp(int action, String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            if (action == 1) {
                ApplicationInfo info = null;
                try {
                    info = packageManager.getApplicationInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    addApp(info);
                }
            } else {
                installedApps.remove(pkg);
            }
        }
    }

    private void addApp(ApplicationInfo info) {
        if (info != null) {
            AppSizeInfo asi = new AppSizeInfo(this);
            asi.appInfo = info;
            // The record is put in the map before the size request so the observer can find it
            // when the stats come back.
            installedApps.put(info.packageName, asi);
            try {
                // The size method is found by reflection with a String and an observer parameter.
                // Any failure is logged, and the record keeps its default zero sizes.
                Method method = packageManager.getClass().getMethod(
                        "getPackageSizeInfo",
                        new Class[] { String.class, IPackageStatsObserver.class });
                method.invoke(packageManager, info.packageName, statsObserver);
            } catch (Exception ex) {
                EventLogger.log("FlashLightRomManager,addInstallApp:",
                        "Exception:" + info.packageName + "," + ex);
                ex.printStackTrace();
            }
        }
    }

    public ApplicationInfo getApplicationInfo(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                return packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppLabel(ApplicationInfo info) {
        // Falls back to the package name when the loaded label is empty.
        CharSequence formatedLabel = info.loadLabel(packageManager);
        String label = null;
        if (!TextUtils.isEmpty(formatedLabel)) {
            label = formatedLabel.toString();
        } else {
            label = info.packageName;
        }
        return label;
    }

    public synchronized void reload() {
        installedApps.clear();
        List<ApplicationInfo> appList = packageManager
                .getInstalledApplications(0);
        if (appList != null) {
            for (ApplicationInfo info : appList) {
                if (info != null && info.packageName != null) {
                    addApp(info);
                }
            }
        }
    }

    public void setListener(AppSizeListener listener) {
        this.listener = listener;
    }

    public Drawable getAppIcon(ApplicationInfo appInfo) {
        return appInfo == null ? null : appInfo.loadIcon(packageManager);
    }

    public synchronized HashMap getInstalledApps() {
        // Up to three reloads are tried while the map is empty; if all three leave it empty, the
        // empty map is returned.
        int retry = 3;
        while (retry > 0) {
            if (installedApps.size() > 0)
                break;
            EventLogger.log("FlashLightRomManager,getInstalledApps:", "reget");
            reload();
            retry--;
        }
        return installedApps;
    }

    public boolean isInstalled(String packageName) {
        return getApplicationInfo(packageName) != null;
    }

    public HashSet getLauncherPackages() {
        HashSet launchers = new HashSet();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> appList = packageManager.queryIntentActivities(
                intent, 0);
        // Each resolved home activity adds its app's package, and the set folds duplicates when
        // one app has several.
        for (int i = 0; i < appList.size(); i++) {
            launchers.add(appList.get(i).activityInfo.applicationInfo.packageName);
        }
        EventLogger.log("FlashLightRomManager,getOriginLaunchersPkgs:",
                "launchers.size=" + launchers.size());
        return launchers;
    }

    public HashSet getBrowserPackages() {
        HashSet browsers = new HashSet();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any app that resolves a plain http view intent is counted as a browser.
        intent.setData(Uri.parse("http://www.baidu.com"));
        List<ResolveInfo> weblist = packageManager.queryIntentActivities(intent,
                0);
        for (int i = 0; i < weblist.size(); i++) {
            browsers.add(weblist.get(i).activityInfo.applicationInfo.packageName);
        }
        EventLogger.log("FlashLightRomManager,getOriginBrowsersPkgs:",
                "browsers.size=" + browsers.size());
        return browsers;
    }
}
