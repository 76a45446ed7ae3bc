package com.baidu.rom.flash.flashmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.widget.Button;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FlashMoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app's singletons outlive a test in Robolectric's sandbox: each test starts them anew. */
    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[] {FlashMoreManager.class, AppDownloadManager.class,
                InstalledAppManager.class,
                Class.forName("com.baidu.rom.flash.appdownload.AppDownloadDbHelper")}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        AppPreferences.setCurrentWorkspace(TestSupport.app(), tmp.getRoot().getPath() + "/");
        // the phone is on Wi-Fi (downloads wait for Wi-Fi by default) and has free space
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        TestSupport.resetServices();
    }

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
        assertEquals(5, adapter.getCount());
        assertEquals("Boot animations", ((FlashItem) adapter.getItem(0)).title);
        assertEquals(R.drawable.flash_rebootani_icon, ((FlashItem) adapter.getItem(0)).iconRes);
        assertTrue(new File(host.getFilesDir(), "flashmore_work").exists());

        adapter.getView(0, null, page.gridView).performClick();
        assertEquals(FlashRebootAnimation.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        adapter.getView(1, null, page.gridView).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FlashApp.class.getName(), next.getComponent().getClassName());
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
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(5, page.adapter.getCount());
        assertEquals(1, ((FlashItem) page.adapter.getItem(0)).actionType);
        assertTrue(new File(host.getFilesDir(), "flashmore_def_work").exists());
        assertFalse(new File(host.getFilesDir(), "flashmore_work").exists());
    }

    /** J25: a category lists its app; the detail downloads it from the server, pm installs it as root, then offers launch. */
    @Test
    public void appDownloadedInstalledAsRootThenLaunched() throws Exception {
        Intent open = new Intent(TestSupport.app(), FlashApp.class).setAction("12")
                .putExtra("intent_extra_activity_title", "Fonts");
        final FlashApp list = Robolectric.buildActivity(FlashApp.class, open).setup().get();
        TestSupport.waitFor(() -> list.listView.getVisibility() == View.VISIBLE, 10000);
        assertEquals(1, list.adapter.getCount());
        list.adapter.onItemClick(list.listView, null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(101, detail.getIntExtra("intent_extra_flashmore_appid", -1));

        final AppSpecActivity spec = Robolectric.buildActivity(AppSpecActivity.class, detail).setup().get();
        final Button button = (Button) spec.findViewById(R.id.app_btn);
        assertEquals(spec.getString(R.string.btn_onekey_install), button.getText().toString());
        PackageInfo fontApp = new PackageInfo();
        fontApp.packageName = "com.example.fontapp";
        fontApp.applicationInfo = new ApplicationInfo();
        fontApp.applicationInfo.packageName = fontApp.packageName;
        File apk = new File(tmp.getRoot(), "Sample Fonts.apk");
        // the package parser's answer for the downloaded file (Robolectric cannot check v1 signatures)
        ShadowPackageManager packages = shadowOf(TestSupport.app().getPackageManager());
        packages.setPackageArchiveInfo(apk.getPath(), fontApp);
        button.performClick();
        // what pm install does on a phone: the package is then known to the package manager
        packages.installPackage(fontApp);

        TestSupport.waitFor(() -> spec.getString(R.string.btn_start).equals(button.getText().toString()), 20000);
        assertTrue(TestSupport.suCommands().contains("pm install -r '" + apk.getPath() + "'"));
        assertFalse(apk.exists());

        ComponentName main = new ComponentName(fontApp.packageName, "com.example.fontapp.MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        button.performClick();
        assertEquals(main, shadowOf(TestSupport.app()).getNextStartedActivity().getComponent());
    }
}
