/*
 * Robolectric tests of the splash screen. The first test points the workspace at a folder that
 * does not exist yet and runs the full activity setup. It then waits until the splash has started
 * another activity, and until a usage report with type id 1 appears among the records
 * TestSupport.serverRecords() returns. The second test drives create, resume and pause by hand,
 * then reads the channel and event log that StatService kept.
 */
package com.baidu.rom.flash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.ui.main.MainFlashActivity;
import com.baidu.rom.flash.utils.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * J1: the splash shows its background, sends the usage report type_id=1 (it reaches the server
     * stand-in decoded), creates the workspace and opens the main screen.
     */
    @Test
    public void splashCreatesWorkspaceAndOpensMainScreen() throws Exception {
        // The workspace folder is only named here, not created, so the isDirectory assertion below
        // can only pass if the splash made it.
        File workspace = new File(tmp.getRoot(), "workspace");
        AppPreferences.setCurrentWorkspace(TestSupport.app(), workspace.getPath() + "/");
        // Records from earlier tests stay in the list, so the count taken now lets the search
        // below skip everything sent before this activity existed.
        final int reports = TestSupport.serverRecords().size();
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // The next activity is started some time after setup returns, so the test waits for a
        // non-null Intent instead of reading it once.
        Intent next = TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity(), 10000);

        assertEquals(MainFlashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(workspace.isDirectory());
        assertEquals(R.drawable.welcome_background,
                shadowOf(activity.background.getBackground()).getCreatedFromResId());
        // Only records added after the saved count are searched, and a report must begin with the
        // type id 1 prefix; null keeps the wait going until the limit.
        String report = TestSupport.waitFor(() -> TestSupport.serverRecords().stream().skip(reports)
                .filter(r -> r.startsWith("{\"type_id\":1,")).findFirst().orElse(null), 10000);
        // The report body is passed as the assertion message, so a failure shows the whole report
        // that arrived.
        assertTrue(report, report.contains("\"channel\":\"guanwang\""));
    }

    /** J31: the application hands its channel to the analytics stand-in, the screens their events. */
    @Test
    public void analyticsGetChannelAndEvents() {
        // Pause is driven explicitly because setup() stops at resume, and the pause event is one
        // of those checked below.
        Robolectric.buildActivity(WelcomeActivity.class).create().resume().pause();

        // The channel is read from StatService itself, so it reflects what the application handed
        // over at startup rather than anything the activity passed.
        assertEquals("guanwang", StatService.getAppChannel());
        assertTrue(StatService.getEvents().contains("event App version 1"));
        assertTrue(StatService.getEvents().contains("resume WelcomeActivity"));
        assertTrue(StatService.getEvents().contains("pause WelcomeActivity"));
    }
}
