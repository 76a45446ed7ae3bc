/*
 * Robolectric tests of the download manager screen and the app download service, run against the
 * test file server and a local HttpServer. setUp clears the AppDownloadManager and
 * AppDownloadDbHelper singletons, points the workspace at a temporary folder and connects mobile
 * data. Tests add DownloadItem tasks through updateTask and wait for states or button labels. Rows
 * are read by binding adapter views in waitForButton, and the network is switched with network().
 * The manager caches the workspace when it is first built, so it must be rebuilt after the
 * workspace is set.
 */
package com.baidu.rom.flash.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.appdownload.AppDownloadDbHelper;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.appdownload.DownloadItem;
import com.baidu.rom.flash.appdownload.DownloadWorker;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.DialogActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** J29: the download manager screen and the app download service, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManageDownloadActivityTest {
    /**
     * Base of the app file URLs on the test server; each task appends a path and file name to it.
     */
    private static final String APPS = "http://files.example/apps/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = TestSupport.app();
    private String workspace;

    @Before
    public void setUp() throws Exception {
        // The manager and its database are process-wide singletons: each test starts afresh.
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDownloadDbHelper.class, "instance", null);
        workspace = tmp.newFolder("workspace").getPath() + "/";
        AppPreferences.setCurrentWorkspace(app, workspace);
        AppDownloadManager.getInstance(app); // it caches the workspace as its flash dir
        // 1 << 20 blocks of 4096 bytes gives the root 4 GiB free, enough for every download unless
        // a test registers less for a specific path.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Mobile data is the only connection at the start, so Wi-Fi-only handling decides whether
        // downloads may run.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        TestSupport.resetServices();
    }

    /** J29: download with progress, pause, continue, install, launch; retry all after an offline failure. */
    @Test
    public void downloadPauseContinueInstallLaunchAndRetryAll() throws Exception {
        // With Wi-Fi only switched off, the download may run on the mobile connection set up in
        // setUp.
        AppPreferences.setWifiOnlyDownload(app, false);
        AppDownloadManager manager = AppDownloadManager.getInstance(app);
        DownloadItem launcher = task("Launcher", "com.example.launcher", APPS + "com.example.launcher.apk");
        manager.updateTask(launcher, true, true);
        // findTask returns the worker running this task; its monitor is used below to hold the
        // copy loop.
        DownloadWorker worker = manager.findTask(launcher);
        ManageDownloadActivity screen = openFromMainScreen();

        synchronized (worker) { // keeps the copy loop from reading while the row is looked at
            View row = waitForButton(screen, 0, R.string.btn_pause);
            assertEquals("0%", ((TextView) row.findViewById(R.id.progress)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.progressbar).getVisibility());
            // The title for notification id 1 is formatted with 0 and 1, and it is compared once
            // the service has posted it.
            String downloading = app.getString(R.string.downloading_notification, 0, 1);
            TestSupport.waitFor(() -> downloading.equals(notificationTitle(1)), 10000);
            row.findViewById(R.id.button).performClick();
        }
        // After the pause, the row offers Continue; clicking it resumes the download.
        waitForButton(screen, 0, R.string.btn_continue).findViewById(R.id.button).performClick();

        View row = waitForButton(screen, 0, R.string.btn_install);
        String apk = workspace + "Launcher.apk";
        // The install is expected both as a root pm install -r command on the quoted path and as a
        // platform installer intent.
        assertTrue(TestSupport.suCommands().contains("pm install -r '" + apk + "'"));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Clicking Install again while the package is registered by hand stands for the install
        // finishing; the row must then offer Start.
        row.findViewById(R.id.button).performClick();
        installLauncher(); // what pm did while su ran
        row = waitForButton(screen, 0, R.string.btn_start);
        // The APK is removed from the workspace once the package is installed.
        assertFalse(new File(apk).exists());
        // The finished text for notification id 0 is the end-of-install string followed by the
        // completed count of 1.
        String finished = app.getString(R.string.end_install) + app.getString(R.string.completed_notification_completed, 1);
        TestSupport.waitFor(() -> finished.equals(notificationTitle(0)), 10000);
        row.findViewById(R.id.button).performClick();
        // Start launches the installed package through the launcher activity that installLauncher
        // registered.
        assertEquals("com.example.launcher", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Retry all: a download that failed while offline is fetched again once the network is back.
        File later = new File("stubs/server/data/files/apps/later/com.example.fontapp.apk");
        try {
            // With no network connected, the Font task fails and reaches state 6.
            network(-1);
            DownloadItem font = task("Font", "com.example.fontapp", APPS + "later/com.example.fontapp.apk");
            manager.updateTask(font, true, true);
            TestSupport.waitFor(() -> font.getState() == 6, 20000);
            network(ConnectivityManager.TYPE_MOBILE);
            later.getParentFile().mkdirs();
            Files.copy(new File("stubs/server/data/files/apps/com.example.fontapp.apk").toPath(), later.toPath());
            // The clear button here acts as retry-all; the failed Font task is fetched again now
            // that mobile data and the file are back.
            screen.findViewById(R.id.btn_clear).performClick();
            // Row 1 is checked because the Launcher task keeps row 0.
            waitForButton(screen, 1, R.string.btn_install);
        } finally {
            // The copied file and its folder are deleted, so later runs start with the path
            // missing again.
            later.delete();
            later.getParentFile().delete();
        }
    }

    /** Wi-Fi only holds a download on mobile data; with it off, mobile data is offered in a dialog first. */
    @Test
    public void wifiOnlyHoldsDownloadsAndTheDialogAsksBeforeMobileData() throws Exception {
        // This test does not switch Wi-Fi only off at first, so the Launcher task on mobile data
        // waits in state 5 and writes no file.
        AppDownloadManager manager = AppDownloadManager.getInstance(app);
        DownloadItem launcher = task("Launcher", "com.example.launcher", APPS + "com.example.launcher.apk");
        manager.updateTask(launcher, true, true);
        TestSupport.waitFor(() -> launcher.getState() == 5, 10000);
        assertFalse(new File(workspace + "Launcher.apk").exists());

        AppPreferences.setWifiOnlyDownload(app, false);
        network(-1);
        // The missing/ path is never served, and the network is off, so this task ends in state 6.
        DownloadItem font = task("Font", "com.example.fontapp", APPS + "missing/com.example.fontapp.apk");
        manager.updateTask(font, true, true);
        TestSupport.waitFor(() -> font.getState() == 6, 20000);
        network(ConnectivityManager.TYPE_MOBILE);
        // The connectivity broadcast makes the service start DialogActivity, which asks whether to
        // use mobile data; its Intent is then built into a real activity.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent ask = TestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity(), 10000);
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup();
        assertEquals(app.getString(R.string.wifi_no_use_message),
                ((TextView) dialog.get().findViewById(R.id.dialog_message)).getText().toString());
        // After the negative answer, the failed Font task must reach state 5, and the Launcher
        // task must still be in state 5.
        dialog.get().findViewById(R.id.negative_btn).performClick();
        TestSupport.waitFor(() -> font.getState() == 5, 10000);
        dialog.destroy();
        assertEquals(5, launcher.getState());
    }

    /** Too little space stops the download, or the install (Retry, Delete); Delete drops the row. */
    @Test
    public void lowSpaceStopsDownloadOrInstallAndAFailedTaskCanBeDeleted() throws Exception {
        AppPreferences.setWifiOnlyDownload(app, false);
        ShadowStatFs.registerStats(workspace, 1000, 1000, 1000); // 4 MB, under the 10 MB margin
        DownloadItem launcher = task("Launcher", "com.example.launcher", APPS + "com.example.launcher.apk");
        AppDownloadManager.getInstance(app).updateTask(launcher, true, true);
        // The screen is built directly, without the main screen, and it shows the task row as soon
        // as the task exists.
        ManageDownloadActivity screen = Robolectric.buildActivity(ManageDownloadActivity.class).setup().get();
        // Because there is too little space, the download stops and the row offers Continue while
        // a no-space toast is shown.
        View row = waitForButton(screen, 0, R.string.btn_continue);
        String noSpace = app.getString(R.string.download_space_not_enought);
        TestSupport.waitFor(() -> noSpace.equals(ShadowToast.getTextOfLatestToast()), 5000);

        // The workspace now has room, but the app's files directory gets only 1000 blocks, so the
        // download completes and the install then stops for lack of space.
        ShadowStatFs.registerStats(workspace, 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(app.getFilesDir().getPath(), 1000, 1000, 1000);
        row.findViewById(R.id.button).performClick();
        row = waitForButton(screen, 0, R.string.btn_retry);
        // A failed install shows Retry and a visible Delete button, and the APK stays in the
        // workspace.
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        assertTrue(new File(workspace + "Launcher.apk").exists());

        row.findViewById(R.id.delete).performClick();
        // Delete removes the row, the file and the database entry for this workspace.
        TestSupport.waitFor(() -> screen.downloadAdapter.getCount() == 0, 5000);
        assertFalse(new File(workspace + "Launcher.apk").exists());
        assertTrue(AppDownloadDbHelper.getInstance(app).getAllItems(workspace).isEmpty());
    }

    /**
     * An item made with the five-argument constructor downloads; an answer cut off is fetched
     * again, from a server that ignores the Range: the whole file replaces the part on disk.
     */
    @Test
    public void cutOffDownloadFromAServerWithoutRangesEndsWhole() throws Exception {
        AppPreferences.setWifiOnlyDownload(app, false);
        byte[] body = new byte[20000];
        // A fixed seed makes the 20000 bytes the same on every run.
        new Random(1).nextBytes(body);
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> { // the whole file, Range or not; the first answer breaks off
            ex.sendResponseHeaders(200, body.length);
            // getAndIncrement counts the requests: the first answer announces 20000 bytes but
            // writes 5000, and every later answer writes all 20000.
            ex.getResponseBody().write(body, 0, calls.getAndIncrement() == 0 ? 5000 : body.length);
            ex.close();
        });
        server.start();
        try {
            File apk = new File(workspace, "Cut");
            // A 1000-byte part is already on disk, so the retry asks for a range; the server sends
            // the whole file with 200 anyway, and the result must be the body alone, not appended
            // to the part.
            Files.write(apk.toPath(), new byte[1000]);
            // The file for this item is workspace/Cut, the path written above and read back below.
            DownloadItem item = new DownloadItem("doc-Cut", "Cut", "com.example.cut", workspace,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.apk");
            AppDownloadManager.getInstance(app).updateTask(item, true, true);
            // The test waits for state 3 and then compares the file with the full body.
            TestSupport.waitFor(() -> item.getState() == 3, 20000);
            assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        } finally {
            // stop(0) shuts the server down without waiting, even if the wait failed.
            server.stop(0);
        }
    }

    /** After a restart, unfinished downloads wait for Continue, unfinished installs offer Retry; closed, it stops listening. */
    @Test
    public void afterRestartUnfinishedTasksWaitForTheUser() throws Exception {
        DownloadItem launcher = task("Launcher", "com.example.launcher", APPS + "com.example.launcher.apk");
        DownloadItem font = task("Font", "com.example.fontapp", APPS + "com.example.fontapp.apk");
        AppDownloadManager.getInstance(app).updateTask(launcher, true, true);
        AppDownloadManager.getInstance(app).updateTask(font, true, true);
        // State 7 is written for Font into the database, so a rebuilt manager reads it back as an
        // unfinished install.
        font.setState(7);
        AppDownloadDbHelper.getInstance(app).updateItem(font);

        // Clearing the manager singleton makes the screen's getInstance build a new one from the
        // database, as after a restart.
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "instance", null);
        ActivityController<ManageDownloadActivity> opened =
                Robolectric.buildActivity(ManageDownloadActivity.class).setup();
        ManageDownloadActivity screen = opened.get();
        waitForButton(screen, 0, R.string.btn_continue);
        waitForButton(screen, 1, R.string.btn_retry);

        opened.destroy(); // a closed screen no longer hears the manager
        // downloadTasks is nulled and the manager notifies listeners; if the destroyed screen were
        // still registered, the notification could refill it.
        screen.downloadTasks = null;
        AppDownloadManager.getInstance(app).notifyListeners(0);
        assertNull(screen.downloadTasks);
    }

    /**
     * Builds an item the way the app detail screen does; the folder comes from getFlashDir, which
     * setUp cached as the workspace, so folder plus file name equals the path registered below.
     */
    private DownloadItem task(String name, String pkg, String url) {
        // as the flash-more detail screen builds it (AppSpecActivity)
        DownloadItem item = new DownloadItem();
        item.setUrl(url);
        item.setPackageName(pkg);
        item.setAppIcon("http://files.example/img/icon.png");
        item.setFileName(name + ".apk");
        item.setFolder(AppDownloadManager.getFlashDir());
        item.setTitle("doc-" + name);
        item.setAppName(name);
        item.setPriority(4);
        // Robolectric cannot read an APK's signatures: it stands for the platform's archive check
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        // The archive info is registered for the exact workspace path, so the package check after
        // download finds the expected package name.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(workspace + name + ".apk", archive);
        return item;
    }

    private ManageDownloadActivity openFromMainScreen() throws Exception {
        MainFlashActivity main = Robolectric.buildActivity(MainFlashActivity.class).setup().get();
        main.findViewById(R.id.ab_right_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ManageDownloadActivity.class, open).setup().get();
    }

    /** Waits until row i shows the action button with this text, enabled, and returns the row. */
    static View waitForButton(ManageDownloadActivity screen, int i, int text) throws Exception {
        String want = screen.getString(text);
        return TestSupport.waitFor(() -> {
            if (screen.downloadAdapter.getCount() <= i) {
                return null;
            }
            View row = screen.downloadAdapter.getView(i, null, new FrameLayout(screen));
            Button button = (Button) row.findViewById(R.id.button);
            return want.equals(button.getText().toString()) && button.isEnabled() ? row : null;
        }, 20000);
    }

    private String notificationTitle(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with this id is posted, which keeps waitFor polling.
        if (shadowOf(nm).getNotification(id) == null) {
            return null;
        }
        // The RemoteViews content view is inflated into a throwaway parent so its title text can
        // be read.
        View view = shadowOf(nm).getNotification(id).contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Registers the package, a main activity and a MAIN/LAUNCHER filter, so launching the
     * package's launcher activity can resolve.
     */
    private void installLauncher() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.launcher";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.launcher", "com.example.launcher.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Connects only the given network type (-1: none). */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi get fresh info on each call; only the matching type is connected
        // and set as the active network. With -1, both types are marked disconnected and the
        // active network info is not set.
        for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean on = t == type;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, on);
            shadowOf(cm).setNetworkInfo(t, info);
            if (on) {
                shadowOf(cm).setActiveNetworkInfo(info);
            }
        }
    }
}
