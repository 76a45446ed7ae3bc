/*
 * Lets the user browse storage directories and pick a workspace folder. The current path lives in
 * currentPath, and paths built here end with '/'. Tapping a list entry appends its name and starts
 * a ChangeDirScanTask to fill the list, while refreshView updates the up and ok buttons and the
 * path label. The parent, cancel and ok buttons hand off to listener classes that receive this
 * activity, and onResume rescans the current path each time the screen returns.
 */
package com.baidu.rom.flash.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.FileItem;

import java.io.File;
import java.util.ArrayList;

public class ChangeDirActivity extends ListActivity {
    static String TAG = ChangeDirActivity.class.getSimpleName();
    private Context context;
    ListView listView;
    private TextView currentDirView;
    ArrayList items;
    private View upButton;
    private TextView upImage;
    String currentPath;
    /**
     * Holds the path from before the last tap; set here and in onListItemClick.
     */
    String previousPath;
    private ChangeDirScanTask listTask;
    private Button cancelButton = null;
    private Button okButton = null;
    /**
     * When true, entry names may end with the inner or external sdcard label, which
     * onListItemClick removes before building the path.
     */
    boolean stripSuffix = false;
    String rootPath;
    String innerSdcardName;
    String externalSdcardName;

    /*
     * check if the new folder name has invalid char
     */
    private boolean isValidName(String name) {
        boolean ret = true;
        char[] ch = name.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            // Any char above 127 makes the name invalid, so only ASCII names can be entered.
            if (ch[i] > 127 || ch[i] < 0) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    final void startListing(String path) {
        // A new scan starts only if none exists or the last one has finished; a request made while
        // a scan is running is ignored.
        if (listTask == null || listTask != null && listTask.getStatus() == AsyncTask.Status.FINISHED) {
            LogUtil.logVerbose(TAG, "execute asynctask");
            listTask = new ChangeDirScanTask(this);
            listTask.execute(path);
        } else {
            LogUtil.logVerbose(TAG, "asynctask still running");
            return;
        }
    }

    /**
     * up button usable or not
     */
    private void updateUpButton() {
        boolean topDir = isTopLevel();
        // Up is disabled at a top-level path, and also whenever Util.hasLocalRomFiles() is false.
        if ( (topDir) || !Util.hasLocalRomFiles()) // up not enabled(image)
        {
            upButton.setEnabled(false);

        } else {
            // up enabled
            upButton.setEnabled(true);

        }

    }

    /**
     * ok button
     */
    private void updateOkButton() {
        File currentDir = new File(currentPath);
        // Disabled at /mnt/ itself and for any folder that does not exist or cannot be written, so
        // only an existing writable folder other than /mnt/ can be confirmed.
        if ( (currentPath.equals("/mnt/")) || (!currentDir.exists()) || (!currentDir.canWrite())) {

            okButton.setClickable(false);
            okButton.setEnabled(false);
        } else {
            okButton.setClickable(true);
            okButton.setEnabled(true);
        }
    }

    /**
     * detect if top level
     */
    private boolean isTopLevel() {
        boolean isTop = false;
        // /mnt/ and /storage/ are always top level.
        if ( (currentPath.equals("/mnt/")) || (currentPath.equals("/storage/"))) {
            LogUtil.logVerbose(TAG, currentPath);
            isTop = true;
        } else if ( (currentPath.equals("/mnt/sdcard/")) || (currentPath.equals("/mnt/sdcard2/"))) {
            if (Util.isPathOnSdcard(currentPath)) {
                if (!FlashConfig.getSupportPhoneMemory(this)) {
                    isTop = true;
                }
            } else if (! (Util.isPathOnSdcard(currentPath)) && !FlashConfig.getSupportSdcard(this)) {
                isTop = true;
            }
        }
        LogUtil.logVerbose(TAG, "path " + currentPath + " at top: " + isTop);
        return isTop;
    }

    public void refreshView() {
        LogUtil.logVerbose(TAG, "refresh" + currentPath);
        updateUpButton();
        updateOkButton();
        if (currentPath.startsWith("/mnt/")) {
            // Drops the leading /mnt and the trailing slash, so /mnt/sdcard/ is shown as /sdcard.
            currentDirView.setText(getString(R.string.dir) + currentPath.substring(4, currentPath.length() - 1));
        } else {
            currentDirView.setText(getString(R.string.dir) + currentPath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logVerbose(TAG, "oncreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_dir);
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
        context = getApplicationContext();
        currentPath = AppPreferences.getCurrentWorkspace(this);
        previousPath = currentPath;
        upImage = (TextView) findViewById(R.id.up_image);
        currentDirView = (TextView) findViewById(R.id.current_dir);
        // The label first shows the raw workspace path; refreshView at the end replaces it with
        // the formatted form.
        currentDirView.setText(getString(R.string.dir) + AppPreferences.getCurrentWorkspace(this));
        cancelButton = (Button) findViewById(R.id.cancle);
        okButton = (Button) findViewById(R.id.ok);
        upButton = findViewById(R.id.up);
        upButton.setOnClickListener(new ParentDirClickListener(this));
        cancelButton.setOnClickListener(new ChangeDirCloseListener(this));
        okButton.setOnClickListener(new WorkspaceConfirmListener(this));
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Keeps the first path segment of external storage: /storage/emulated/0 becomes /storage,
        // then /storage/.
        rootPath = rootPath.substring(0, rootPath.indexOf("/", 1));
        if (!rootPath.endsWith("/")) {
            rootPath += "/";
        }

        innerSdcardName = getString(R.string.inner_sdcard);
        externalSdcardName = getString(R.string.external_sdcard);

        LogUtil.logVerbose(TAG, "storage root path is:" + rootPath);
        listView = this.getListView();
        // The list stays empty until onResume starts the first scan.
        refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen directly on key release.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ChangeDirActivity.this.finish();
            return true;
        } else // other key
        {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        previousPath = currentPath;
        String entry = ( (FileItem) items.get(position)).getName();
        if (stripSuffix) {
            // For example, an entry named sdcard followed by the inner sdcard label becomes sdcard
            // before it is appended.
            if (entry.endsWith(innerSdcardName)) {
                entry = entry.substring(0, entry.lastIndexOf(innerSdcardName));
            } else if (entry.endsWith(externalSdcardName)) {
                entry = entry.substring(0, entry.lastIndexOf(externalSdcardName));
            }
        }
        // A rejected name shows an error toast and leaves currentPath unchanged, though
        // previousPath was already set to it.
        if (isValidName(entry)) {
            currentPath = currentPath + entry + "/";
            LogUtil.logVerbose(TAG, "in onListItemClick(), the entering path is:" + currentPath);
            startListing(currentPath);
        } else {
            Toast.makeText(context, context.getString(R.string.toast_dir_name_invalid), Toast.LENGTH_SHORT).show();
            LogUtil.logVerbose(TAG, "in onListItemClick(), the entering path have invalid char!" + currentPath);
        }
        // Runs whether or not the path changed, so the buttons and label follow currentPath even
        // while the scan is still running.
        refreshView();
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        LogUtil.logVerbose(TAG, "update in " + currentPath);
        // Rescans on every resume, so changes made while away show up; a scan that is already
        // running is left alone.
        startListing(currentPath);
        super.onResume();
        StatService.onResume(this);
    }
}
