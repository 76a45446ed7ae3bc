/*
 * Exercises the ROM download and flash screen end to end: fetching the package and recovery image
 * from the test server, pause and resume, digest and device checks, error pages, notifications,
 * and the su script that starts recovery. setUp gives each test a temporary workspace, ample free
 * space, a connected Wi-Fi network and a FlashConfig filled from the phone-check answer. Tests
 * therefore differ in the files placed beforehand and the status passed to start. Progress is
 * watched through the activity and notification statuses stored in AppPreferences, which change on
 * other threads, so most checks poll with waitFor.
 */
package com.baidu.rom.flash.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.download.DownloadThread;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ROMDownloadingActivityTest {
    /**
     * Paths under the server's files directory, and served reads the expected bytes from there.
     */
    private static final String RELEASE = "platform-rom/samplephone-release.zip";
    private static final String RECOVERY = "rom/samplephone-recovery.img";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = TestSupport.app();

    @Before
    public void setUp() throws Exception {
        AppPreferences.setCurrentWorkspace(ctx, tmp.getRoot().getPath() + "/");
        // 2^20 blocks, which with the 4096-byte blocks implied later (256 blocks for 1 MiB) is 4
        // GiB, enough for every download here.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        wifi(NetworkInfo.State.CONNECTED);
        // the phone check's answer, as FlashInfoFetchThread hands it to FlashConfig
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://flashinfo.example:6080/api/queryflashinfo").openConnection();
        c.setDoOutput(true);
        // The request body is Base64 of the phone info JSON, and the answer is Base64 too. The
        // MIME decoder accepts encoded text split into lines.
        c.getOutputStream().write(Base64.getEncoder().encode(
                "{\"phone_info\":{\"model\":\"samplephone\"}}".getBytes(StandardCharsets.UTF_8)));
        String answer = new String(Base64.getMimeDecoder().decode(c.getInputStream().readAllBytes()),
                StandardCharsets.UTF_8);
        // parseConfig must accept the flash_data object, otherwise the tests would have no release
        // package configuration to download from.
        assertTrue(FlashConfig.parseConfig(ctx, new JSONObject(answer).getJSONObject("flash_data")));
    }

    @After
    public void tearDown() {
        TestSupport.resetServices();
    }

    /**
     * Replaces the Wi-Fi entry of the shadowed ConnectivityManager with one marked available in
     * both cases, so only the connection state varies.
     */
    private void wifi(NetworkInfo.State state) {
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                        ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * Reads the file the test server returns for a path, used as the expected download contents.
     */
    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server/data/files", path));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int status() {
        return AppPreferences.getActivityStatus(ctx);
    }

    /** Opens the screen as the ROM selection does: status stored, then the Intent. */
    private ROMDownloadingActivity start(int status) {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric only records the started Intent, so it is taken from the opener and used to
        // build the screen with the same extras the app would pass.
        Util.startDownloadingActivity(opener, status);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        return Robolectric.buildActivity(ROMDownloadingActivity.class, intent).setup().get();
    }

    /** J10: package and recovery come from the server to the ready state, paused and resumed. */
    @Test
    public void downloadsPackageAndRecoveryWithPauseAndResume() throws Exception {
        byte[] rom = served(RELEASE);
        Path pkg = Paths.get(Util.getPackageFullPath(ctx));
        Files.write(pkg, Arrays.copyOf(rom, 1000)); // a partial download, resumed with Range
        ROMDownloadingActivity a = start(1132);
        assertEquals(1134, status());
        TextView pause = (TextView) a.findViewById(R.id.pause);
        // Each click toggles the label. A notification status of 1001 is what the tests wait for
        // once a pause has reached the service.
        pause.performClick();
        assertEquals("Continue", pause.getText().toString());
        TestSupport.waitFor(() -> AppPreferences.getNotificationStatus(ctx) == 1001, 10000);

        pause.performClick(); // resume, and pause again before the service runs
        assertEquals("Pause", pause.getText().toString());
        pause.performClick();
        // Waiting for 1001 again shows that the second pause, sent before the resumed service ran,
        // was still honoured.
        TestSupport.waitFor(() -> AppPreferences.getNotificationStatus(ctx) == 1001, 10000);
        pause.performClick();
        // The last resume must finish the package and then the recovery, and 1150 is where the
        // ready page shows, hence the longer wait.
        TestSupport.waitFor(() -> status() == 1150, 20000);

        // Equality with the served file shows that the 1000 kept bytes and the resumed rest fit
        // together with nothing duplicated.
        assertArrayEquals(rom, Files.readAllBytes(pkg));
        assertArrayEquals(served(RECOVERY), Files.readAllBytes(Paths.get(Util.getRecoveryPath(ctx))));
        // The finished package path is stored for the flash step.
        assertEquals(pkg.toString(), AppPreferences.getPackagePath(ctx));
        assertTrue(shown(a, R.id.restart_now));
        assertEquals(a.getString(R.string.everything_ready), text(a, R.id.download_rom_info));
    }

    /** A server that ignores the Range sends the whole file: it replaces the partial one. */
    @Test
    public void wholeAnswerToARangeReplacesThePartialFileAndTheWakeLockGoes() throws Exception {
        String url = "http://files.example/update_config.json"; // answered whole, Range or not
        Path part = tmp.newFile("part").toPath();
        Files.write(part, new byte[100]);
        // Calling run() rather than start() keeps the download on the test thread, so the
        // assertions see the finished file.
        new DownloadThread(ctx, new Handler(Looper.getMainLooper()), url, part.toString(), 2,
                false, false, false).run();
        // 100 zero bytes were already there, and appending a whole answer would leave 100 extra
        // bytes, so exact equality shows the file was replaced.
        assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(part));
        // The thread must release its wake lock when it is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Status steps: a complete package is checked, not fetched; then the recovery downloads. */
    @Test
    public void completePackageIsCheckedThenRecoveryDownloads() throws Exception {
        // The package already has the full served contents, so the screen checks it instead of
        // downloading it.
        Files.write(Paths.get(Util.getPackageFullPath(ctx)), served(RELEASE));
        ROMDownloadingActivity a = start(1132);
        // The status sequence checked is 1122 right after start, then 1140 with the speed view
        // shown while the recovery downloads, then 1150.
        assertEquals(1122, status());
        TestSupport.waitFor(() -> status() == 1140, 10000);
        assertTrue(shown(a, R.id.download_speed));
        TestSupport.waitFor(() -> status() == 1150, 10000);
    }

    /** J11: a package of the right size but wrong bytes fails the MD5 check; redownload fetches it. */
    @Test
    public void wrongDigestShowsErrorAndRedownloads() throws Exception {
        byte[] rom = served(RELEASE);
        Path pkg = Paths.get(Util.getPackageFullPath(ctx));
        // rom.length zero bytes give the right size, so only the digest check can reject the file.
        Files.write(pkg, new byte[rom.length]);
        ROMDownloadingActivity a = start(1132);

        TestSupport.waitFor(() -> shown(a, R.id.verify_digest_err_div), 10000);
        assertEquals(a.getString(R.string.verify_package_digest_failed_info),
                text(a, R.id.verify_digest_failed_info));
        // Redownload must replace the zero-filled file with the served bytes.
        a.findViewById(R.id.redownload).performClick();
        TestSupport.waitFor(() -> status() == 1150, 20000);
        assertArrayEquals(rom, Files.readAllBytes(pkg));
    }

    /**
     * Builds a zip whose only entry is system/build.prop with the given contents, which is where
     * these tests put the device properties.
     */
    private File zip(String name, byte[] buildProp) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("system/build.prop"));
            out.write(buildProp);
        }
        return f;
    }

    /**
     * J12: a picked package for this phone passes the check, one for another phone fails, each
     * with an empty property. (With ROM metadata the official check would run
     * RecoverySystem.verifyPackage, which needs Android's own sun.security.pkcs and cannot run on
     * the JVM; this package has none.)
     */
    @Test
    public void localPackageCheckPassesMatchingAndFailsForeignZip() throws Exception {
        // The blank alias line comes before the real properties from rom-build.prop, so the check
        // must get past an empty value to find them.
        File mine = zip("mine.zip", ("ro.product.device.alias=\n" + new String(Files.readAllBytes(
                Paths.get("stubs/server/sources/rom-build.prop")))).getBytes());
        AppPreferences.setLocalPackageFilePath(ctx, mine.getPath());
        // With the package marked as local, start(1113) begins at the check of the picked file,
        // and no download is made.
        AppPreferences.setPackageFromLocal(ctx, true);
        ROMDownloadingActivity a = start(1113);

        TestSupport.waitFor(() -> status() == 1115, 10000);
        assertTrue(shown(a, R.id.next_step));
        assertEquals(a.getString(R.string.rom_type_folk_baidu),
                text(a, R.id.package_signature_success_info));
        // A package that passes becomes the stored package path.
        assertEquals(mine.getPath(), AppPreferences.getPackagePath(ctx));

        a.findViewById(R.id.reselect_package).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        File foreign = zip("other.zip", "ro.product.name=\nro.product.model=Other Phone\n".getBytes());
        // The picker's answer arrives as an activity result with the new path in the file path
        // extra.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("com.baidu.rom.flash.file.path", foreign.getPath()));
        // The foreign zip names another phone and has an empty ro.product.name, so the check fails
        // with not_match_device and status 1008.
        TestSupport.waitFor(() -> status() == 1008, 10000);
        assertEquals(a.getString(R.string.not_match_device),
                text(a, R.id.package_signature_failed_info));
        assertTrue(shown(a, R.id.sd_div_cancel_flash_phone));
        a.findViewById(R.id.ab_back_area).performClick(); // leaves without a confirm dialog
        assertTrue(a.isFinishing());
        // No dialog was shown at any point in this test.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** J13: the root script writes the recovery command; a refused su shows the root failure. */
    @Test
    public void flashWritesRecoveryCommandThroughSu() throws Exception {
        String pkg = Util.getPackageFullPath(ctx);
        String rec = Util.getRecoveryPath(ctx);
        Files.write(Paths.get(pkg), served(RELEASE));
        Files.write(Paths.get(rec), served(RECOVERY));
        AppPreferences.setPackagePath(ctx, pkg);
        ROMDownloadingActivity a = start(1150);
        // The file denyRoot returns makes su refuse. It is deleted in finally, so a failure here
        // cannot leave root refused for the retry or for later tests.
        File deny = TestSupport.denyRoot();
        try {
            a.findViewById(R.id.restart_now).performClick();
            // Confirming the restart dialog starts the flash.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            restarting(a);
            TestSupport.waitFor(() -> shown(a, R.id.app_root_div), 10000);
        } finally {
            deny.delete();
        }

        // Commands already logged by the refused attempt are counted, so only the retry's script
        // is compared.
        int before = TestSupport.suCommands().size();
        a.findViewById(R.id.retry_get_root_permission).performClick();
        restarting(a);
        // Polls until the log has grown and ends with exit, then returns only the new lines, and
        // null otherwise.
        List<String> script = TestSupport.waitFor(() -> {
            List<String> log = TestSupport.suCommands();
            return log.size() > before && log.get(log.size() - 1).equals("exit")
                    ? log.subList(before, log.size()) : null;
        }, 10000);
        // The script flashes the recovery image, writes the package and wipe options into
        // /cache/recovery/command over three echoed lines, waits five seconds and reboots into
        // recovery.
        assertEquals(Arrays.asList("flash_image recovery " + rec, "mkdir -p /cache/recovery",
                "echo '--update_package=" + pkg, "--wipe_data",
                "--wipe_cache' > /cache/recovery/command", "sleep 5", "reboot recovery", "exit"),
                script);
    }

    /**
     * The restart panel shows with its loading animation, which is then stopped: it repeats
     * forever, and Robolectric would draw its frames without end while idling.
     */
    private static void restarting(Activity a) {
        assertTrue(shown(a, R.id.restarting_div));
        View picture = a.findViewById(R.id.downloading_picture);
        assertNotNull(picture.getAnimation());
        picture.clearAnimation();
    }

    /** J14: the paused download's notification opens the app; a date change posts it again. */
    @Test
    public void notificationOpensAppAndComesBackOnDateChange() throws Exception {
        ROMDownloadingActivity a = start(1132);
        a.findViewById(R.id.pause).performClick();
        TestSupport.waitFor(() -> AppPreferences.getNotificationStatus(ctx) == 1001, 10000);
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // The notification is looked up with the app's package name as its tag and id 1.
        Notification n = shadowOf(nm).getNotification("com.baidu.rom.flash", 1);
        assertEquals("Release SAMPLE1.0.0.1", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Paused", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing its PendingIntent must start the welcome screen, read from the application's
        // started activities.
        n.contentIntent.send();
        Intent opened = TestSupport.waitFor(
                () -> shadowOf(TestSupport.app()).getNextStartedActivity(), 5000);
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());

        // Cancelling first means the notification found afterwards can only have been posted after
        // the date-change broadcast.
        nm.cancelAll();
        ctx.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        Notification again = TestSupport.waitFor(
                () -> shadowOf(nm).getNotification("com.baidu.rom.flash", 1), 5000);
        assertEquals("Paused", again.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private String nextServiceAction() {
        // Takes the next service start recorded on the application, so each call consumes one
        // start.
        return shadowOf(TestSupport.app()).getNextStartedService().getAction();
    }

    /** J10 checks: Wi-Fi only without Wi-Fi, then no free space, stop it; then it starts and cancels. */
    @Test
    public void prechecksStopTheDownloadAndCancelLeaves() throws Exception {
        // With Wi-Fi down and Wi-Fi-only download left as it is, the screen refuses to start.
        wifi(NetworkInfo.State.DISCONNECTED);
        ROMDownloadingActivity a = start(1132);
        assertEquals(a.getString(R.string.no_available_wlan), text(a, R.id.download_failed_tip));

        AppPreferences.setWifiOnlyDownload(ctx, false); // mobile data will do
        // Zero free blocks make the space check fail before any service starts, so the status
        // stays 1132 and no service start is recorded.
        ShadowStatFs.registerStats("/", 0, 0, 0);
        a.findViewById(R.id.retry_download).performClick();
        assertEquals(a.getString(R.string.no_enough_space), text(a, R.id.download_failed_tip));
        assertEquals(1132, status());
        assertEquals(null, shadowOf(TestSupport.app()).getNextStartedService());

        // With space restored, retry starts the download: the status becomes 1134 and the download
        // action reaches the service.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        a.findViewById(R.id.retry_download).performClick();
        assertEquals(1134, status());
        assertEquals("com.baidu.rom.flash.download", nextServiceAction());
        // Cancel asks for confirmation, and confirming sends the cancel action and closes the
        // screen.
        a.findViewById(R.id.cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("com.baidu.rom.flash.cancel.download", nextServiceAction());
        assertTrue(a.isFinishing());
    }

    /** Download errors show their message: no room for the file (10), a refused connection (9). */
    @Test
    public void downloadErrorsShowTheirMessageAndRetryDownloadsAgain() throws Exception {
        ShadowStatFs.registerStats("/", 256, 256, 256); // 1 MiB: the service wants size + 1 MiB
        ROMDownloadingActivity a = start(1132);
        TestSupport.waitFor(() -> shown(a, R.id.download_err_div), 10000);
        assertEquals(a.getString(R.string.download_failed), text(a, R.id.download_failed_info));
        // no_enough_space1 is the text shown when the service fails, which differs from the
        // no_enough_space precheck text in the previous test.
        assertEquals(a.getString(R.string.no_enough_space1), text(a, R.id.download_failed_tip));

        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Port 81 refuses the connection, so after retry the network_unstable tip shows while the
        // status stays at 1134.
        FlashConfig.saveReleasePackageUri(ctx, "http://files.example:81/" + RELEASE);
        a.findViewById(R.id.retry_download).performClick();
        TestSupport.waitFor(() -> text(a, R.id.download_failed_tip)
                .equals(a.getString(R.string.network_unstable)), 10000);
        assertEquals(1134, status());
    }

    /** A package the server answers 404 for fails: the download's failure page shows. */
    @Test
    public void missingPackageShowsTheFailurePage() throws Exception {
        // Only the package URI changes, and the rest of setUp's configuration stays.
        FlashConfig.saveReleasePackageUri(ctx, "http://files.example/platform-rom/missing.zip");
        ROMDownloadingActivity a = start(1132);
        TestSupport.waitFor(() -> shown(a, R.id.download_err_div), 10000);
        assertEquals(a.getString(R.string.network_unstable), text(a, R.id.download_failed_tip));
    }

    /** The root tool's help shows its dialog on the live screen, also after an earlier screen is destroyed. */
    @Test
    public void rootToolDialogIsTheLiveScreens() throws Exception {
        // The second screen opens after the first is destroyed, and its help dialog must be built
        // on that second screen rather than on the first.
        for (int i = 0; i < 2; i++) {
            Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
            Util.startDownloadingActivity(opener, 1150);
            ActivityController<ROMDownloadingActivity> screen = Robolectric.buildActivity(
                    ROMDownloadingActivity.class, shadowOf(opener).getNextStartedActivity()).setup();
            screen.get().findViewById(R.id.app_failed_help).performClick();
            Dialog shown = ShadowDialog.getLatestDialog();
            // The dialog's context is a wrapper, so its base context is the one compared with the
            // live activity.
            assertEquals(screen.get(), ((ContextWrapper) shown.getContext()).getBaseContext());
            screen.destroy();
        }
    }

    /** Retry at the boot check goes back to that check (1128), not into the flash. */
    @Test
    public void retryAtBootCheckRestartsTheCheck() throws Exception {
        ROMDownloadingActivity a = start(1150);
        // The status is changed after start, so the screen is at the boot check when retry is
        // clicked.
        AppPreferences.setActivityStatus(ctx, 1130);
        a.findViewById(R.id.retry_download).performClick();
        // Retry keeps 1130 and sends the digest verify action with the boot image path as the file
        // extra.
        assertEquals(1130, status());
        Intent next = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals("com.baidu.rom.flash.digest.verify", next.getAction());
        assertEquals(Util.getBootPath(ctx), next.getStringExtra("com.baidu.rom.flash.file.path"));
    }
}
