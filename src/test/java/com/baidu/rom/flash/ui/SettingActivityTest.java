package com.baidu.rom.flash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.plugin.PluginIds;
import com.baidu.rom.flash.plugin.PluginItem;
import com.baidu.rom.flash.utils.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the settings screen as the plugin page's settings item does. */
    static SettingActivity openSettings() {
        Activity plugins = Robolectric.buildActivity(Activity.class).setup().get();
        PluginItem item = new PluginItem(plugins, 1);
        item.action = PluginIds.actionIds[1];
        item.launch(plugins);
        Intent intent = shadowOf(plugins).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** Follows the Intent the activity just started into a new activity of that class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * TestSupport.waitFor that also lets the clock move a frame a round. The list screens turn a
     * loading image endlessly: with free frames the main looper never idles, and with the
     * choreographer paused (as their tests set it) a frame that never comes holds the messages.
     */
    static <T> T waitWithFrames(Callable<T> condition) throws Exception {
        return TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        }, 5000);
    }

    /** J16: the workspace is shown, each toggle row stores its setting, quit is wired. */
    @Test
    public void togglesStoredAndWorkspaceShown() throws Exception {
        File workspace = tmp.newFolder("ws");
        AppPreferences.setCurrentWorkspace(TestSupport.app(), workspace.getPath() + "/");
        SettingActivity settings = openSettings();

        assertEquals("Folder: " + workspace.getPath() + "/",
                ((TextView) settings.findViewById(R.id.current_dir)).getText().toString());
        assertTrue(settings.wifiOnlyCheckBox.isChecked());
        assertFalse(settings.deleteRomCheckBox.isChecked());
        settings.findViewById(R.id.wifi_only).performClick();
        settings.findViewById(R.id.delete_rom).performClick();
        assertFalse(AppPreferences.isWifiOnlyDownload(TestSupport.app()));
        assertTrue(AppPreferences.isDeleteWhenSucceed(TestSupport.app()));
        // Quit ends the process (System.exit), so only its wiring is checked here.
        assertTrue(shadowOf((android.view.View) settings.findViewById(R.id.exit)).getOnClickListener()
                instanceof QuitClickListener);
    }
}
