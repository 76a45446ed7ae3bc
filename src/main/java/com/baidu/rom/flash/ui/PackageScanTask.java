/*
 * Scans storage on a background thread for zip packages and then fills the package picker of
 * SdcardPackageActivity. The background step checks storage, then reads the saved workspace folder
 * and every folder from Util.listRomFiles other than the workspace, turning each zip into a
 * FileItem in packageList. On the UI thread the result hands that list to the activity, sorts it,
 * pre-selects the first entry, and shows either the list or an empty-state picture. packageList is
 * filled only in the background step and read only after it finishes.
 */
package com.baidu.rom.flash.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.FileItem;
import com.baidu.rom.flash.widget.PackageListAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

class PackageScanTask extends AsyncTask<Void, Void, Integer> {
    final SdcardPackageActivity activity;
    /**
     * Holds the zip listing of the folder scanned last; each scanDirectory call replaces it.
     */
    File[] files;
    private LinearLayout backgroundLayout;
    private ImageView backgroundImage;
    private ListView listView;
    /**
     * Collects items from all scanned folders in scan order; it becomes activity.packages once
     * scanning ends.
     */
    private ArrayList<FileItem> packageList;

    PackageScanTask(SdcardPackageActivity activity) {
        this.activity = activity;
        LogUtil.logVerbose(SdcardPackageActivity.TAG, "create asynctask");
        backgroundLayout = (LinearLayout)activity.findViewById(R.id.backgroud);
        backgroundImage = (ImageView)activity.findViewById(R.id.background_image);
        listView = activity.getListView();
        packageList = new ArrayList<FileItem>();
    }

    private void scanWorkspace() {
        String workspace = AppPreferences.getCurrentWorkspace(this.activity);
        scanDirectory(workspace);
    }

    /**
     * Adds one FileItem per file whose name ends in "zip". Each item is keyed by absolute path and
     * carries a formatted size and last-modified time. A missing folder, or a listing that is
     * empty or null, adds nothing; listFiles returns null for a non-directory or a read error.
     */
    private void scanDirectory(String path) {
        File dir = new File(path);
        if (dir != null && dir.exists()) {
            files = dir.listFiles(new ZipFileFilter(this));
            if (files == null || files.length == 0) {
                return;
            }
            for(int i = 0; i < files.length; i++) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                FileItem item = new FileItem();
                Date date = new Date(files[i].lastModified());
                item.setKey(files[i].getAbsolutePath());
                item.setName(files[i].getName());
                item.setSize(Util.formatSize(files[i].length()));
                String time = sdf.format(date);
                item.setTime(time);
                packageList.add(item);
                LogUtil.logVerbose(SdcardPackageActivity.TAG, "full path is:" + files[i].getAbsolutePath());
            }
        }
    }

    /**
     * Scans each folder from Util.listRomFiles except the workspace, so the workspace is not
     * counted twice. The match appends a slash to the folder path: a folder at /sdcard/rom is
     * skipped when the saved workspace is /sdcard/rom/.
     */
    private void scanSubdirectories() {
        File[] subdirs = Util.listRomFiles(activity);
        if (subdirs != null) {
            for (int i = 0; i < subdirs.length; i++) {
                if (!AppPreferences.getCurrentWorkspace(activity).equals(
                        subdirs[i].getAbsoluteFile() + "/")) {
                    String subDirPath = subdirs[i].getAbsolutePath();
                    scanDirectory(subDirPath);
                }
            }
        }
    }

    // 1: packages found, 2: sdcard not available, 3: no package found
    protected Integer collectPackages(Void... params) {
        LogUtil.logVerbose(SdcardPackageActivity.TAG, "do asynctask");
        if (!Util.hasLocalRomFiles()) {
            return 2;
        }
        scanWorkspace();
        scanSubdirectories();
        if (packageList == null || packageList.size() == 0) {
            return 3;
        }

        return 1;

    }

    /**
     * Runs on the UI thread with the code from collectPackages. The list is handed over, and the
     * OK button and loading state are updated, before the switch. In the empty cases
     * activity.packages is therefore an empty list, not stale data.
     */
    protected void updateView(Integer result) {
        LogUtil.logVerbose(SdcardPackageActivity.TAG, "on post execute asynctask");
        activity.packages = packageList;
        activity.updateOkButton();
        activity.showLoading(false);

        switch(result) {
            case 1:
                // Sorted with Util's descending comparator. The first item after sorting is then
                // checked, and its path becomes selectedPackage. Result 1 means at least one item
                // exists, so get(0) has an element to return.
                Collections.sort(activity.packages, new Util().getDescComparator());
                ((FileItem)activity.packages.get(0)).setChecked(true);
                activity.selectedPackage = ((FileItem)activity.packages.get(0)).getKey();
                PackageListAdapter packageListAdapter = new PackageListAdapter(activity, activity.packages);
                listView.setAdapter(packageListAdapter);
                listView.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.GONE);
                break;
            case 2:
                // Cases 2 and 3 differ only in the picture shown: no storage versus no package.
                listView.setVisibility(View.GONE);
                backgroundImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_sdcard));
                backgroundLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                listView.setVisibility(View.GONE);
                backgroundImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_package));
                backgroundLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return collectPackages(voids);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        updateView(result);
    }
}
