/*
 * Moves the folder chooser one level up and reloads it, keeping the old path in previousPath. At
 * the root "/", only previousPath changes.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

class ParentDirClickListener implements View.OnClickListener {
    final ChangeDirActivity activity;

    ParentDirClickListener(ChangeDirActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.previousPath = activity.currentPath;
        if (!"/".equals(activity.currentPath)) {
            // Paths end in a slash, so the search starts before it. For /sdcard/rom/ it finds the
            // slash at index 7 and keeps /sdcard/, slash included.
            int index = activity.currentPath.lastIndexOf("/",
                    activity.currentPath.length() - 2);
            activity.currentPath = activity.currentPath.substring(0,
                    index + 1);
            activity.startListing(activity.currentPath);
            activity.refreshView();
        }
    }
}
