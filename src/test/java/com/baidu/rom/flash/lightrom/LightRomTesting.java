package com.baidu.rom.flash.lightrom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.InstalledAppManager;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Set-up shared by the light-ROM tests. */
public final class LightRomTesting {
    private LightRomTesting() {
    }

    /**
     * The phone on Wi-Fi, a workspace in the given folder, with free space, and fresh singletons
     * (they keep the context, the workspace and the data of the test that made them). Frames wait
     * for the clock (see waitWithFrames): the root check's endless spinner would keep an idle
     * looper drawing.
     */
    public static void setUp(File folder) {
        ShadowChoreographer.setPaused(true);
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppPreferences.setCurrentWorkspace(TestSupport.app(), folder.getPath() + "/");
        ShadowStatFs.registerStats(folder, 100000, 100000, 100000);
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(ApplicationsState.class, "instance", null);
        ReflectionHelpers.setStaticField(InstalledAppManager.class, "instance", null);
    }


    /** Installs an app in the package manager, its APK under /system/app. */
    public static PackageInfo install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/system/app/" + label + ".apk";
        shadowOf(TestSupport.app().getPackageManager()).installPackage(info);
        return info;
    }

    /** TestSupport.waitFor, with one frame's time passing on each round, so windows draw. */
    public static <T> T waitWithFrames(final Callable<T> condition, long timeoutMillis)
            throws Exception {
        return TestSupport.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return condition.call();
        }, timeoutMillis);
    }
}
