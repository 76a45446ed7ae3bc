/*
 * Drives the directory chooser opened from settings over a temporary tree. It checks which entries
 * are listed, how the up button and entering a folder change the listing, and what pressing OK
 * stores. Listings are compared as whole strings built by the names helper.
 */
package com.baidu.rom.flash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.FileItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeDirActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Casts every entry of items to FileItem, and List.toString gives the bracketed form, for
     * example "[a, B]".
     */
    private static String names(ChangeDirActivity activity) {
        List<String> names = new ArrayList<String>();
        for (Object item : activity.items) {
            names.add(((FileItem) item).getName());
        }
        return names.toString();
    }

    /**
     * J18: from the workspace ws/a/ go up, where only visible folders are listed (by name, any
     * case), enter ws/B/ and store it; a new workspace resets the flash status.
     */
    @Test
    public void enterUpAndStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = tmp.newFolder("ws");
        // The tree holds a subfolder in a, a second visible folder B, a hidden folder and a plain
        // file, and the last two must not appear when ws is listed.
        new File(root, "a/inner").mkdirs();
        new File(root, "B").mkdir();
        new File(root, ".hidden").mkdir();
        new File(root, "notes.txt").createNewFile();
        // Starting in ws/a/ makes the first listing "[inner]" and gives the up button a parent to
        // go to.
        AppPreferences.setCurrentWorkspace(TestSupport.app(), root.getPath() + "/a/");
        // Status 1150 is set so the test can see it replaced by 1008 once a new workspace is
        // stored.
        AppPreferences.setActivityStatus(TestSupport.app(), 1150);
        SettingActivity settings = SettingActivityTest.openSettings();
        settings.findViewById(R.id.change_dir).performClick();
        final ChangeDirActivity activity =
                SettingActivityTest.follow(settings, ChangeDirActivity.class);
        TestSupport.waitFor(() -> "[inner]".equals(names(activity)), 5000);

        assertTrue(activity.findViewById(R.id.up).isEnabled());
        activity.findViewById(R.id.up).performClick();
        // a comes before B, although 'B' (66) sorts before 'a' (97) by code point, so the order
        // ignores case.
        TestSupport.waitFor(() -> "[a, B]".equals(names(activity)), 5000);
        ListView list = activity.getListView();
        // Position 1 is B in "[a, B]", and getView builds the row that is passed as the clicked
        // view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // B has no subfolders, so an empty listing shows that the chooser has entered it.
        TestSupport.waitFor(() -> activity.items.isEmpty(), 5000);
        activity.findViewById(R.id.ok).performClick();

        // The stored workspace keeps its trailing slash.
        assertEquals(root.getPath() + "/B/", AppPreferences.getCurrentWorkspace(TestSupport.app()));
        assertEquals(1008, AppPreferences.getActivityStatus(TestSupport.app()));
        assertTrue(activity.isFinishing());
    }
}
