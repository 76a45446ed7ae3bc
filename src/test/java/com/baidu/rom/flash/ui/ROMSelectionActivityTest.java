/*
 * Robolectric tests that drive the flash wizard screen through its phone check, root check,
 * bootloader prompt, unsupported-phone message and download choices. Each test reaches the screen
 * through open(), which clicks the flash selection page's button and builds ROMSelectionActivity
 * from the Intent that click started. The tests then poll with waitView or await, which step the
 * paused main looper 20 ms at a time until the wanted view or dialog appears. setUp clears static
 * state the app keeps between screens, and tearDown joins the server and root-check threads.
 * withModel and the su tests change shared system files and always put them back.
 */
package com.baidu.rom.flash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.pages.FlashSelectionPage;
import com.baidu.rom.flash.ui.view.AppRootSemiView;
import com.baidu.rom.flash.ui.view.DownloadConfigView;
import com.baidu.rom.flash.ui.view.RootFailedView;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.utils.ConfigCache;
import com.baidu.rom.flash.widget.MessageDialog;
import com.baidu.rom.flash.widget.VersionSelectionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The flash wizard (J5-J9), started from the main screen's flash selection page. */
@RunWith(RobolectricTestRunner.class)
public class ROMSelectionActivityTest {
    /**
     * Shared phone property file whose model line withModel rewrites for one case and then
     * restores byte for byte.
     */
    private static final Path PROP = Paths.get("/system/build.prop");
    /**
     * The su binary the root check looks for; noSuOffersTheRootTool moves it aside and always
     * moves it back.
     */
    private static final Path SU = Paths.get("/system/xbin/su");
    /**
     * Held as a Class so setUp and tearDown can reach its private static thread field by
     * reflection.
     */
    private static final Class<?> DOWNLOAD_CONFIG = DownloadConfigView.class;

    /**
     * Gives each test a fresh folder to use as the workspace, so downloads from one test never
     * show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;

    @Before
    public void setUp() throws Exception {
        // The spinners repeat forever: frames run only when a wait moves the clock one frame on.
        ShadowChoreographer.setPaused(true);
        // Application context shared by the preferences, the system services and the broadcasts
        // below.
        app = TestSupport.app();
        // The app keeps these for its whole life; each test is a new app.
        staticField(ConfigCache.class, "instance").set(null, null);
        // The same field tearDown joins; clearing it means the next screen starts a new server
        // check.
        staticField(DOWNLOAD_CONFIG, "updateThread").set(null, null);
        staticField(RootFailedView.class, "downloadDialog").set(null, null);
        // Static flag kept with the fields above; set false so no result from an earlier test
        // counts as received.
        AppRootSemiView.setResultReceived(false);
        File workspace = tmp.newFolder("workspace");
        // The trailing slash matters because file names are appended directly: the workspace plus
        // the apk name gives the paths the install tests check with endsWith.
        AppPreferences.setCurrentWorkspace(app, workspace.getPath() + "/");
        // Total, free and available block counts are all equal, so the workspace looks completely
        // empty.
        ShadowStatFs.registerStats(workspace, 100000, 100000, 100000); // free space for downloads
    }

    @After
    public void tearDown() throws Exception {
        // Lets the server and root checks of this test end before the next test's app starts.
        for (Field field : new Field[] {staticField(DOWNLOAD_CONFIG, "updateThread"),
                staticField(AppRootSemiView.class, "judgeThread")}) {
            // Static fields, so get takes null as the instance; a null thread means that check
            // never started and is skipped.
            Thread thread = (Thread) field.get(null);
            if (thread != null) {
                // Waits at most 20 s per thread, so a stuck thread delays the next test but cannot
                // hang the run.
                thread.join(20000);
            }
        }
        // Runs only after the joins, so no thread still running uses services that are being
        // reset.
        TestSupport.resetServices();
    }

    /** J5: each answer of the flash-info server, and no network, leads to its view. */
    @Test
    public void phoneCheckLeadsToTheViewOfTheAnswer() throws Exception {
        // Columns are the model written into the property file, the view the answer should show,
        // and that view's text. Each row opens its own wizard.
        Object[][] cases = { // model sent, view shown, its text
            {"Unknown Phone", R.id.not_supoort_tv, "This phone model is not supported yet"},
            {"Locked Phone", R.id.needUnlockTitle,
                "The bootloader of lockedphone is locked. Unlock it before flashing."},
            {"Broken Phone", R.id.can_not_connect_network,
                "The server could not check this phone. Try again later."},
            {"Sample Phone", R.id.please_wait, "Asking for root permission, please wait…"},
        };
        for (Object[] c : cases) {
            // The wait runs inside withModel, because the check reads the model while it runs; the
            // file is restored only after the answer view is on screen.
            ActivityController<ROMSelectionActivity> wizard = withModel((String) c[0], () -> {
                ActivityController<ROMSelectionActivity> w = open();
                waitView(w.get(), (Integer) c[1]);
                return w;
            });
            // The model name is the assertion message, so a failure names its row.
            assertEquals(c[0].toString(), c[2], text(wizard.get(), (Integer) c[1]));
            // Destroyed before the next row, so only one wizard is live at a time.
            wizard.destroy();
        }
        // The supported row, the last one, leaves the server's release version saved; the version
        // dialog test expects this same value.
        assertEquals("SAMPLE1.0.0.1", FlashConfig.getReleasePackageVersion(app));

        // No network: the retry view; Retry with the network back runs the check.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is off before the screen opens, and the retry text is read without waiting:
        // the view is already there after setup.
        shadowOf(cm).setDefaultNetworkActive(false);
        ROMSelectionActivity activity = open().get();
        assertEquals("No network connection. Connect and try again.",
                text(activity, R.id.can_not_connect_network));
        shadowOf(cm).setDefaultNetworkActive(true);
        activity.findViewById(R.id.network_retry).performClick();
        // Retry with the network back on runs the check again, which reaches the root-permission
        // wait.
        waitView(activity, R.id.please_wait);
    }

    /** J6, su present and root granted: the root check, then the ROM selection. */
    @Test
    public void rootGrantedLeadsToRomSelection() throws Exception {
        // Counts earlier su commands, so the subList below looks only at commands this screen
        // sent.
        int before = TestSupport.suCommands().size();
        ROMSelectionActivity activity = open().get();
        waitView(activity, R.id.download_rom_btn2);
        // The stored activity status once the ROM selection shows.
        assertEquals(1008, AppPreferences.getActivityStatus(app));
        List<String> su = TestSupport.suCommands();
        assertTrue(su.subList(before, su.size()).contains("id"));
    }

    /**
     * J6, no su: the phone-not-rooted view, whose help downloads the root tool and offers it; again
     * on a new screen once the first is destroyed.
     */
    @Test
    public void noSuOffersTheRootTool() throws Exception {
        // REPLACE_EXISTING keeps a file left over from an earlier run from failing the move.
        Path aside = Paths.get("/system/xbin/su.i5");
        // The second round runs on a new screen after the first is destroyed. acceptInstall checks
        // that the dialog belongs to the live screen, not to the destroyed one.
        for (int i = 0; i < 2; i++) {
            ActivityController<ROMSelectionActivity> wizard;
            Files.move(SU, aside, StandardCopyOption.REPLACE_EXISTING);
            try {
                wizard = open();
                waitView(wizard.get(), R.id.root_failed_help);
            } finally {
                // su goes back as soon as the not-rooted view shows, or if the wait fails; the
                // later download does not need it missing.
                Files.move(aside, SU, StandardCopyOption.REPLACE_EXISTING);
            }
            wizard.get().findViewById(R.id.root_failed_help).performClick();
            Intent install = acceptInstall(wizard.get(), "Install the root tool");
            assertTrue(install.getData().getPath().endsWith("/workspace/BaiduRoot.apk"));
            // A length above zero shows the download wrote content into the workspace file.
            assertTrue(new File(install.getData().getPath()).length() > 0);
            wizard.destroy();
        }
    }

    /** J6, root refused: help downloads LightOS and offers it; Retry asks for root again. */
    @Test
    public void rootRefusedOffersLightOsAndRetry() throws Exception {
        // Root stays refused while the returned file exists; it is deleted once the retry view
        // shows, so the later Retry gets root.
        File deny = TestSupport.denyRoot();
        ROMSelectionActivity activity;
        try {
            activity = open().get();
            waitView(activity, R.id.retry_get_root_permission);
        } finally {
            deny.delete();
        }
        // a failed download before this view built its own dialog: no crash
        app.sendBroadcast(new Intent("com.baidu.rom.flash.download.complete"));
        // Idling the main looper delivers the broadcast to its receivers before the help click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.app_failed_help).performClick();
        Intent install = acceptInstall(activity, "Install LightOS");
        assertTrue(install.getData().getPath().endsWith("/workspace/LightSystem.apk"));

        activity.findViewById(R.id.retry_get_root_permission).performClick();
        // With the deny file gone, Retry gets root and reaches the ROM selection.
        waitView(activity, R.id.download_rom_btn2);
    }

    /** J7: a locked bootloader: Unlock opens the server's page, Lock (unlocked already) goes on. */
    @Test
    public void bootloaderUnlockPrompt() throws Exception {
        ROMSelectionActivity activity = withModel("Locked Phone", () -> {
            ROMSelectionActivity a = open().get();
            waitView(a, R.id.unlockBtn);
            return a;
        });
        activity.findViewById(R.id.unlockBtn).performClick();
        // The page is read through the application's shadow, since the unlock Intent is checked
        // there and not on the activity.
        Intent page = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://files.example/unlock.html", page.getDataString());

        // Lock clears the need-unlock flag and goes on to the ROM selection without a new check.
        activity.findViewById(R.id.lockBtn).performClick();
        assertFalse(FlashConfig.getNeedUnlock(app));
        waitView(activity, R.id.download_rom_btn2);
    }

    /** J8: a phone the server refuses: its message; help opens HelpActivity. */
    @Test
    public void notSupportedShowsMessageAndHelp() throws Exception {
        ROMSelectionActivity activity = withModel("Refused Phone", () -> {
            ROMSelectionActivity a = open().get();
            waitView(a, R.id.not_support_help);
            return a;
        });
        // The whole message is asserted, including the reason after the colon.
        assertEquals("The system version on this phone is too old: Flashing is closed for this phone",
                text(activity, R.id.not_supoort_tv));
        activity.findViewById(R.id.not_support_help).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J9: low battery banner; Download: the version dialog, then ROMDownloadingActivity. */
    @Test
    public void downloadThroughVersionDialog() throws Exception {
        // Sent as sticky before the screen opens, so the screen reads it at start: level 10 of
        // scale 100 is 10 percent, while discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ROMSelectionActivity activity = open().get();
        waitView(activity, R.id.download_rom_btn2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.low_battery_warning_div).getVisibility());

        activity.findViewById(R.id.download_rom_btn2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionSelectionDialog);
        assertEquals("Release SAMPLE1.0.0.1", text(dialog, R.id.release_version));
        // The expected size comes from the zip file on disk through the same formatter, in
        // parentheses, so the test keeps up if the file changes.
        assertEquals("(" + Util.formatSize(new File("stubs/server/data/files/platform-rom/"
                + "samplephone-release.zip").length()) + ")", text(dialog, R.id.release_version_size));
        assertEquals("Stable SAMPLE1.0.0.0", text(dialog, R.id.stable_version));
        // Picks the stable row instead of the release row before OK.
        dialog.findViewById(R.id.stable_radio_layout).performClick();
        dialog.findViewById(R.id.ok).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ROMDownloadingActivity.class.getName(), next.getComponent().getClassName());
        // The stored download choice and status after OK with the stable row picked.
        assertEquals(101, AppPreferences.getPkgVerDl(app));
        assertEquals(1132, AppPreferences.getActivityStatus(app));
        // OK both starts the next screen and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /** J9: Local opens SdcardPackageActivity; the picked package goes to ROMDownloadingActivity. */
    @Test
    public void localPackageGoesToDownloadingScreen() throws Exception {
        ROMSelectionActivity activity = open().get();
        waitView(activity, R.id.select_from_local_btn2);
        activity.findViewById(R.id.select_from_local_btn2).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdcardPackageActivity.class.getName(), pick.getComponent().getClassName());

        // Acts as the picker returning RESULT_OK with the package path under the extra key the
        // screen reads.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("com.baidu.rom.flash.file.path", "/sdcard/rom.zip"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ROMDownloadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/rom.zip", AppPreferences.getLocalPackageFilePath(app));
        assertEquals(1113, AppPreferences.getActivityStatus(app));
    }

    /**
     * J9: Keep on, after a flash was left at the package download, goes back to that step, or,
     * when the server's release version changed since the last check, names the new one; OK
     * downloads.
     */
    @Test
    public void keepOnGoesBackToTheStepReachedOrOffersTheNewVersion() throws Exception {
        // The server reports SAMPLE1.0.0.1. When the saved version matches, the dialog offers to
        // go back to the step reached; when it differs, it names the new release.
        String[][] cases = { // release version the last check saw, message
            {"SAMPLE1.0.0.1", "Go back to the step you reached: Downloading the ROM package"},
            {"SAMPLE1.0.0.0", "A new release version, SAMPLE1.0.0.1, is out. Download it and keep on?"},
        };
        // Set once for both rows.
        AppPreferences.setPkgVerDl(app, 100);
        for (String[] c : cases) {
            // Reset on each row, because OK in the row before changed the status to 1132.
            AppPreferences.setActivityStatus(app, 1120);
            FlashConfig.saveReleasePackageVersion(app, c[0]);
            ROMSelectionActivity activity = open().get();
            waitView(activity, R.id.keep_on_step_btn);
            activity.findViewById(R.id.keep_on_step_btn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(c[1], text(dialog, R.id.message));
            dialog.findViewById(R.id.ok).performClick();

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ROMDownloadingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1132, AppPreferences.getActivityStatus(app));
        }
    }

    /** correctStatus: a flash under way is kept as backup (verify steps fall back to their download). */
    @Test
    public void statusOnStart() throws Exception {
        // Columns are status and backup stored before the screen is created, then the expected
        // values after. For example, 1120 with backup 1001 becomes status 1006 with backup 1132.
        int[][] cases = { // status, backup before -> status, backup after
            {1014, 1001, 1001, 1001},
            {1008, 1138, 1006, 1138},
            {1008, 1005, 1001, 1001},
            {1120, 1001, 1006, 1132},
            {1122, 1001, 1006, 1132},
            {1126, 1001, 1006, 1138},
            {1130, 1001, 1006, 1144},
            {1150, 1001, 1006, 1150},
        };
        for (int[] c : cases) {
            AppPreferences.setActivityStatus(app, c[0]);
            AppPreferences.setBackupStatus(app, c[1]);
            // Only create() runs before destroy, so the stored values are the ones the screen's
            // creation left.
            Robolectric.buildActivity(ROMSelectionActivity.class).create().destroy();
            // Status and backup before, used as the message so a failure names its row.
            String what = c[0] + "/" + c[1];
            assertEquals(what, c[2], AppPreferences.getActivityStatus(app));
            assertEquals(what, c[3], AppPreferences.getBackupStatus(app));
        }
    }

    // ---- helpers ----

    /** Clicks the flash selection page's button and starts the screen its Intent names. */
    private static ActivityController<ROMSelectionActivity> open() {
        // A plain activity with setup done hosts the page, because the page needs a live activity
        // to start the next screen from.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        FlashSelectionPage page = new FlashSelectionPage(main);
        // initialize must run before getView, which supplies the button that gets clicked.
        page.initialize();
        page.getView().findViewById(R.id.flash_baidurom).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ROMSelectionActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the started Intent passes its extras on, as a real start would.
        return Robolectric.buildActivity(ROMSelectionActivity.class, intent).setup();
    }

    /**
     * Each round moves the paused clock 20 ms, so frames and delayed posts run, then tests the
     * condition. The conditions here return null while they are not met, for up to 20 s.
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        return TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        }, 20000);
    }

    private static View waitView(Activity activity, int id) throws Exception {
        // findViewById gives null until the view is inflated, which keeps the wait going.
        return await(() -> activity.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        // Casts to TextView; the view must already exist, or this throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for the download's install dialog, checks its title and screen, presses OK: the installer's Intent. */
    private static Intent acceptInstall(Activity activity, String title) throws Exception {
        Dialog dialog = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog is matched by type, showing state and title, so an older dialog, or one
            // with another title, is not taken.
            return d instanceof MessageDialog && d.isShowing() && title.equals(text(d, R.id.title)) ? d : null;
        });
        // The dialog's context wraps the activity it was built for; equality ties it to this live
        // screen.
        assertEquals(activity, ((ContextWrapper) dialog.getContext()).getBaseContext()); // not a dead screen's
        dialog.findViewById(R.id.ok).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The MIME type of an Android package, which makes this the installer's Intent.
        assertEquals("application/vnd.android.package-archive", install.getType());
        return install;
    }

    /** Runs body while the phone's build.prop names another model (the file is shared: restored). */
    private static <T> T withModel(String model, Callable<T> body) throws Exception {
        byte[] saved = Files.readAllBytes(PROP);
        try {
            // Only the exact model line is replaced; a file without that line is written back
            // unchanged.
            Files.write(PROP, new String(saved, StandardCharsets.UTF_8)
                    .replace("ro.product.model=Sample Phone", "ro.product.model=" + model)
                    .getBytes(StandardCharsets.UTF_8));
            return body.call();
        } finally {
            // Restored in finally, so a failing body still leaves the shared file as it was.
            Files.write(PROP, saved);
        }
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself; setAccessible opens
        // private statics for get and set.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
