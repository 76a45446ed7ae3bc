/*
 * Checks how ApplicationsState splits the installed apps into two rebuild types, which it filters,
 * and how it orders them. The test installs system and user apps into Robolectric's package
 * manager and registers a home app and a browser through intent resolution. It then requests
 * rebuilds of types 0 and 1 and collects the labels each callback delivers. The callback also
 * keeps the list objects it was given, so the test can check that a later rebuild does not change
 * a list it already handed out.
 */
package com.baidu.rom.flash.lightrom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.rom.flash.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsStateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        LightRomTesting.setUp(tmp.getRoot());
    }

    /**
     * Registers a resolve result so that package-manager queries for this intent return the app's
     * activity; this is how the test marks one app as a launcher and another as a browser.
     */
    static void handles(Intent intent, ApplicationInfo app) {
        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = new ActivityInfo();
        resolved.activityInfo.applicationInfo = app;
        resolved.activityInfo.packageName = app.packageName;
        resolved.activityInfo.name = app.packageName + ".Main";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(intent, resolved);
    }

    /**
     * The system tab lists system apps but not the platform's (com.android, com.sec.android, the
     * listed core packages), the user tab the others; neither lists this app, the root tools, the
     * launchers or the browsers; both are sorted by label as people read them; a rebuild leaves
     * the list it handed out before as it was.
     */
    @Test(timeout = 60000)
    public void tabsFilterAndSortTheInstalledApps() throws Exception {
        int system = ApplicationInfo.FLAG_SYSTEM;
        // The mixed-case labels test the ordering: a plain ordinal sort would give Beta, Zeta,
        // alpha, but the expected list is alpha, Beta, Zeta, a case-insensitive order.
        LightRomTesting.install("com.example.zeta", "Zeta", system);
        LightRomTesting.install("com.example.alpha", "alpha", system);
        LightRomTesting.install("com.example.beta", "Beta", system);
        // These three system packages must be missing from type 0 even though FLAG_SYSTEM is set.
        LightRomTesting.install("com.android.settings", "Settings", system);
        LightRomTesting.install("com.sec.android.app.memo", "Memo", system);
        LightRomTesting.install("com.baidu.bsf.service", "Bsf", system);
        handles(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                LightRomTesting.install("com.example.home", "Home", system).applicationInfo);
        handles(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.baidu.com")),
                LightRomTesting.install("com.example.browser", "Browser", 0).applicationInfo);
        LightRomTesting.install("com.example.game", "Game", 0);
        LightRomTesting.install("com.baidu.easyroot", "Easy root", 0);

        final Map<Integer, List<String>> lists = new HashMap<Integer, List<String>>();
        // Keeps the exact list objects passed to onRebuildComplete, so the test can later check
        // whether an earlier list was changed in place.
        final Map<Integer, ArrayList> given = new HashMap<Integer, ArrayList>();
        ApplicationsState state = ApplicationsState.getInstance(TestSupport.app());
        state.addCallbacks(new ListCallbacks() {
            public void onRebuildComplete(int type, ArrayList apps) {
                List<String> labels = new ArrayList<String>();
                for (Object entry : apps) {
                    labels.add(((AppEntry) entry).label);
                }
                lists.put(type, labels);
                given.put(type, apps);
            }

            public void onRebuildRequested() {
            }

            public void onEntriesUpdated() {
            }
        });
        state.requestRebuild(0);
        state.requestRebuild(1);
        // Both types rebuild off the calling thread, so the test polls until one callback per type
        // has been recorded.
        TestSupport.waitFor(() -> lists.size() == 2, 20000);

        // Of the eight system installs, only the three com.example apps without a HOME handler
        // remain. Of the four user installs, the browser and the root tool are dropped, which
        // leaves Game.
        assertEquals(List.of("alpha", "Beta", "Zeta"), lists.get(0));
        assertEquals(List.of("Game"), lists.get(1));

        // the next rebuild leaves the list a screen already shows as it was
        ArrayList shown = given.get(1);
        LightRomTesting.install("com.example.notes", "Notes", 0);
        state.requestRebuild(1);
        // The new list for type 1 has two entries (Game and Notes), while the one kept from the
        // first rebuild must still hold one.
        TestSupport.waitFor(() -> lists.get(1).size() == 2, 20000);
        assertEquals(1, shown.size());
    }
}
