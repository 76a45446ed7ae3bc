/*
 * Lists the visible, writable subdirectories of a path on a background thread and hands them to
 * ChangeDirActivity as FileItem entries. doInBackground fills a private list and, when the path
 * equals the activity's rootPath, adds innerSdcardName or externalSdcardName to each label.
 * onPostExecute then swaps that list into activity.items, sorts it, binds a FileListAdapter and
 * calls refreshView. It reads activity.rootPath and currentPath and writes activity.stripSuffix,
 * so those fields must be set before execute is called with the directory path as its first
 * argument.
 */
package com.baidu.rom.flash.ui;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.FileItem;
import com.baidu.rom.flash.widget.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class ChangeDirScanTask extends AsyncTask<String, Void, Integer> {

    private ArrayList<FileItem> items;
    final ChangeDirActivity activity;

    ChangeDirScanTask(final ChangeDirActivity activity) {
        this.activity = activity;
        LogUtil.logVerbose(ChangeDirActivity.TAG, "create asynctask");
        items = new ArrayList<FileItem>();
    }

    // Returns 1 on success, 2 when there is no sdcard, 3 when the directory can't be listed.
    @Override
    protected Integer doInBackground(String... args) {
        LogUtil.logVerbose(ChangeDirActivity.TAG, "do asynctask " + args[0]);
        File root = new File(args[0]);
        // Checked before the directory is touched, so when hasLocalRomFiles is false the result is
        // 2 even if the path exists.
        if (!Util.hasLocalRomFiles())
            return 2;
        String matchedPath = null;
        // inner: the matched root is built-in storage; outer: it is the removable sdcard
        int matchedKind = 1000, inner = 1001, outer = 1002;
        if (root == null || !root.exists()) {
            return 3;
        } else {
            // listFiles returns null on an I/O error or when root is not a directory, and that
            // case is reported as 3.
            File[] files = root.listFiles(new WritableDirFilter(this));
            if (files == null)
                return 3;
            else {
                // Reset on every run so that labels get a storage-name suffix only while the root
                // is being listed.
                activity.stripSuffix = false;
                if (activity.rootPath.equals(args[0])) {
                    activity.stripSuffix = true;
                    // Looks for the first child that is on the sdcard or equals the primary
                    // external storage path; the first match sets matchedKind, so if both kinds
                    // are present, the child that comes first in listing order decides.
                    for (int i = 0; i < files.length; i++) {
                        String path = activity.currentPath + files[i].getName();
                        if (Util.isPathOnSdcard(path)) {
                            matchedPath = path;
                            matchedKind = outer;
                            break;
                        }
                        if (path.equals(Environment.getExternalStorageDirectory()
                                .getPath().toString())) {
                            matchedPath = path;
                            if (Environment.isExternalStorageRemovable())
                                matchedKind = outer;
                            else
                                matchedKind = inner;
                            break;
                        }
                    }
                }

                for (int i = 0; i < files.length; i++) {
                    FileItem item = new FileItem();
                    String label = files[i].getName();
                    if (activity.stripSuffix) {
                        String fullpath = activity.currentPath + label;
                        // With a match, the matched child gets its own storage name and every
                        // other child gets the opposite one; for example, if the matched child is
                        // internal, it gets innerSdcardName and each sibling gets
                        // externalSdcardName.
                        if (matchedKind == inner) {
                            // matchedPath is set whenever matchedKind has left 1000, so it is
                            // non-null in both of these branches.
                            if (matchedPath.equals(fullpath))
                                label += activity.innerSdcardName;
                            else
                                label += activity.externalSdcardName;
                        } else if (matchedKind == outer) {
                            if (matchedPath.equals(fullpath))
                                label += activity.externalSdcardName;
                            else
                                label += activity.innerSdcardName;
                        } else {
                            // With no match, only the primary external storage, and only when it
                            // is removable, gets the external name; every other child is labelled
                            // internal.
                            if (fullpath.equals(Environment
                                    .getExternalStorageDirectory().getPath()
                                    .toString())
                                    && Environment.isExternalStorageRemovable())
                                label += activity.externalSdcardName;
                            else
                                label += activity.innerSdcardName;
                        }
                    }
                    item.setName(label);
                    items.add(item);
                }
                return 1;
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.logVerbose(ChangeDirActivity.TAG, "on post execute asynctask");
        // Assigned for every result; on 2 or 3 the list is empty, because items are added only
        // after the listing succeeds.
        activity.items = items;
        switch (result) {
            case 1:
                Collections.sort(this.activity.items, new Util()
                        .getAscComparator());
                FileListAdapter adapter = new FileListAdapter(this.activity,
                        this.activity.items);
                this.activity.listView.setAdapter(adapter);
                this.activity.listView.setVisibility(View.VISIBLE);
                break;
            case 3:
                LogUtil.logVerbose(ChangeDirActivity.TAG, "no package");
                this.activity.listView.setVisibility(View.GONE);
                break;
            case 2:
                LogUtil.logVerbose(ChangeDirActivity.TAG, "no sdcard");
                this.activity.listView.setVisibility(View.GONE);
                break;
        }
        // Called after each outcome, once the list's visibility has been set.
        this.activity.refreshView();
    }
}
