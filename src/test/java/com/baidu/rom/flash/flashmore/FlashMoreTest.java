/*
 * Drives the more-features screens in Robolectric: the feature grid, the app category lists and
 * app details, and the boot animation list and detail. Before each test the app's singletons are
 * reset by reflection, a temporary folder becomes the workspace, and Wi-Fi and free disk space are
 * reported. The tests then build the real activities and poll with TestSupport.waitFor while their
 * threads fetch configs and download files. Results are read from views, Robolectric shadows, the
 * su command log and files on disk.
 */
package com.baidu.rom.flash.flashmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.InstalledAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashMoreTest {
    /**
     * A fresh folder is created per test; setUp makes it the workspace, so downloads are expected
     * directly inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app's singletons outlive a test in Robolectric's sandbox: each test starts them anew. */
    @Before
    public void setUp() throws Exception {
        // Each class must declare a static field named instance; otherwise getDeclaredField throws
        // NoSuchFieldException and setUp fails.
        for (Class<?> type : new Class<?>[] {FlashMoreManager.class, AppDownloadManager.class,
                InstalledAppManager.class,
                Class.forName("com.baidu.rom.flash.appdownload.AppDownloadDbHelper")}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // A null receiver works because each field is static.
            field.set(null, null);
        }
        // The trailing slash fits the later expectations that downloaded files sit directly in
        // tmp.getRoot().
        AppPreferences.setCurrentWorkspace(TestSupport.app(), tmp.getRoot().getPath() + "/");
        // the phone is on Wi-Fi (downloads wait for Wi-Fi by default) and has free space
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // The true argument marks the network available, and CONNECTED in both state arguments
        // makes isConnected() report true.
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Destroys the services pumped during this test and empties TestSupport's map for the next
        // one.
        TestSupport.resetServices();
    }

    /**
     * Only the package names are set, which is enough for the shadow package manager to install or
     * delete the package, or to report it for an archive path.
     */
    private static PackageInfo packageOf(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /**
     * Returns once the detail activity has a download task; waitFor treats any non-null task as
     * done and fails after 10 s.
     */
    private static RebootAnimSpecActivity openAnimation(Intent detail) throws Exception {
        final RebootAnimSpecActivity spec =
                Robolectric.buildActivity(RebootAnimSpecActivity.class, detail).setup().get();
        TestSupport.waitFor(() -> spec.downloadTask, 10000);
        return spec;
    }

    /**
     * Builds the page in a bare activity, calls initialize and then createView, and waits up to 10
     * s for the grid to show; by then the progress bar must be GONE.
     */
    private FlashMoreView showGrid(Activity host) throws Exception {
        final FlashMoreView page = new FlashMoreView(host);
        page.initialize();
        page.createView();
        TestSupport.waitFor(() -> page.gridView.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, page.progressBar.getVisibility());
        return page;
    }

    /** J24: the grid comes from the server's config; the boot-animation item opens its list, an app item its category. */
    @Test
    public void gridFromServerOpensLists() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FlashMoreView page = showGrid(host);

        FlashGridAdapter adapter = page.adapter;
        // There are four grid items, and item 0 carries its title and built-in icon resource from
        // the config.
        assertEquals(4, adapter.getCount());
        assertEquals("Boot animations", ((FlashItem) adapter.getItem(0)).title);
        assertEquals(R.drawable.flash_rebootani_icon, ((FlashItem) adapter.getItem(0)).iconRes);
        // A successful fetch leaves the config cached as flashmore_work in the app's files
        // directory.
        assertTrue(new File(host.getFilesDir(), "flashmore_work").exists());

        // With no convertView, getView builds a fresh row; clicking it starts the item's activity,
        // which the host's shadow records.
        adapter.getView(0, null, page.gridView).performClick();
        assertEquals(FlashRebootAnimation.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        adapter.getView(1, null, page.gridView).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FlashApp.class.getName(), next.getComponent().getClassName());
        // The category travels as the intent action, "12" here, and the title travels as an extra.
        assertEquals("12", next.getAction());
        assertEquals("Fonts", next.getStringExtra("intent_extra_activity_title"));
    }

    /** J24: with the server out of reach, the grid comes from the built-in gzip default. */
    @Test
    public void gridFromRawDefaultWhenServerIsDown() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        FlashMoreView page;
        try {
            page = showGrid(host);
        } finally {
            // Cleared in finally so that a failed wait cannot leave later tests cut off.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(4, page.adapter.getCount());
        assertEquals(1, ((FlashItem) page.adapter.getItem(0)).actionType);
        // The fallback is cached as flashmore_def_work, and no flashmore_work is written when the
        // fetch fails.
        assertTrue(new File(host.getFilesDir(), "flashmore_def_work").exists());
        assertFalse(new File(host.getFilesDir(), "flashmore_work").exists());
    }

    /**
     * J25: each category of the grid lists its app; the detail downloads it from the server, pm
     * installs it as root, then offers launch.
     */
    @Test
    public void appDownloadedInstalledAsRootThenLaunched() throws Exception {
        // Three categories, each expected to list exactly one app that is downloaded under the
        // file name in the last column.
        Object[][] categories = { // action, title, app id, package, file
            {"12", "Fonts", 101, "com.example.fontapp", "Sample Fonts.apk"},
            {"21", "Launchers", 102, "com.example.launcher", "Sample Launcher.apk"},
            {"22", "Browsers", 103, "com.example.browser", "Sample Browser.apk"},
        };
        for (Object[] c : categories) {
            Intent open = new Intent(TestSupport.app(), FlashApp.class).setAction((String) c[0])
                    .putExtra("intent_extra_activity_title", (String) c[1]);
            final FlashApp list = Robolectric.buildActivity(FlashApp.class, open).setup().get();
            TestSupport.waitFor(() -> list.listView.getVisibility() == View.VISIBLE, 10000);
            assertEquals(1, list.adapter.getCount());
            // Simulates a tap on row 0 by calling the adapter's click handler directly, with no
            // row view.
            list.adapter.onItemClick(list.listView, null, 0, 0);
            Intent detail = shadowOf(list).getNextStartedActivity();
            // c[2] is a boxed Integer, so assertEquals compares it with the boxed extra.
            assertEquals(c[2], detail.getIntExtra("intent_extra_flashmore_appid", -1));

            final AppSpecActivity spec = Robolectric.buildActivity(AppSpecActivity.class, detail).setup().get();
            final Button button = (Button) spec.findViewById(R.id.app_btn);
            // Before any download the button offers one-key install.
            assertEquals(spec.getString(R.string.btn_onekey_install), button.getText().toString());
            PackageInfo app = packageOf((String) c[3]);
            File apk = new File(tmp.getRoot(), (String) c[4]);
            // the package parser's answer for the downloaded file (Robolectric cannot check v1 signatures)
            ShadowPackageManager packages = shadowOf(TestSupport.app().getPackageManager());
            // Registered before the click so that parsing the downloaded apk at this path yields
            // this package.
            packages.setPackageArchiveInfo(apk.getPath(), app);
            button.performClick();
            // what pm install does on a phone: the package is then known to the package manager
            packages.installPackage(app);

            // Allows up to 20 s for the download and root install, until the label switches to
            // start.
            TestSupport.waitFor(() -> spec.getString(R.string.btn_start).equals(button.getText().toString()), 20000);
            // The su log must hold pm install -r with the apk path in single quotes, which keeps
            // the space in the file name inside one argument.
            assertTrue(TestSupport.suCommands().contains("pm install -r '" + apk.getPath() + "'"));
            // After a root install the downloaded apk is deleted.
            assertFalse(apk.exists());

            // Registers a launcher activity for the package so the app's launch intent resolves
            // and the second click starts it.
            ComponentName main = new ComponentName(app.packageName, app.packageName + ".MainActivity");
            packages.addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, launcher);
            button.performClick();
            assertEquals(main, shadowOf(TestSupport.app()).getNextStartedActivity().getComponent());
        }
    }

    /** J26: the animations for this screen; one is downloaded and copied as root as the boot animation. */
    @Test
    public void bootAnimationDownloadedAndCopiedAsRoot() throws Exception {
        // With the default test screen, two animations in the list match it.
        final FlashRebootAnimation list = Robolectric.buildActivity(FlashRebootAnimation.class).setup().get();
        TestSupport.waitFor(() -> list.listView.getVisibility() == View.VISIBLE, 10000);
        assertEquals(2, list.adapter.getCount());
        // a row that showed an animation without an icon, reused for one with an icon, shows it
        list.items.add(new RebootAnimItem());
        View row = list.adapter.getView(2, null, list.listView);
        // Rebinding that row to item 0, which has an icon, must show the icon again.
        list.adapter.getView(0, row, list.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.flashmore_icon).getVisibility());
        list.adapter.onItemClick(list.listView, null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra("intent_extra_rebootanim_id", -1));

        RebootAnimSpecActivity spec = openAnimation(detail);
        assertEquals("Blue", ((TextView) spec.findViewById(R.id.ab_title)).getText().toString());
        assertEquals(1, ((Gallery) spec.findViewById(R.id.preview)).getAdapter().getCount());
        // Remembers the log length so that only commands from this click are checked, not earlier
        // entries.
        int logged = TestSupport.suCommands().size();
        spec.findViewById(R.id.use).performClick();

        String ok = spec.getString(R.string.flash_reboot_install_ok);
        // The wait ends when the install-ok toast appears, within 20 s.
        TestSupport.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 20000);
        String zip = new File(tmp.getRoot(), "bootanimation1.zip").getPath();
        List<String> su = TestSupport.suCommands();
        su = su.subList(logged, su.size());
        // The zip is written over the system boot animation by cat redirection, and chmod 666 then
        // sets its permissions.
        assertTrue(su.contains("cat '" + zip + "' > '/system/media/bootanimation.zip'"));
        assertTrue(su.contains("chmod 666 '/system/media/bootanimation.zip'"));
        // With the screen's default boxes, no command names a shutdown animation.
        assertFalse(su.toString().contains("shutdownanimation"));
    }

    /** An app list keeps only its category, and only versions of this Android (or none). */
    @Test
    public void appListKeepsItsCategoryAndThisAndroidVersion() throws Exception {
        // Action "21" selects the launcher category; no title extra is passed.
        Intent open = new Intent(TestSupport.app(), FlashApp.class).setAction("21");
        final FlashApp list = Robolectric.buildActivity(FlashApp.class, open).setup().get();
        TestSupport.waitFor(() -> list.listView.getVisibility() == View.VISIBLE, 10000);
        assertEquals(1, list.adapter.getCount());
        assertEquals("com.example.launcher", ((AppInfo) list.adapter.getItem(0)).packageName);
        // a row that showed an app without an icon, reused for one with an icon, shows it
        list.items.add(new AppInfo());
        View row = list.adapter.getView(1, null, list.listView);
        list.adapter.getView(0, row, list.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.flashmore_icon).getVisibility());

        // Four apps: this category with no version, with this device's release and with 2.3, plus
        // one of another category; a null entry follows.
        String[][] apps = {{"21", ""}, {"21", Build.VERSION.RELEASE}, {"21", "2.3"}, {"12", ""}};
        list.items.clear();
        for (String[] app : apps) {
            AppInfo info = new AppInfo();
            info.category = Integer.parseInt(app[0]);
            info.androidVersion = app[1];
            list.items.add(info);
        }
        list.items.add(null);
        // filterItems works in place: the other category, the 2.3 entry and the null are removed,
        // leaving the empty-version and current-release entries in their original order.
        list.filterItems();
        assertEquals(2, list.items.size());
        assertEquals("", ((AppInfo) list.items.get(0)).androidVersion);
        assertEquals(Build.VERSION.RELEASE, ((AppInfo) list.items.get(1)).androidVersion);
    }

    /** A screen no animation is made for gets the empty text. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void animationListIsEmptyForOtherScreens() throws Exception {
        // At 360x640 dp none of the listed animations fits the screen, so the adapter is empty and
        // the empty container shows its text.
        final FlashRebootAnimation list = Robolectric.buildActivity(FlashRebootAnimation.class).setup().get();
        TestSupport.waitFor(() -> list.listView.getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, list.adapter.getCount());
        assertEquals(View.VISIBLE, list.emptyContainer.getVisibility());
        assertEquals(list.getString(R.string.flash_reboot_install_empty), list.emptyText.getText().toString());
    }

    /** The app button per download state, and an install or uninstall seen on return to the screen. */
    @Test
    public void appButtonFollowsDownloadState() throws Exception {
        // Opens app 103's detail; the controller is kept so the screen can be paused and resumed
        // later.
        ActivityController<AppSpecActivity> controller = Robolectric.buildActivity(AppSpecActivity.class,
                new Intent(TestSupport.app(), AppSpecActivity.class).putExtra("intent_extra_flashmore_appid", 103));
        AppSpecActivity spec = controller.setup().get();
        Button button = (Button) spec.findViewById(R.id.app_btn);
        // Each case gives the download state, the error code, the expected label (a string
        // resource id or literal text) and whether the button is enabled. With progress 42.7 the
        // labels read 42%, so the percentage is cut off, not rounded.
        Object[][] cases = {
                {0, 0, R.string.btn_onekey_install, true}, {0, 1, R.string.btn_wait, false},
                {2, 1, "42%", false}, {3, 0, R.string.btn_install, true}, {7, 2, R.string.btn_installing, false},
                {5, 3, "Continue(42%)", true}, {6, 0, "Pause(42%)", true}, {9, 0, R.string.btn_start, true},
                {10, 1, R.string.btn_wait, false}};
        spec.downloadTask.setProgress(42.7);
        for (Object[] c : cases) {
            spec.downloadTask.setState((Integer) c[0]);
            spec.downloadTask.setErrorCode((Integer) c[1]);
            // updateButton reads the task as set here; no download runs.
            spec.updateButton();
            // Integer entries are resource ids resolved with getString; String entries are
            // compared as they are.
            String text = c[2] instanceof Integer ? spec.getString((Integer) c[2]) : (String) c[2];
            assertEquals(text, button.getText().toString());
            assertEquals(c[3], button.isEnabled());
        }

        // Back to state 0, so the label below depends only on whether the package is installed.
        spec.downloadTask.setState(0);
        shadowOf(spec.getPackageManager()).installPackage(packageOf("com.example.browser"));
        // Pausing and then resuming makes the screen check the package manager again: it shows
        // start once the package is installed, and one-key install after deletion.
        controller.pause().resume();
        assertEquals(spec.getString(R.string.btn_start), button.getText().toString());
        shadowOf(spec.getPackageManager()).deletePackage("com.example.browser");
        controller.pause().resume();
        assertEquals(spec.getString(R.string.btn_onekey_install), button.getText().toString());
    }

    /** Without root the downloaded app goes to the system installer, and the button offers install. */
    @Test
    public void appGoesToSystemInstallerWithoutRoot() throws Exception {
        // The workspace path the download is expected to use; the package parser reports the
        // launcher package for it.
        File apk = new File(tmp.getRoot(), "Sample Launcher.apk");
        shadowOf(TestSupport.app().getPackageManager())
                .setPackageArchiveInfo(apk.getPath(), packageOf("com.example.launcher"));
        Intent detail = new Intent(TestSupport.app(), AppSpecActivity.class)
                .putExtra("intent_extra_flashmore_appid", 102);
        final AppSpecActivity spec = Robolectric.buildActivity(AppSpecActivity.class, detail).setup().get();
        final Button button = (Button) spec.findViewById(R.id.app_btn);
        // Root is refused inside the try block, and deleting the file in finally gives later tests
        // root again.
        File deny = TestSupport.denyRoot();
        try {
            button.performClick();
            // Instead of pm install, a VIEW intent for the apk with the package-archive MIME type
            // is started.
            Intent installer = TestSupport.waitFor(
                    () -> shadowOf(TestSupport.app()).getNextStartedActivity(), 20000);
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals(Uri.fromFile(apk), installer.getData());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            TestSupport.waitFor(() -> spec.getString(R.string.btn_install).equals(button.getText().toString()), 5000);
            // Unlike the root install, this path leaves the apk in the workspace.
            assertTrue(apk.exists());
        } finally {
            deny.delete();
        }
    }

    /**
     * The animation button needs a box checked, then root; without root the no-root dialog shows.
     * Closed with no download, the screen no longer listens to the download manager.
     */
    @Test
    public void animationNeedsAChoiceAndRoot() throws Exception {
        ActivityController<RebootAnimSpecActivity> screen = Robolectric.buildActivity(RebootAnimSpecActivity.class,
                new Intent(TestSupport.app(), RebootAnimSpecActivity.class).putExtra("intent_extra_rebootanim_id", 2));
        final RebootAnimSpecActivity spec = screen.setup().get();
        TestSupport.waitFor(() -> spec.downloadTask, 10000);
        // With the boot box unchecked, the click yields the no-check toast.
        spec.bootCheck.setChecked(false);
        spec.findViewById(R.id.use).performClick();
        assertEquals(spec.getString(R.string.flash_reboot_no_check), ShadowToast.getTextOfLatestToast());

        // A checked shutdown box passes the choice check, so the click reaches the root check.
        spec.shutdownCheck.setChecked(true);
        File deny = TestSupport.denyRoot();
        try {
            spec.findViewById(R.id.use).performClick();
        } finally {
            deny.delete();
        }
        // Refused root shows the no-root dialog, leaves the task's error code at 0, and the task
        // is not in the download manager.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoRootDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, spec.downloadTask.getErrorCode());
        assertNull(spec.downloadManager.findTask(spec.downloadTask));
        // After destroy the screen must be gone from the manager's private listeners list, which
        // is read here by reflection.
        screen.destroy();
        Field listeners = AppDownloadManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(spec.downloadManager)).contains(spec));
    }

    /** A detail opened without its app (no id, or an empty app list and no server) keeps its progress. */
    @Test
    public void appDetailWithoutItsAppKeepsItsProgress() throws Exception {
        // Opened without the id extra, the detail keeps its progress bar.
        AppSpecActivity spec = Robolectric.buildActivity(AppSpecActivity.class).setup().get();
        assertEquals(View.VISIBLE, spec.findViewById(R.id.appdownload_spec_progressbar).getVisibility());
        // An empty cached app list is written before the second open, so no cached entry holds app
        // 101.
        Files.writeString(new File(TestSupport.app().getFilesDir(), "flashapp_work").toPath(), "{\"flashapp_configs\":[]}");
        // With the server also out of reach, app 101 cannot be found and the progress bar stays.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            spec = Robolectric.buildActivity(AppSpecActivity.class, new Intent(TestSupport.app(), AppSpecActivity.class)
                    .putExtra("intent_extra_flashmore_appid", 101)).setup().get();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(View.VISIBLE, spec.findViewById(R.id.appdownload_spec_progressbar).getVisibility());
    }
}
