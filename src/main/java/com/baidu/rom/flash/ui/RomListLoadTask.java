/*
 * Builds the list of package files in the current workspace for DeleteRomActivity off the main
 * thread and binds it to the activity's list view. The constructor resets activity.items and looks
 * up the background views, and doInBackground adds one FileItem for each file that
 * RomListZipFilter accepts. onPostExecute hides the loading indicator, installs a
 * CheckBoxListAdapter and shows either the list or a no-sdcard or no-package image. Items is
 * written on the worker thread and read afterwards on the main thread, so the activity must not
 * touch it while the task runs.
 */
package com.baidu.rom.flash.ui;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.FileItem;
import com.baidu.rom.flash.widget.CheckBoxListAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

class RomListLoadTask extends AsyncTask<Void, Void, Integer> {

    final DeleteRomActivity activity;

    private LinearLayout backgroundLayout;
    private ImageView backgroundImage;

    RomListLoadTask(final DeleteRomActivity activity) {
        this.activity = activity;
        LogUtil.logVerbose(DeleteRomActivity.LOG_TAG, "create asynctask");
        backgroundLayout = (LinearLayout) activity.findViewById(R.id.backgroud);
        backgroundImage = (ImageView) activity
                .findViewById(R.id.background_image);
        // Created in the constructor, so the list exists even when doInBackground returns early.
        activity.items = new ArrayList<FileItem>();
    }

    // Returns 1 on success, 2 when no storage is mounted, 3 when there is no package.
    @Override
    protected Integer doInBackground(Void... v) {
        LogUtil.logVerbose(DeleteRomActivity.LOG_TAG, "do asynctask");
        String fullPath = AppPreferences.getCurrentWorkspace(activity);
        File parent = new File(fullPath);
        File[] children;
        String stateOuter = Environment.getExternalStorageState();
        // Storage counts as available when external storage is mounted or local ROM files exist;
        // only when neither holds is the result 2.
        String stateInner = Util.hasLocalRomFiles() ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED;
        int res = 1;
        if (stateOuter.equals(Environment.MEDIA_MOUNTED)
                || stateInner.equals(Environment.MEDIA_MOUNTED)) {
            if (parent != null && parent.exists()) {
                children = parent.listFiles(new RomListZipFilter(this));
                // A missing workspace, a listing error or an empty listing all give 3.
                if (children == null || children.length == 0)
                    return 3;
                for (int i = 0; i < children.length; i++) {
                    // A new formatter is made for each file; the pattern gives year-month-day and
                    // 24-hour time in the default time zone.
                    SimpleDateFormat sf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    FileItem fi = new FileItem();
                    Date date = new Date(children[i].lastModified());
                    // The absolute path becomes the item's key, while the name, formatted size and
                    // time are display text.
                    fi.setKey(children[i].getAbsolutePath());
                    fi.setName(children[i].getName());
                    fi.setSize(Util.formatSize(children[i].length()));
                    fi.setTime(sf.format(date));
                    activity.items.add(fi);
                }
            } else
                return 3;
        } else {
            res = 2;
        }
        return res;
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.logVerbose(DeleteRomActivity.LOG_TAG, "on post execute asynctask");
        activity.showLoading(false);
        // Each of the three results installs an adapter, even over an empty list, so the list has
        // an adapter whenever updateSelectionUi runs.
        switch (result) {
            case 1:
                Collections.sort(activity.items, new Util()
                        .getDescComparator());
                activity.adapter = new CheckBoxListAdapter(activity, activity.items);
                activity.listView.setAdapter(activity.adapter);
                activity.listView.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.GONE);
                activity.updateSelectionUi();
                break;
            case 2:
                activity.adapter = new CheckBoxListAdapter(activity, activity.items);
                activity.listView.setAdapter(activity.adapter);
                activity.listView.setVisibility(View.GONE);
                backgroundImage.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.no_sdcard));
                backgroundLayout.setVisibility(View.VISIBLE);
                activity.updateSelectionUi();
                break;
            case 3:
                activity.adapter = new CheckBoxListAdapter(activity, activity.items);
                activity.listView.setAdapter(activity.adapter);
                activity.listView.setVisibility(View.GONE);
                backgroundImage.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.no_package));
                backgroundLayout.setVisibility(View.VISIBLE);
                activity.updateSelectionUi();
                break;
        }
    }
}
