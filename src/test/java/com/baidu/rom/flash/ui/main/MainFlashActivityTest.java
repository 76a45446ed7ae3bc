/*
 * Robolectric tests of the main screen: the agreement dialog, the update check with download and
 * install, and the tabs. Each test stores the agreement flag, builds the activity and then waits,
 * through waitForDialog, for the dialog the screen shows after background work. Static dialog
 * fields and the updateDialogShowing flag outlive an activity, so setUp clears them by reflection
 * before every test. Exits are detected by exits(), which turns System.exit into a
 * SecurityException. Broadcasts and started activities are read back from Robolectric shadows.
 */
package com.baidu.rom.flash.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.ads.AppVersion;
import com.baidu.rom.flash.flashmore.FlashMoreView;
import com.baidu.rom.flash.pages.FlashSelectionPage;
import com.baidu.rom.flash.plugin.PluginPage;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.DownloadErrorDialog;
import com.baidu.rom.flash.widget.MessageDialog;
import com.baidu.rom.flash.widget.UserAgreementDialog;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainFlashActivityTest {
    /**
     * The APK the test server hands out for updates; tests compare downloaded bytes with it, and
     * one renames it away so the server answers 404.
     */
    private static final File SERVED_APK = new File("stubs/server/data/files/update/BaiduRomFlash.apk");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File apk;

    @Before
    public void setUp() throws Exception {
        // Registering 50000 free blocks for the workspace gives the update download enough room;
        // with Robolectric's 4096-byte blocks that is about 200 MB.
        File workspace = tmp.newFolder("workspace");
        AppPreferences.setCurrentWorkspace(TestSupport.app(), workspace.getPath() + "/");
        ShadowStatFs.registerStats(workspace, 100000, 50000, 50000);
        // The file the update download writes into the workspace; tests read it back or prefill
        // it.
        apk = new File(workspace, "BaiduFlash.apk");
        // The update dialogs are static, built by the first activity that needs them.
        for (String name : new String[] {"updateDialog", "errorDialog", "downloadDialog", "installDialog"}) {
            // The four static dialogs would otherwise still belong to an activity from an earlier
            // test, so each is set back to null for the next activity to build afresh.
            Field field = MainFlashActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // This static flag is reset too, because a dialog left marked as showing could keep the
        // next test's update dialog from appearing.
        MainFlashActivity.updateDialogShowing = false;
    }

    @After
    public void tearDown() {
        // TestSupport.resetServices runs after every test so service state from one test does not
        // reach the next.
        TestSupport.resetServices();
    }

    /**
     * The agreement flag is stored before the activity is built, because the screen decides at
     * creation whether to show the agreement dialog.
     */
    private static MainFlashActivity start(boolean agreed) {
        AppPreferences.setUserAgreed(TestSupport.app(), agreed);
        return Robolectric.buildActivity(MainFlashActivity.class).setup().get();
    }

    /**
     * Polls the latest dialog for up to 20000 ms and returns it only when it is of the given type,
     * showing, and, unless text is null, its title contains the text.
     */
    private static Dialog waitForDialog(final Class<? extends Dialog> type, final String text) throws Exception {
        return TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            boolean match = type.isInstance(d) && d.isShowing()
                    && (text == null || ((TextView) d.findViewById(R.id.title)).getText().toString().contains(text));
            return match ? d : null;
        }, 20000);
    }

    /** Tells whether the action ends the process: System.exit is refused while it runs. */
    private static boolean exits(Runnable action) {
        // The installed manager allows every permission through an empty checkPermission, so only
        // exit is refused. Any SecurityException leaving the action counts as an exit. The earlier
        // manager is restored in finally even when the action throws.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(old);
        }
    }

    /**
     * Any broadcast with this action sent at any point during the test counts; order and extras
     * are not checked.
     */
    private static boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(TestSupport.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** J2: the first start shows the agreement; Accept stores it and the update check follows. */
    @Test
    public void acceptStoresAgreementAndChecksForUpdate() throws Exception {
        // With the flag false, the agreement dialog is already the latest dialog when setup
        // returns, so it is read without waiting.
        start(false);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof UserAgreementDialog && agreement.isShowing());

        agreement.findViewById(R.id.accept).performClick();

        assertFalse(agreement.isShowing());
        assertTrue(AppPreferences.isUserAgreed(TestSupport.app()));
        // "2.0" is matched against the title of the update dialog, which only appears once the
        // update check has run after Accept.
        waitForDialog(MessageDialog.class, "2.0");
    }

    /** J2: Reject or Back on the agreement exits the app without storing the agreement. */
    @Test
    public void rejectOrBackExits() {
        final MainFlashActivity first = start(false);
        final Dialog rejected = ShadowDialog.getLatestDialog();
        // The reject click is expected to end the process; the activity must also be finishing, so
        // it was closed before the exit call.
        assertTrue(exits(() -> rejected.findViewById(R.id.reject).performClick()));
        assertTrue(first.isFinishing());

        final MainFlashActivity second = start(false);
        // The first dialog's dismiss may start an update check meanwhile: take the newest agreement.
        final Dialog backed = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof UserAgreementDialog).reduce((x, y) -> y).get();
        assertTrue(backed != rejected && backed.isShowing());
        // Only an ACTION_DOWN Back event is sent to the dialog itself; that alone must trigger the
        // exit.
        assertTrue(exits(() -> backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(second.isFinishing());
        // Neither path may store the agreement, so the flag stays false from start(false).
        assertFalse(AppPreferences.isUserAgreed(TestSupport.app()));
    }

    /** J3: a newer version shows its log; OK downloads the APK and Install opens the installer. */
    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        MainFlashActivity activity = start(true);
        Dialog update = waitForDialog(MessageDialog.class, "2.0");
        // The message view holds the change log the server sends with the new version; "Sample
        // update for tests" must appear in it.
        assertTrue(((TextView) update.findViewById(R.id.message)).getText().toString()
                .contains("Sample update for tests"));

        update.findViewById(R.id.ok).performClick();
        Dialog install = waitForDialog(MessageDialog.class, activity.getString(R.string.install_new_software));

        // The downloaded file must match the served APK byte for byte before the installer is
        // opened.
        assertArrayEquals(Files.readAllBytes(SERVED_APK.toPath()), Files.readAllBytes(apk.toPath()));
        install.findViewById(R.id.ok).performClick();
        // Install starts an ACTION_VIEW intent on the file URI with the package-archive MIME type,
        // which the next three assertions check.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    /** J3 on a recreated screen: the first one's update dialog goes with it, the new one shows its own. */
    @Test
    public void recreatedScreenShowsItsOwnUpdateDialog() throws Exception {
        AppPreferences.setUserAgreed(TestSupport.app(), true);
        // The controller is kept so the first activity can be destroyed while its update dialog is
        // still showing.
        ActivityController<MainFlashActivity> first = Robolectric.buildActivity(MainFlashActivity.class).setup();
        Dialog old = waitForDialog(MessageDialog.class, "2.0");
        first.destroy();
        // Destroying the first activity must also close its dialog; otherwise the static dialog
        // could outlive it.
        assertFalse(old.isShowing());
        MainFlashActivity second = start(true);
        Dialog update = waitForDialog(MessageDialog.class, "2.0");
        // The dialog's context wraps the activity that built it, so unwrapping it shows the new
        // dialog belongs to the second activity.
        assertEquals(second, ((ContextWrapper) update.getContext()).getBaseContext());
    }

    /** J3: the installed version equal to the server's shows no update dialog. */
    @Test
    public void equalVersionShowsNoDialog() {
        // Setting the installed versionCode to 2 makes the installed version equal to the
        // server's, so the check must find nothing newer.
        shadowOf(TestSupport.app().getPackageManager())
                .getInternalMutablePackageInfo(TestSupport.app().getPackageName()).versionCode = 2;
        MainFlashActivity activity = start(true);

        // The check is run on the test thread and the main looper is drained, so any dialog it
        // would post has already been shown when the assertion runs.
        new CheckUpdateTask(activity).run();
        ShadowLooper.idleMainLooper();

        assertNull(ShadowDialog.getLatestDialog());
    }

    /** J3: a complete APK is checked against the server's digest: a match installs, a mismatch downloads again. */
    @Test
    public void knownDigestDecidesInstallOrNewDownload() throws Exception {
        MainFlashActivity activity = start(true);
        Dialog update = waitForDialog(MessageDialog.class, "2.0");
        byte[] served = Files.readAllBytes(SERVED_APK.toPath());
        // Writing the served bytes beforehand makes the local APK complete, so the OK click should
        // verify its digest instead of downloading.
        Files.write(apk.toPath(), served);

        update.findViewById(R.id.ok).performClick();
        Dialog install = waitForDialog(MessageDialog.class, activity.getString(R.string.install_new_software));
        // A digest-verify broadcast and no download-start broadcast show that the file on disk was
        // installed as it was.
        assertTrue(broadcastSent("com.baidu.rom.flash.digest.verify.complete"));
        assertFalse(broadcastSent("com.baidu.rom.flash.download.start"));

        install.dismiss();
        // Zeros of the same length keep the file's size but break its digest, so the next
        // downloadApk must fetch it again.
        Files.write(apk.toPath(), new byte[served.length]);
        // downloadApk is called directly, skipping the update dialog, which was dismissed above.
        activity.downloadApk();
        waitForDialog(MessageDialog.class, activity.getString(R.string.install_new_software));
        assertTrue(broadcastSent("com.baidu.rom.flash.download.start"));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    /** J3: a failed download shows the error dialog; Retry downloads again, Quit exits. */
    @Test
    public void failedDownloadOffersRetryAndQuit() throws Exception {
        final MainFlashActivity activity = start(true);
        Dialog update = waitForDialog(MessageDialog.class, "2.0");
        // The stored download URI is replaced with one on port 1 that the download cannot fetch
        // from, so the OK click ends in the error dialog.
        AppVersion.saveDownloadUri(activity, "http://files.example:1/BaiduFlash.apk");

        update.findViewById(R.id.ok).performClick();
        final Dialog error = waitForDialog(DownloadErrorDialog.class, null);
        assertEquals(activity.getString(R.string.network_unstable),
                ((TextView) error.findViewById(R.id.message)).getText().toString());

        error.findViewById(R.id.retry).performClick();
        // Retry closes the error dialog; because the URI is still the same, the new attempt fails
        // again and a fresh error dialog appears.
        assertFalse(error.isShowing());
        waitForDialog(DownloadErrorDialog.class, null);

        // Quit on the error dialog must exit the process, finish the activity and clear the static
        // updateDialogShowing flag.
        assertTrue(exits(() -> error.findViewById(R.id.quit).performClick()));
        assertTrue(activity.isFinishing());
        assertFalse(MainFlashActivity.updateDialogShowing);
    }

    /** J3: an APK the server answers 404 for fails too; Retry, once it is served again, installs. */
    @Test
    public void missingApkFailsAndRetryInstallsOnceServed() throws Exception {
        MainFlashActivity activity = start(true);
        Dialog update = waitForDialog(MessageDialog.class, "2.0");
        File away = new File(SERVED_APK.getPath() + ".away");
        // Renaming the served APK makes the server answer 404 for it; the rename back in finally
        // runs even if waiting for the error times out.
        assertTrue(SERVED_APK.renameTo(away));
        Dialog error;
        try {
            update.findViewById(R.id.ok).performClick();
            error = waitForDialog(DownloadErrorDialog.class, null);
        } finally {
            away.renameTo(SERVED_APK);
        }
        // The APK is served again by now, so the retry completes and leads to the install dialog.
        error.findViewById(R.id.retry).performClick();
        waitForDialog(MessageDialog.class, activity.getString(R.string.install_new_software));
        assertArrayEquals(Files.readAllBytes(SERVED_APK.toPath()), Files.readAllBytes(apk.toPath()));
    }

    /** J4: each tab shows its page and is highlighted; the right button opens the downloads; Back exits. */
    @Test
    public void tabsShowTheirPages() {
        // start(false) is used here only to build the screen; the agreement dialog is left open
        // and the tabs are clicked behind it.
        final MainFlashActivity activity = start(false);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
        int[] tabs = {R.id.main_tab1, R.id.main_tab2, R.id.main_tab3};
        Class<?>[] pages = {FlashSelectionPage.class, FlashMoreView.class, PluginPage.class};
        int[] selected = {R.drawable.maintab_flash_selected, R.drawable.maintab_flashmore_selected,
                R.drawable.maintab_plugin_pressed};
        // Tabs are visited in the order 1, 2, 0, so after the first click every click picks a tab
        // different from the one before it.
        for (int i : new int[] {1, 2, 0}) {
            ImageView tab = (ImageView) activity.findViewById(tabs[i]);
            tab.performClick();
            // The main looper is drained so page changes posted by the click have been applied
            // before the pager and page are read.
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], activity.currentPage.getClass());
            // The page's view must hang directly under the pager, so the page shown is the one the
            // activity reports as current.
            assertEquals(pager, activity.currentPage.getView().getParent());
            // Each selected tab must show its selected drawable, checked through the resource id
            // the drawable was created from.
            assertEquals(selected[i], shadowOf(tab.getDrawable()).getCreatedFromResId());
        }

        activity.findViewById(R.id.ab_right_btn).performClick();
        assertEquals(ManageDownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back on the main screen is expected to exit the process through System.exit.
        assertTrue(exits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(activity.isFinishing());
    }
}
