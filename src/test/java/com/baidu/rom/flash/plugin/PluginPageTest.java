package com.baidu.rom.flash.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.ui.SettingActivity;
import com.baidu.rom.flash.ui.main.MainFlashActivity;
import com.baidu.rom.flash.utils.AppPreferences;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginPageTest {
    private static final File SU = new File("/system/xbin/su");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String workspace;
    private MainFlashActivity main;

    @Before
    public void setUp() throws Exception {
        workspace = tmp.newFolder("workspace").getPath() + "/";
        AppPreferences.setCurrentWorkspace(TestSupport.app(), workspace);
        AppPreferences.setUserAgreed(TestSupport.app(), true);
        // Robolectric's StatFs reports no free space unless told: give the workspace some.
        ShadowStatFs.registerStats(tmp.getRoot(), 100000, 100000, 100000);
        // The app is as new as the server's version, so no update dialog takes over the screen
        // (and none left by an earlier test holds the broadcasts: a new process starts with false).
        MainFlashActivity.updateDialogShowing = false;
        shadowOf(TestSupport.app().getPackageManager())
                .getInternalMutablePackageInfo(TestSupport.app().getPackageName()).versionCode = 2;
    }

    @After
    public void tearDown() {
        TestSupport.resetServices();
    }

    /** The main screen's plugin tab, once PluginLoader has filled the list. */
    private ListView openPluginTab() throws Exception {
        main = Robolectric.buildActivity(MainFlashActivity.class).setup().get();
        main.findViewById(R.id.main_tab3).performClick();
        return TestSupport.waitFor(() -> {
            ListView list = (ListView) main.findViewById(R.id.plugins_gridview);
            return list.getVisibility() == View.VISIBLE && list.getChildCount() == 2 ? list : null;
        }, 10000);
    }

    private static void click(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.plugin_item_btn).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.plugin_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Presses the detail screen's button for an action and gives the su commands it ran. */
    private static List<String> pressDetailButton(Intent intent, int failure) throws Exception {
        PluginSpecActivity spec = Robolectric.buildActivity(PluginSpecActivity.class, intent).setup().get();
        int before = TestSupport.suCommands().size();
        spec.findViewById(R.id.button).performClick();
        TestSupport.waitFor(() -> spec.getString(failure).equals(ShadowToast.getTextOfLatestToast()), 10000);
        List<String> all = TestSupport.suCommands();
        return all.subList(before, all.size());
    }

    /** J27: the two items from PluginIds' pinned ids; settings opens SettingActivity. */
    @Test
    public void pluginTabListsRecoveryAndSettings() throws Exception {
        ListView list = openPluginTab();

        View recovery = list.getChildAt(0);
        View settings = list.getChildAt(1);
        assertEquals(main.getString(R.string.plugin_title_recovery), text(recovery.findViewById(R.id.plugin_title)));
        assertEquals(main.getString(R.string.plugin_subtitle_recovery), text(recovery.findViewById(R.id.plugin_subtitle)));
        assertEquals(R.drawable.plugin_icon_recovery, icon(recovery));
        assertEquals(main.getString(R.string.plugin_title_settings), text(settings.findViewById(R.id.plugin_title)));
        assertEquals(main.getString(R.string.plugin_subtitle_settings), text(settings.findViewById(R.id.plugin_subtitle)));
        assertEquals(R.drawable.plugin_icon_settings, icon(settings));

        click(list, 1);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** J27: without su the no-root dialog; its OK downloads the root tool and offers its install. */
    @Test
    public void noRootDialogDownloadsRootTool() throws Exception {
        ListView list = openPluginTab();
        // su is global phone state that other runs' set-up lays again: keep it aside for the click only.
        File aside = new File("/system/xbin/su.i10");
        assertTrue(SU.renameTo(aside));
        try {
            click(list, 0);
        } finally {
            assertTrue(aside.renameTo(SU));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoRootDialog && dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        dialog.findViewById(R.id.ok).performClick();
        Dialog install = TestSupport.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest.isShowing() && latest.findViewById(R.id.title) != null
                    && main.getString(R.string.install_easyroot).equals(text(latest.findViewById(R.id.title))) ? latest : null;
        }, 20000);
        File apk = new File(workspace + "BaiduRoot.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/easyroot/BaiduRoot.apk")),
                Files.readAllBytes(apk.toPath()));
        assertTrue(AppPreferences.isAppDownloaded(main, "BaiduRoot.apk"));

        install.findViewById(R.id.ok).performClick();
        Intent installer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getPath(), installer.getData().getPath());
    }

    /** J28: with root the recovery item opens its detail, whose button sends `reboot recovery` as root. */
    @Test
    public void recoveryDetailRebootsAsRoot() throws Exception {
        click(openPluginTab(), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginSpecActivity.class.getName(), intent.getComponent().getClassName());

        PluginSpecActivity spec = Robolectric.buildActivity(PluginSpecActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.plugin_name_recovery), text(spec.findViewById(R.id.ab_title)));
        assertEquals(main.getString(R.string.plugin_btn_recovery), text(spec.findViewById(R.id.button)));
        assertEquals(View.VISIBLE, spec.findViewById(R.id.text1).getVisibility());

        // The stand-in runs nothing, so the phone is still up and the screen says the reboot failed.
        assertTrue(pressDetailButton(intent, R.string.plugin_recovery_failed).contains("reboot recovery"));
    }

    /** Action 2 resets through MASTER_CLEAR; with root refused the list shows the no-root dialog
     *  and the detail screen runs no command past the root check. */
    @Test
    public void factoryResetAndRefusedRoot() throws Exception {
        Intent reset = new Intent(TestSupport.app(), PluginSpecActivity.class).putExtra("intent_extra_action", 2);
        List<String> commands = pressDetailButton(reset, R.string.plugin_factory_reset_failed);
        assertTrue(commands.contains("am broadcast -a android.intent.action.MASTER_CLEAR"));
        assertFalse(commands.contains("reboot recovery"));

        File deny = TestSupport.denyRoot();
        try {
            click(openPluginTab(), 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof NoRootDialog && dialog.isShowing());
            assertNull(shadowOf(main).getNextStartedActivity());
            dialog.findViewById(R.id.cancel).performClick();
            TestSupport.waitFor(() -> true, 300);
            assertFalse(dialog.isShowing());
            assertNull(TestSupport.service(com.baidu.rom.flash.service.FlashService.class));

            Intent recovery = new Intent(TestSupport.app(), PluginSpecActivity.class).putExtra("intent_extra_action", 1);
            assertFalse(pressDetailButton(recovery, R.string.plugin_recovery_failed).contains("reboot recovery"));
        } finally {
            deny.delete();
        }
    }
}
