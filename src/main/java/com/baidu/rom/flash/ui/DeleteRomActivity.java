/*
 * Lists ROM package files found by a background scan, lets the user tick any of them, and deletes
 * the ticked files behind a progress dialog. Selection is kept in three places that must change
 * together: selectedPaths (list position to file key), selectedCount, and each FileItem's checked
 * flag. onListItemClick, selectAll and deselectAll update all three, and updateSelectionUi then
 * shows the count in the label and on the OK button. startDeletion copies the selected paths into
 * an array and posts message 0 to DeleteProgressHandler; deleteFileAt works on indexes into that
 * array.
 */
package com.baidu.rom.flash.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.widget.CheckBoxListAdapter;
import com.baidu.rom.flash.widget.DeleteProgressDialog;
import com.baidu.rom.flash.widget.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 删除ROM包界面的Activity
 * 
 */
public class DeleteRomActivity extends ListActivity {
    static String LOG_TAG = DeleteRomActivity.class.getSimpleName();;
    /**
     * Kept so that loadRomList can refuse to start a second scan while this one is still pending
     * or running.
     */
    private RomListLoadTask loadTask;

    // 保存需要删除的路径
    HashMap selectedPaths = new HashMap();
    /**
     * Kept by hand rather than derived from selectedPaths, so every path that changes the map must
     * adjust it too; the label and the OK button read it.
     */
    private int selectedCount = 0;
    private View loadingLayout;
    private ImageView loadingImage;
    private TextView selectedNumberText;
    private Button cancelButton = null;
    private Button okButton = null;
    private View selectPackagesView;
    private View selectAllView;
    /**
     * Copy of the selected paths taken in startDeletion; deleteFileAt indexes into it, so later
     * changes to the selection do not shift those indexes.
     */
    private String[] paths;
    CheckBox selectAllCheckBox;
    CheckBoxListAdapter adapter;
    DeleteProgressDialog progressDialog;
    /**
     * Row data, index-aligned with list positions; each element is cast to FileItem when ticked or
     * read.
     */
    ArrayList items;

    /**
     * Built with this activity; startDeletion posts message 0 to it to begin the deletion.
     */
    private Handler handler = new DeleteProgressHandler(this);
    ListView listView;

    /**
     * 更新ok按钮的状态
     */
    private void updateOkButton() {
        // OK is usable only while at least one row is ticked, so a deletion can never start with
        // nothing selected.
        if (getSelectedCount() == 0) {
            okButton.setClickable(false);
            okButton.setEnabled(false);
        } else {
            okButton.setClickable(true);
            okButton.setEnabled(true);
        }
    }

    // 加载
    private void loadRomList() {
        // A PENDING or RUNNING task counts as busy. A new task object is made each time because an
        // AsyncTask instance can be executed only once.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogUtil.logVerbose(LOG_TAG, "asynctask still running");
        } else {
            LogUtil.logVerbose(LOG_TAG, "execute asynctask");
            showLoading(true);
            loadTask = new RomListLoadTask(this);
            loadTask.execute();
        }
    }

    // 开始删除任务
    public void startDeletion() {
        // Takes the map's values in the map's own iteration order, which need not follow list
        // order; with rows 0 and 2 ticked, this gives a two-element array.
        paths = (String[]) selectedPaths.values().toArray(new String[0]);
        LogUtil.logVerbose(LOG_TAG, "delete " + selectedPaths.size() + " packages: " + selectedPaths.values());
        // The dialog's maximum equals the number of files, so progress can advance one step per
        // file.
        showProgressDialog(selectedPaths.size());
        // 发送命令
        Message message = handler.obtainMessage(0);
        handler.sendMessage(message);
    }

    // 删除指定位置的文件
    public void deleteFileAt(int i) {

        // i must lie in 0..paths.length-1, and startDeletion must already have filled paths.
        String path = paths[i];
        LogUtil.logVerbose(LOG_TAG, "delete file path: " + path);
        File file = new File(path);
        LogUtil.logVerbose(LOG_TAG, "file exists? " + file.exists());
        // Only an existing file is deleted; a missing one goes straight on to the status check
        // below.
        if (file.exists()) {
            file.delete();
        }
        Context context = getApplicationContext();
        // If the file is the package path stored in preferences and the stored activity status is
        // above 1013, the status is reset to 1008. For example, 1113 becomes 1008, while 1013 or
        // lower is left unchanged.
        if (file != null
                && file.equals(new File(AppPreferences.getPackagePath(context)))
                && AppPreferences.getActivityStatus(context) > 1013) {
            AppPreferences.setActivityStatus(context, 1008);
        }
    }

    // 显示loading框
    public void showLoading(boolean isShow) {
        if (isShow) {
            // The cast requires loading_anim to be an animation set. The linear interpolator keeps
            // the animation at a constant rate.
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.loading_anim);
            animationSet.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(animationSet);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            // Only visibility changes here; the animation started earlier is not cancelled.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    // 清除选中状态
    public void clearSelection() {
        // Empties only the path map; selectedCount and the FileItem flags keep their values.
        selectedPaths.clear();
    }

    // 显示进度框
    public void showProgressDialog(int max) {
        // A new dialog is built on each call. Making it non-cancelable stops Back from dismissing
        // it while files are being deleted.
        progressDialog = new DeleteProgressDialog(this);
        progressDialog.setProgress(0);
        progressDialog.setTitle(R.string.progress_dialog_title);
        progressDialog.setMax(max);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public int getSelectedCount() {
        LogUtil.logVerbose(LOG_TAG, "select count:" + selectedCount);
        return selectedCount;
    }

    // 勾选所有
    public void selectAll() {
        // Uses the list's row count as the bound, so items must have at least that many entries.
        // Keys are positions, so re-selecting a row overwrites its entry.
        for (int i = 0; i < listView.getCount(); i++) {
            selectedPaths.put(i, ((FileItem) items.get(i)).getKey());
            ((FileItem) items.get(i)).setChecked(true);
        }
        // The count is set outright rather than incremented; for example, 5 rows give 5 whatever
        // was ticked before.
        selectedCount = listView.getCount();
        adapter.notifyDataSetChanged();

    }

    // 全不选
    public void deselectAll() {
        for (int i = 0; i < listView.getCount(); i++) {
            ((FileItem) items.get(i)).setChecked(false);
        }
        adapter.notifyDataSetChanged();
        selectedPaths.clear();
        selectedCount = 0;
    }

    // 更新ui的显示
    public void updateSelectionUi() {
        LogUtil.logVerbose(LOG_TAG, "list count: " + listView.getCount() + ", select count: " + getSelectedCount());
        // With an empty list, both selection areas are disabled; this method never enables them
        // again.
        if (listView.getCount() <= 0) {
            selectPackagesView.setClickable(false);
            selectPackagesView.setEnabled(false);
            selectAllView.setClickable(false);
            selectAllView.setEnabled(false);
        }
        if (getSelectedCount() == 0) {
            selectedNumberText.setText(R.string.select_file);
        } else {
            // select_files is a format string that takes the count; with 3 rows ticked, 3 fills
            // its placeholder.
            selectedNumberText.setText(String.format(getString(R.string.select_files), getSelectedCount()));
        }
        updateOkButton();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.delete_rom);
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        selectPackagesView = findViewById(R.id.select_packages);
        selectedNumberText = (TextView) findViewById(R.id.selected_number);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingImage = (ImageView) findViewById(R.id.loading);
        cancelButton = (Button) findViewById(R.id.cancle);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton.setOnClickListener(new DeleteRomFinishListener(this));
        okButton.setOnClickListener(new DeleteConfirmClickListener(this));
        selectAllView = findViewById(R.id.select_all_packages);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        selectAllView.setOnClickListener(new SelectAllClickListener(this));
        listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The scan runs in the background; at this point the count is still 0, so the next call
        // leaves OK disabled.
        loadRomList();
        updateOkButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rc = true;
        // Back finishes the screen on key release and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            rc = super.onKeyUp(keyCode, event);
        }
        return rc;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row's checkbox state decides the toggle. If it is checked, the position is removed,
        // the flag is cleared and the count goes down; otherwise the position maps to the item's
        // key, the flag is set and the count goes up.
        CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
        if (cb.isChecked()) {
            selectedPaths.remove(position);
            ((FileItem) items.get(position)).setChecked(false);
            cb.setChecked(false);
            selectedCount--;
        } else {
            selectedPaths.put(position, ((FileItem) items.get(position)).getKey());
            ((FileItem) items.get(position)).setChecked(true);
            cb.setChecked(true);
            selectedCount++;
        }
        updateSelectionUi();
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with StatService.onResume so the stats library can time this screen.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
