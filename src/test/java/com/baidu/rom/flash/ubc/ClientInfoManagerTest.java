/*
 * Checks that reports saved in the report database are posted to the collecting server and removed
 * once delivered, and that reports kept while the server refuses them are sent after a
 * connectivity broadcast. setUp clears cached singletons and sets a fresh temporary workspace, so
 * no database or manager from an earlier test is reused. tearDown removes the collect.down marker
 * and resets services. The helpers record and typeCount parse each line from
 * TestSupport.serverRecords as JSON with a type_id and a record object.
 */
package com.baidu.rom.flash.ubc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.appdownload.AppDownloadDbHelper;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.appdownload.AppDownloadService;
import com.baidu.rom.flash.appdownload.StatsReporter;
import com.baidu.rom.flash.lightrom.a.UsageReporter;
import com.baidu.rom.flash.ui.WelcomeActivity;
import com.baidu.rom.flash.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** J30: reports kept in ubc.db, posted XOR-encoded to the collector stand-in, sent again later. */
@RunWith(RobolectricTestRunner.class)
public class ClientInfoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = TestSupport.app();
    private final File down = new File("stubs/server/data/collect.down");

    @Before
    public void setUp() throws Exception {
        // Nulling the static instance fields makes the next getInstance calls build new objects
        // instead of returning ones created by an earlier test.
        ReflectionHelpers.setStaticField(ReportDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDownloadDbHelper.class, "instance", null);
        AppPreferences.setCurrentWorkspace(app, tmp.newFolder("workspace").getPath() + "/");
    }

    @After
    public void tearDown() {
        // The marker is deleted even when a test failed midway, so a later test cannot find the
        // server still refusing reports.
        down.delete();
        TestSupport.resetServices();
    }

    /**
     * J30: a record reaches the server and leaves ubc.db; records kept while it was down (the
     * splash's among them, with no app download running) follow when the network comes back.
     */
    @Test
    public void recordsReachTheServerAndThoseKeptWhileItWasDownAreSentOnReconnect() throws Exception {
        // Action 2 with docid doc-up is sent while the server accepts reports, and the test waits
        // up to 10000 ms for that docid to appear in the server log.
        StatsReporter.sendStatsItem(app, "Game", "com.example.game", "doc-up", 2);
        JSONObject up = TestSupport.waitFor(() -> record("doc-up"), 10000);
        // StatsReporter records arrive as type_id 4, while the splash and usage reports counted
        // later arrive as 1 and 3.
        assertEquals(4, up.getInt("type_id"));
        JSONObject fields = up.getJSONObject("record");
        assertEquals("Game", fields.getString("sname"));
        assertEquals(2, fields.getInt("action"));
        // Besides the caller's fields, every record must carry these device and app fields, and
        // assertTrue puts the missing key in its failure message.
        for (String key : new String[] {"brand", "device", "androidver", "devicever", "imei", "mbuid",
                "appver", "mbtime", "channel"}) {
            assertTrue(key, fields.has(key));
        }
        // A delivered record must also leave the database, which can happen after the server
        // logged it, so a second wait is needed.
        TestSupport.waitFor(() -> ReportDatabase.getInstance(app).loadRecords().isEmpty(), 10000);

        // An empty collect.down file makes the server refuse reports until it is deleted. The type
        // counts taken now are the baseline for the +1 checks after reconnecting.
        Files.write(down.toPath(), new byte[0]);
        int splash = typeCount(1);
        int usage = typeCount(3);
        // Opening the welcome screen produces the splash report, counted as type 1.
        WelcomeActivity start = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StatsReporter.sendStatsItem(app, "Game", "com.example.game", "doc-down", 3);
        UsageReporter.reportWithStatus(app, 5);
        TestSupport.waitFor(() -> shadowOf(start).getNextStartedActivity(), 10000); // reported
        // Once no HttpPostThread is alive, every post attempt against the refusing server has
        // ended, so the three kept rows (doc-down, usage, splash) are a stable count.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof HttpPostThread), 10000);
        assertEquals(3, ReportDatabase.getInstance(app).loadRecords().size());

        down.delete();
        // With the marker gone, only this connectivity broadcast prompts the resend, because no
        // new report is made.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> ReportDatabase.getInstance(app).loadRecords().isEmpty(), 10000);
        assertEquals(3, record("doc-down").getJSONObject("record").getInt("action"));
        assertEquals(usage + 1, typeCount(3));
        assertEquals(splash + 1, typeCount(1));
        // The resend must not have started the app download service.
        assertNull(TestSupport.service(AppDownloadService.class));
    }

    /** J30: two reports sent in a row by one manager both leave ubc.db once the server has them. */
    @Test
    public void twoReportsInARowBothLeaveTheDatabase() throws Exception {
        // Calling saveAndSubmit twice without waiting checks that neither submission keeps the
        // other's row from being removed.
        ClientInfoManager manager = new ClientInfoManager(app);
        String url = "http://collect.example/appflash/collect_data?type_id=4";
        manager.saveAndSubmit(url, "{\"docid\":\"row-1\"}");
        manager.saveAndSubmit(url, "{\"docid\":\"row-2\"}");
        // The row count is final only after every HttpPostThread has ended, and an earlier check
        // could see rows still waiting for their answer.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof HttpPostThread), 10000);
        assertEquals(0, ReportDatabase.getInstance(app).loadRecords().size());
    }

    /**
     * Returns the first server line whose record has this docid, or null if none has it yet.
     * optString keeps records without a docid from throwing.
     */
    private static JSONObject record(String docid) throws Exception {
        for (String line : TestSupport.serverRecords()) {
            JSONObject json = new JSONObject(line);
            if (docid.equals(json.getJSONObject("record").optString("docid"))) {
                return json;
            }
        }
        return null;
    }

    /**
     * Counts server lines of one type_id. The first test compares counts taken before and after,
     * so lines already in the log do not affect its result.
     */
    private static int typeCount(int type) throws Exception {
        int count = 0;
        for (String line : TestSupport.serverRecords()) {
            count += new JSONObject(line).getInt("type_id") == type ? 1 : 0;
        }
        return count;
    }
}
