package com.baidu.rom.flash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.FileItem;
import com.baidu.rom.flash.widget.PackageListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdcardPackageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File workspace;

    @Before
    public void storage() throws Exception {
        ShadowChoreographer.setPaused(true); // see SettingActivityTest.waitWithFrames
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root holds no other ROM folders (it does not exist), so only the workspace
        // is scanned, whatever the machine's /tmp holds.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no-such-storage/sdcard"));
        workspace = tmp.newFolder("ws");
        AppPreferences.setCurrentWorkspace(TestSupport.app(), workspace.getPath() + "/");
    }

    private File file(String name, long time) throws Exception {
        File f = new File(workspace, name);
        f.createNewFile();
        f.setLastModified(time);
        return f;
    }

    /** J15: two zips in the workspace, the newer preselected; OK returns its path. */
    @Test
    public void newestZipPreselectedAndReturned() throws Exception {
        File newer = file("b.zip", 1500000000000L);
        file("a.zip", 1400000000000L);
        file("readme.txt", 1600000000000L);
        final SdcardPackageActivity activity =
                Robolectric.buildActivity(SdcardPackageActivity.class).setup().get();

        ListAdapter adapter =
                SettingActivityTest.waitWithFrames(() -> activity.getListView().getAdapter());

        // Only the zips are listed, newest first, and the first one is checked.
        assertEquals(2, adapter.getCount());
        assertEquals("b.zip", ((FileItem) adapter.getItem(0)).getName());
        assertEquals(true, ((FileItem) adapter.getItem(0)).isChecked());
        activity.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(newer.getPath(), shadowOf(activity).getResultIntent()
                .getStringExtra("com.baidu.rom.flash.file.path"));
    }

    /**
     * J15: row 2 picked while the checked row 0 is off screen; row 0, bound again in a recycled
     * row, stays unchecked.
     */
    @Test
    public void pickStaysWhenTheOldRowIsBoundAgain() {
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        for (int i = 0; i < 3; i++) {
            items.add(new FileItem());
        }
        items.get(0).setChecked(true);
        PackageListAdapter adapter = new PackageListAdapter(
                Robolectric.buildActivity(Activity.class).setup().get(), items);
        View row = adapter.getView(1, null, null);
        RadioButton radio = (RadioButton) row.findViewById(1);
        ((RadioButton) adapter.getView(2, null, null).findViewById(2)).setChecked(true);
        adapter.getView(0, row, null);
        assertFalse(radio.isChecked());
    }
}
