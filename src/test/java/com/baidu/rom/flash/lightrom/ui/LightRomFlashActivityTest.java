/*
 * Drives the light-ROM flash screen through its steps under Robolectric. The steps are downloading
 * the flash files (pause, restart, cancel, a storage error, a missing Wi-Fi connection), ordering
 * the download configs, picking apps in the system and user tabs, removing them as root, and
 * rebooting. The steps are followed through the auto status kept in LightRomPrefs, the broadcasts
 * the app sends, the notifications, and the su commands TestSupport records. Each test starts from
 * LightRomTesting.setUp, which supplies fresh singletons and a workspace in a temporary folder.
 * After each test, the services the test started are reset.
 */
package com.baidu.rom.flash.lightrom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Button;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.appdownload.DownloadItem;
import com.baidu.rom.flash.lightrom.AppDatabase;
import com.baidu.rom.flash.lightrom.AppViewHolder;
import com.baidu.rom.flash.lightrom.LightRomTesting;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.lightrom.control.DownloadTask;
import com.baidu.rom.flash.lightrom.control.LightFlashService;
import com.baidu.rom.flash.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightRomFlashActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        LightRomTesting.setUp(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Services started by one test would otherwise carry their state and queued work into the
        // next.
        TestSupport.resetServices();
    }

    /** The screen as the download page's buttons open it (goOn: the "keep on" button). */
    static LightRomFlashActivity open(boolean goOn) {
        Intent intent = new Intent(TestSupport.app(), LightRomFlashActivity.class);
        // false opens the screen as the plain Download button does; true opens it as the "keep on"
        // button does.
        intent.putExtra("extra_download_restart", goOn);
        return Robolectric.buildActivity(LightRomFlashActivity.class, intent).setup().get();
    }

    static boolean progressBroadcast(long completed, long total) {
        // Scans every broadcast sent so far, not only the latest one. The -1 defaults mean a
        // broadcast without these extras never matches a non-negative count.
        for (Intent sent : shadowOf(TestSupport.app()).getBroadcastIntents()) {
            if ("action_download_update".equals(sent.getAction())
                    && sent.getLongExtra("extra_completed", -1) == completed
                    && sent.getLongExtra("extra_total", -1) == total) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits, without delivering service starts, for the two start requests that queuing the
     * downloads sends to AppDownloadService, and takes them so they are never delivered.
     */
    static void holdBackDownloadStarts() throws Exception {
        int held = 0;
        // Polls every 50 ms and fails once 20 s have passed without both starts.
        // getNextStartedService removes each intent it returns, so a later pumpServices never
        // delivers these starts and the downloads stay queued but idle.
        for (long end = System.currentTimeMillis() + 20000; held < 2; Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
            Intent next;
            while ((next = shadowOf(TestSupport.app()).getNextStartedService()) != null) {
                assertEquals(1101, next.getIntExtra("msg", 0));
                held++;
            }
        }
    }

    /**
     * J21: pause, restart and cancel (exit on the storage error) reach the downloads that
     * LightFlashService queued (their first start held back: they are too small to catch
     * running); restarted with too little free space they stop at their own check and the storage
     * page's exit cancels; then the config and its two APKs come from the server stand-in,
     * progress reaches 100% and the app pick step follows, also when the entry's Download is
     * pressed again after Back.
     */
    @Test(timeout = 120000)
    public void downloadsTheFlashFilesWithPauseRestartAndCancel() throws Exception {
        final LightRomFlashActivity first = open(false);
        final Button pauseRestart = first.findViewById(R.id.download_pause_restart_btn);
        // Opening the screen alone already sets the auto status to 20 and labels the button Pause.
        assertEquals(20, LightRomPrefs.getAutoStatus(first));
        assertEquals(first.getString(R.string.pause), pauseRestart.getText().toString());
        TestSupport.pumpServices();
        holdBackDownloadStarts();
        LightFlashService service = TestSupport.service(LightFlashService.class);
        // The service's own list of queued items, read by reflection. The same list object is
        // checked again after the pause.
        List<DownloadItem> tasks = ReflectionHelpers.getField(service, "downloadTasks");

        pauseRestart.performClick();
        assertEquals(21, LightRomPrefs.getAutoStatus(first));
        final NotificationManager notifications = (NotificationManager)
                first.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 appears only after the pause has been handled, so frames and clock
        // time are advanced until it exists.
        Notification paused = LightRomTesting.waitWithFrames(
                () -> shadowOf(notifications).getNotification(2), 10000);
        assertEquals(first.getString(R.string.paused),
                paused.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        LightRomTesting.waitWithFrames(() -> pauseRestart.isEnabled(), 10000);
        for (DownloadItem task : tasks) {
            assertEquals(3, task.getErrorCode()); // stopped: AppDownloadService will not start it
        }
        assertEquals(first.getString(R.string.restart), pauseRestart.getText().toString());

        // A 100-byte partial file, together with a file system reporting 100 blocks with 1 free,
        // leaves too little space for the restart. The downloads then stop at their own space
        // check and the storage page shows its exit button.
        File part = new File(tmp.getRoot(), "com.example.lightlauncher.apk");
        Files.write(part.toPath(), new byte[100]);
        ShadowStatFs.registerStats(tmp.getRoot(), 100, 1, 1);
        pauseRestart.performClick();
        assertEquals(22, LightRomPrefs.getAutoStatus(first));
        LightRomTesting.waitWithFrames(() -> first.findViewById(R.id.exit).isShown(), 20000);
        // Showing the storage error also removes the download notification.
        assertNull(shadowOf(notifications).getNotification(2));
        first.findViewById(R.id.exit).performClick();
        assertTrue(first.isFinishing());
        // Exit cancels the downloads. The test waits until the service's list is empty, the status
        // is back to 0 and the partial APK has been deleted.
        LightRomTesting.waitWithFrames(() -> ((List<?>) ReflectionHelpers.getField(service,
                "downloadTasks")).isEmpty(), 10000);
        assertEquals(0, LightRomPrefs.getAutoStatus(first));
        assertFalse(part.exists());
        // Restores the free space so the next run can download in full.
        ShadowStatFs.registerStats(tmp.getRoot(), 100000, 100000, 100000);

        final LightRomFlashActivity activity = open(false);
        LightRomTesting.waitWithFrames(() -> LightRomPrefs.getAutoStatus(activity) == 30, 30000);
        // The total is the sum of the two APKs: 2741 + 2740 = 5481 bytes. A final broadcast with
        // completed equal to total means progress reached 100%.
        assertTrue(progressBroadcast(5481, 5481));
        assertEquals(2741, part.length());
        assertEquals(2740, new File(tmp.getRoot(), "com.example.lightnotes.apk").length());
        assertEquals(2, AppDatabase.getInstance(activity).getDownloadConfigs().size());
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.manage_applications_layout).getVisibility());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back at the app pick step asks first, and OK finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        LightRomSelectActivity entry = LightRomSelectActivityTest.openFromSelectionPage();
        LightRomSelectActivityTest.pageAfterRootCheck(entry);
        entry.findViewById(R.id.download_lightrom_btn).performClick();
        // The entry's Download button must lead to the same app pick step (status 30) after the
        // screen was left.
        final LightRomFlashActivity again = Robolectric.buildActivity(LightRomFlashActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        LightRomTesting.waitWithFrames(() -> LightRomPrefs.getAutoStatus(again) == 30, 30000);
        assertEquals(View.VISIBLE,
                again.findViewById(R.id.manage_applications_layout).getVisibility());
    }

    /** J21: the downloads put launcher, home2 and browser first and keep the config's order otherwise. */
    @Test
    public void downloadsPutTheListedPackagesFirst() throws Exception {
        List<DownloadTask> configs = new ArrayList<DownloadTask>();
        for (int i = 0; i < 34; i++) {
            // Thirty-four configs: home2 at index 0, the launcher at 17, and app1 to app33
            // everywhere else.
            String name = i == 0 ? "com.baidu.home2" : i == 17 ? "com.baidu.launcher" : "app" + i;
            configs.add(new DownloadTask(name, "", "", "", 0));
        }
        // The comparator class is not public, so it is loaded and constructed by reflection.
        Constructor<?> order = Class.forName("com.baidu.rom.flash.lightrom.control.PackageOrderComparator")
                .getDeclaredConstructor();
        order.setAccessible(true);
        Collections.sort(configs, (Comparator) order.newInstance());
        assertEquals("com.baidu.home2", configs.get(0).packageName);
        assertEquals("com.baidu.launcher", configs.get(1).packageName);
        // Moving the launcher from 17 up to 1 shifts app1 to app16 down by one, onto indexes 2 to
        // 17. From index 18 on, each app keeps its index: for example, index 5 holds app4 and
        // index 20 holds app20.
        for (int i = 2; i < 34; i++) {
            assertEquals("app" + (i < 18 ? i - 1 : i), configs.get(i).packageName);
        }
    }

    /** The row of an app in one of the two tabs' lists, once both lists are loaded. */
    static View row(LightRomFlashActivity activity, String packageName) throws Exception {
        ViewGroup pager = activity.findViewById(R.id.appmanager_pager);
        // Searches each tab page's ListView for a row whose AppViewHolder belongs to the package.
        // Returning null keeps the wait going until both lists have been filled.
        return LightRomTesting.waitWithFrames(() -> {
            for (int page = 0; page < pager.getChildCount(); page++) {
                ListView list = pager.getChildAt(page).findViewById(android.R.id.list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    Object holder = list.getChildAt(i).getTag();
                    if (holder instanceof AppViewHolder && packageName.equals(
                            ((AppViewHolder) holder).entry.info.packageName)) {
                        return list.getChildAt(i);
                    }
                }
            }
            return null;
        }, 10000);
    }

    /**
     * Reads the check box from the row's view holder, so it waits for the row just as row does.
     */
    static boolean checked(LightRomFlashActivity activity, String packageName) throws Exception {
        return ((AppViewHolder) row(activity, packageName).getTag()).checkBox.isChecked();
    }

    /**
     * J22: at the app pick step (here reached again through the entry's "keep on" button) the
     * system and user tabs list the installed apps with their sizes, the picked ones are removed
     * as root with progress, then the phone reboots.
     */
    @Test(timeout = 120000)
    public void removesThePickedAppsAsRootThenReboots() throws Exception {
        LightRomTesting.install("com.example.bloat", "Bloat", ApplicationInfo.FLAG_SYSTEM);
        LightRomTesting.install("com.example.keep", "Keep", ApplicationInfo.FLAG_SYSTEM);
        PackageInfo game = LightRomTesting.install("com.example.game", "Game", 0);
        LightRomTesting.install("eu.chainfire.supersu", "SuperSU", 0);
        // The four sizes add up to 3000000 + 1000000 + 500000 + 500000 = 5000000 bytes, which is
        // the size the row is expected to show in its text field.
        PackageStats stats = new PackageStats("com.example.game");
        stats.codeSize = 3000000;
        stats.dataSize = 1000000;
        stats.cacheSize = 500000;
        stats.externalDataSize = 500000;
        shadowOf(TestSupport.app().getPackageManager()).addPackage(game, stats);
        // Starting at status 30 makes the entry offer the "keep on" step at the flashing stage.
        LightRomPrefs.setAutoStatus(TestSupport.app(), 30); // an earlier visit downloaded

        LightRomSelectActivity entry = LightRomSelectActivityTest.openFromSelectionPage();
        LightRomSelectActivityTest.pageAfterRootCheck(entry);
        entry.findViewById(R.id.keep_on_step_btn).performClick();
        Dialog keepOn = ShadowDialog.getLatestDialog();
        assertEquals(entry.getString(R.string.downloading_restart_dlg_msg,
                entry.getString(R.string.restart_dlg_msg_step_flashing)),
                ((TextView) keepOn.findViewById(R.id.message)).getText().toString());
        keepOn.findViewById(R.id.ok).performClick();
        Intent flash = shadowOf(entry).getNextStartedActivity();
        final LightRomFlashActivity activity =
                Robolectric.buildActivity(LightRomFlashActivity.class, flash).setup().get();
        final String size = Formatter.formatFileSize(activity, 5000000);
        LightRomTesting.waitWithFrames(() -> size.equals(((TextView) row(activity,
                "com.example.game").findViewById(R.id.app_pkgname)).getText().toString()), 10000);
        assertTrue(checked(activity, "com.example.bloat"));
        assertTrue(checked(activity, "com.example.game"));
        assertFalse(checked(activity, "eu.chainfire.supersu")); // root managers stay
        // All listed apps start out checked except root managers. Clicking a row toggles its
        // check.
        assertTrue(checked(activity, "com.example.keep"));
        View keep = row(activity, "com.example.keep");
        ListView list = (ListView) keep.getParent();
        list.performItemClick(keep, list.getPositionForView(keep), 0);
        assertFalse(checked(activity, "com.example.keep"));
        // Only su commands issued after this point belong to the uninstall run.
        int before = TestSupport.suCommands().size();

        activity.findViewById(R.id.uninstall_btn).performClick();
        assertEquals(40, LightRomPrefs.getAutoStatus(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flashing_layout).getVisibility());
        // Waits until a reboot command appears among the new su commands, then returns them.
        List<String> su = LightRomTesting.waitWithFrames(() -> {
            List<String> since = TestSupport.suCommands();
            since = since.subList(before, since.size());
            return since.contains("reboot") ? since : null;
        }, 30000);
        assertTrue(su.indexOf("pm uninstall 'com.example.bloat'") >= 0);
        assertTrue(su.indexOf("pm uninstall 'com.example.game'") >= 0);
        // The reboot must come after the last uninstall. The unchecked app and the root manager
        // must never be named.
        assertTrue(su.indexOf("reboot") > su.indexOf("pm uninstall 'com.example.game'"));
        assertFalse(su.toString().contains("com.example.keep"));
        assertFalse(su.toString().contains("supersu"));
        // The tests expect a broadcast with completed 80 of 100 from the uninstall progress, with
        // status 50 and the reboot page shown at the end.
        assertTrue(progressBroadcast(80, 100));
        assertEquals(50, LightRomPrefs.getAutoStatus(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reboot_layout).getVisibility());
    }

    /** J22: removing a system app's APK as root removes its .odex too. */
    @Test
    public void removingASystemApkAlsoRemovesItsOdex() throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        // An APK at <folder>/Bloat.apk must lead to an su rm of <folder>/Bloat.odex: the .apk
        // suffix is replaced by .odex in the same directory.
        info.sourceDir = tmp.newFile("Bloat.apk").getPath();
        assertTrue(FileUtil.deleteOdexIfNeeded(info));
        assertTrue(TestSupport.suCommands().contains("rm '" + tmp.getRoot() + "/Bloat.odex'"));
    }

    /** Back while downloading asks first; OK pauses the downloads and leaves. */
    @Test(timeout = 60000)
    public void backWhileDownloadingAsksBeforeLeaving() throws Exception {
        LightRomFlashActivity activity = open(false);
        // Clears the service starts made by opening the screen, so the next start read is the one
        // OK sends.
        shadowOf(TestSupport.app()).clearStartedServices();
        // Back is consumed, and the screen stays open until the dialog is answered.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        Intent pause = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals("com.baidu.rom.flash.lightrom.downloadFlashFilesPause", pause.getAction());
        // Leaving through Back pauses the downloads and asks for their notification to be cleared.
        assertTrue(pause.getBooleanExtra("com.baidu.rom.flash.lightrom.clearNotification", false));
    }

    /** Downloads limited to Wi-Fi without Wi-Fi stop with that reason and a retry. */
    @Test(timeout = 60000)
    public void downloadWithoutWifiShowsWhyAndOffersRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the Wi-Fi network info makes the Wi-Fi-only download fail at its network check.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        final LightRomFlashActivity activity = open(false);
        final TextView tip = activity.findViewById(R.id.progressbar_tip_dl);
        LightRomTesting.waitWithFrames(() -> activity.getString(R.string.error_wifi_only)
                .equals(tip.getText().toString()), 20000);
        Button retry = activity.findViewById(R.id.download_pause_restart_btn);
        assertEquals(activity.getString(R.string.retry), retry.getText().toString());
        assertTrue(retry.isEnabled());
        // The failure leaves the same status as a user pause (21), and the button offers Retry.
        assertEquals(21, LightRomPrefs.getAutoStatus(activity));
    }
}
