/*
 * Tests the package deletion screen reached from settings: selection toggling and its counter
 * text, deletion of the chosen file after a confirm dialog, and the reset of the stored flash
 * status. It also checks on its own the progress dialog's handling of a message set early.
 * Choreographer frames are paused, and waits go through SettingActivityTest.waitWithFrames, both
 * for the adapter and for the activity to finish.
 */
package com.baidu.rom.flash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.TestSupport;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.widget.DeleteProgressDialog;
import com.baidu.rom.flash.widget.FileItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteRomActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the counter text, for example "2 selected", or the select_file prompt when nothing is
     * chosen.
     */
    private static String selection(DeleteRomActivity activity) {
        return ((TextView) activity.findViewById(R.id.selected_number)).getText().toString();
    }

    /**
     * J17: select all and none, then the newest of two packages; confirm deletes it under the
     * progress dialog. It was the package being flashed, so the flash status is reset.
     */
    @Test
    public void deletesOneOfTwo() throws Exception {
        ShadowChoreographer.setPaused(true); // see SettingActivityTest.waitWithFrames
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File workspace = tmp.newFolder("ws");
        File older = new File(workspace, "a.zip");
        File newer = new File(workspace, "b.zip");
        older.createNewFile();
        newer.createNewFile();
        // The larger timestamp makes b.zip the newer file, and the list puts it at position 0, as
        // asserted below.
        older.setLastModified(1400000000000L);
        newer.setLastModified(1500000000000L);
        AppPreferences.setCurrentWorkspace(TestSupport.app(), workspace.getPath() + "/");
        // The newer file is the current package, which is why deleting it must change the status
        // from 1150 to 1008.
        AppPreferences.setPackagePath(TestSupport.app(), newer.getPath());
        AppPreferences.setActivityStatus(TestSupport.app(), 1150);
        SettingActivity settings = SettingActivityTest.openSettings();
        settings.findViewById(R.id.manage_rom).performClick();
        final DeleteRomActivity activity =
                SettingActivityTest.follow(settings, DeleteRomActivity.class);
        SettingActivityTest.waitWithFrames(() -> activity.adapter);

        // The same button toggles: the first click selects both packages, and the second clears
        // the selection, which also disables OK.
        activity.findViewById(R.id.select_all_packages).performClick();
        assertEquals("2 selected", selection(activity));
        activity.findViewById(R.id.select_all_packages).performClick();
        assertEquals(activity.getString(R.string.select_file), selection(activity));
        assertFalse(activity.findViewById(R.id.ok).isEnabled());
        ListView list = activity.getListView();
        assertEquals("b.zip", ((FileItem) activity.adapter.getItem(0)).getName());
        // Clicking row 0 selects only b.zip, so a.zip must survive the deletion.
        list.performItemClick(activity.adapter.getView(0, null, list), 0, 0);
        assertEquals("1 selected", selection(activity));
        activity.findViewById(R.id.ok).performClick();
        // The confirm dialog's text carries the selection count, here 1.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete the 1 selected packages?",
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();

        // Waiting for isFinishing covers the deletion that runs under the progress dialog, so the
        // file checks that follow see its result.
        SettingActivityTest.waitWithFrames(() -> activity.isFinishing());
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1008, AppPreferences.getActivityStatus(TestSupport.app()));
    }

    /** J17's progress dialog shows a message given before it is shown. */
    @Test
    public void progressDialogShowsAMessageSetBeforeShow() {
        DeleteProgressDialog dialog = new DeleteProgressDialog(
                Robolectric.buildActivity(Activity.class).setup().get());
        // The message is set before show and must still be in the message view after show.
        dialog.setMessage("a.zip");
        dialog.show();
        assertEquals("a.zip", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
