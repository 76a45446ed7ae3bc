/*
 * Checks the light-ROM entry screen: where its root check leads, what its help buttons offer, and
 * what it reports to the server. Tests open the entry the way the flash selection page's button
 * does. They then wait, advancing frames, until the page shown is no longer the checking page.
 * Root is taken away either through TestSupport.denyRoot or by renaming the su binary. Each
 * try/finally restores root, because su is shared phone state that later checks and tests depend
 * on.
 */
package com.baidu.rom.flash.lightrom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.lightrom.LightRomTesting;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.pages.FlashSelectionPage;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.MessageDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightRomSelectActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        LightRomTesting.setUp(tmp.getRoot());
    }

    /** Opens the light-ROM entry the way the flash selection page's second button does. */
    static LightRomSelectActivity openFromSelectionPage() {
        // A plain host activity is enough for FlashSelectionPage. The intent its button starts is
        // then used to build the entry activity, so the extras match the real path.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FlashSelectionPage page = new FlashSelectionPage(host);
        page.initialize();
        page.getView().findViewById(R.id.flash_lightrom).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LightRomSelectActivity.class, intent).setup().get();
    }

    static SemiView pageAfterRootCheck(final LightRomSelectActivity activity) throws Exception {
        // The checking page is DownloadingView. Yielding null while it is shown keeps the wait
        // going, and the first other page is returned.
        return LightRomTesting.waitWithFrames(() -> activity.currentPage instanceof DownloadingView
                ? null : activity.currentPage, 10000);
    }

    /** Help downloads its app through FlashService, then offers to install it. */
    static void assertInstallDialog(final Activity activity, final int title) throws Exception {
        // The install dialog appears only after the help app's download has finished, so the wait
        // is long. It accepts only a MessageDialog that is still showing.
        LightRomTesting.waitWithFrames(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000);
        TextView titleView = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(activity.getString(title), titleView.getText().toString());
    }

    /**
     * J20: the root check leads each result to its page: rooted (status 20) the download page,
     * root refused (12) the app-not-rooted page, whose help offers LightOS and whose retry checks
     * again, no su (11) the phone-not-rooted page, whose help offers the root tool.
     */
    @Test(timeout = 120000)
    public void rootCheckLeadsToThePageOfItsResult() throws Exception {
        LightRomSelectActivity activity = openFromSelectionPage();
        assertTrue(activity.currentPage instanceof DownloadingView);
        assertEquals(DownloadLightRomView.class, pageAfterRootCheck(activity).getClass());
        assertEquals(20, LightRomPrefs.getInitStatus(activity));
        activity.findViewById(R.id.download_lightrom_btn).performClick();
        Intent flash = shadowOf(activity).getNextStartedActivity();
        assertEquals(LightRomFlashActivity.class.getName(), flash.getComponent().getClassName());
        // The default of true makes a missing extra fail the check, so the plain Download button
        // must send false explicitly.
        assertFalse(flash.getBooleanExtra("extra_download_restart", true));

        // While the returned file exists, root is refused. Deleting it in finally gives root back
        // even if an assertion fails.
        File deny = TestSupport.denyRoot();
        try {
            activity = openFromSelectionPage();
            assertTrue(pageAfterRootCheck(activity) instanceof AppNotRootView);
            assertEquals(12, LightRomPrefs.getInitStatus(activity));
            assertEquals(activity.getString(R.string.app_not_root),
                    ((TextView) activity.findViewById(R.id.app_root_failed)).getText().toString());
        } finally {
            deny.delete();
        }
        // The page from the refused check stays on screen after root is restored, so its help and
        // retry buttons can still be tested.
        activity.findViewById(R.id.app_failed_help).performClick();
        assertInstallDialog(activity, R.string.install_lightos);
        // Retry runs the check again, now with root, and so reaches the download page.
        activity.findViewById(R.id.retry_get_root_permission).performClick();
        assertTrue(pageAfterRootCheck(activity) instanceof DownloadLightRomView);

        File su = new File("/system/xbin/su");
        File away = new File("/system/xbin/su.lightrom-test");
        // Renaming su away makes the device look unrooted, which is a different result from root
        // being refused.
        assertTrue(su.renameTo(away));
        try {
            activity = openFromSelectionPage();
            assertTrue(pageAfterRootCheck(activity) instanceof PhoneNotRootView);
            assertEquals(11, LightRomPrefs.getInitStatus(activity));
        } finally {
            // Puts su back whether or not the assertions passed, since the rest of this test and
            // other tests need it.
            away.renameTo(su);
        }
        // The page's help button must offer the root tool's install dialog.
        activity.findViewById(R.id.root_failed_help).performClick();
        assertInstallDialog(activity, R.string.install_easyroot);
    }

    /** J23: opening the entry reports type_id=3 with the light-ROM state (after a slimming). */
    @Test(timeout = 60000)
    public void entryReportsTheLightRomState() throws Exception {
        // Both flags are set to "1" so the report can be checked to carry them through as strings.
        AppPreferences.setPushAll(TestSupport.app(), "1");
        AppPreferences.setUninstallAll(TestSupport.app(), "1");
        // Only server records written after this point are searched, which skips reports from
        // earlier screens.
        final int before = TestSupport.serverRecords().size();
        LightRomSelectActivity activity = openFromSelectionPage();
        // Returns the first new record with type_id 3, and keeps polling while none exists.
        JSONObject line = TestSupport.waitFor(() -> {
            List<String> records = TestSupport.serverRecords();
            for (String record : records.subList(before, records.size())) {
                if (new JSONObject(record).getInt("type_id") == 3) {
                    return new JSONObject(record);
                }
            }
            return null;
        }, 20000);
        JSONObject record = line.getJSONObject("record");
        assertEquals(5, record.getInt("state"));
        assertTrue(record.getBoolean("isrooted"));
        assertEquals("1", record.getString("ispushall"));
        assertEquals("1", record.getString("isuninstallall"));
        assertEquals(Build.MODEL, record.getString("device"));
        // Waiting for the root check to finish keeps its background work from running into the
        // next test.
        pageAfterRootCheck(activity); // the root check ends before the next test
    }
}
