/*
 * Download-management screen that lists the active app download tasks, each with an action button.
 * The activity registers itself as a ProgressListener on the shared AppDownloadManager. Every
 * progress callback calls refreshTaskList, which reloads downloadTasks and sends message 1 to a
 * RefreshHandler on the main looper, and each onResume also starts a RefreshTask on a new thread.
 * updateItemViewByState draws a row from the item's numeric state, and updateButtonByState carries
 * out the action for that same state, so the two switches must agree on the state codes. A
 * StorageErrorReceiver is registered only between onResume and onPause.
 */
package com.baidu.rom.flash.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.appdownload.DownloadItem;
import com.baidu.rom.flash.appdownload.ImageLoader;
import com.baidu.rom.flash.appdownload.ProgressListener;
import com.baidu.rom.flash.appdownload.StatsReporter;
import com.baidu.rom.flash.flashmore.DebugLog;
import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class ManageDownloadActivity extends Activity implements ProgressListener{
    AppDownloadManager downloadManager;
    /**
     * Given the default app bitmap and the flash directory in initDownloadManager.
     */
    ImageLoader iconLoader;
    private Button clearButton;
    private ListView downloadListView;
    private Handler refreshHandler;
    private Context activityContext;
    /**
     * A raw list that each refreshTaskList call reassigns from the manager's active tasks.
     */
    ArrayList downloadTasks;
    DownloadListAdapter downloadAdapter;
    private StorageErrorReceiver storageReceiver;
    private int refreshCount = 3;
    /**
     * Chooses the size to show in three steps: the item's total size when it is positive,
     * otherwise the parsed app size string, otherwise the length of the file in the item's folder.
     * It returns null when the chosen size is not positive, and callers then hide the summary. For
     * example, a total of 0 and an app size of "2048" give 2048, which is then formatted by
     * Formatter.formatFileSize. A non-numeric app size makes parseLong throw.
     */
    private String formatTaskSize(final DownloadItem downloadItem) {
        String s = null;
        long n = -1L;
        if (downloadItem.getTotalSize() > 0L) {
            n = downloadItem.getTotalSize();
        }
        if (n < 0L) {
            if (TextUtils.isEmpty((CharSequence) downloadItem.getAppSize())) {
                n = FileUtil.getFileSize(new File(downloadItem.getFolder(), downloadItem.getFileName()));
            } else {
                n = Long.parseLong(downloadItem.getAppSize());
            }
        }
        if (n > 0L) {
            s = Formatter.formatFileSize(this.activityContext, n);
        }
        return s;
    }

    private void initToolbar() {
        // Uses the same custom-title order as the main activity: request the feature, set the
        // content view, then set the title layout. Here the back arrow is shown and the right
        // button is hidden.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_manage_download);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        final ImageView backIcon = (ImageView) this.findViewById(R.id.ab_back_icon);
        final ImageView rightButton = (ImageView) this.findViewById(R.id.ab_right_btn);
        final TextView textView = (TextView) this.findViewById(R.id.ab_title);
        backIcon.setVisibility(View.VISIBLE);
        // Tapping the back area finishes this screen through FinishClickListener.
        this.findViewById(R.id.ab_back_area).setOnClickListener(new FinishClickListener(this));
        textView.setText(R.string.download_management_title);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Carries out the action for the item's current state, using the same codes as
     * updateItemViewByState. States 0 (Download) and 5 (Continue) call updateTask with true, true,
     * and state 0 also resets progress and sends a stats item. States 2 and 6 (Pause) stop the
     * task. States 3 and 7 (Install) add the task on a background thread. State 8 (Retry) installs
     * directly. State 9 (Start) launches the app and leaves the button enabled. Any other state
     * does nothing. Where the button is disabled, it stays disabled until updateItemViewByState
     * redraws the row.
     */
    void updateButtonByState(final DownloadItem downloadItem, final Button button) {
        DebugLog.log("ManageDownloadActivity,setListitemByState", "state=" + downloadItem.getState());
        switch (downloadItem.getState()) {
            case 0: {
                this.downloadManager.updateTask(downloadItem, true, true);
                downloadItem.setProgress(0.0);
                button.setEnabled(false);
                StatsReporter.sendStatsItem(this.activityContext, downloadItem.getAppName(), downloadItem.getPackageName(), downloadItem.getTitle(), 1);
                break;
            }
            case 5:
                this.downloadManager.updateTask(downloadItem, true, true);
                button.setEnabled(false);
                break;
            case 2:
            case 6:
                this.downloadManager.stopTask(downloadItem);
                button.setEnabled(false);
                break;
            case 3:
            case 7:
                // The item is set to state 3 with error code 2 before the background add starts. A
                // redraw in state 3 with a nonzero error code then shows Installing, disabled,
                // instead of Install.
                downloadItem.setState(3);
                downloadItem.setErrorCode(2);
                new Thread(new AddDownloadTask(this, downloadItem)).start();
                button.setText(R.string.btn_installing);
                button.setEnabled(false);
                break;
            case 8:
                this.downloadManager.installTask(downloadItem);
                // Moved to state 3 after installTask, so the next redraw shows the installing
                // label rather than Retry.
                downloadItem.setState(3);
                button.setText(R.string.btn_installing);
                button.setEnabled(false);
                break;
            case 9:
                this.downloadManager.launchApp(downloadItem.getPackageName());
                break;
        }
    }

    /**
     * Maps the state to the row's look: the action button's label and whether it is enabled, plus
     * the visibility of the summary, progress text, progress bar and delete button. Progress is a
     * double cut to int for both the percent text and the bar, so 42.7 shows as 42%. The delete
     * button appears only in state 8. States not listed leave the row's views as they were.
     */
    void updateItemViewByState(final DownloadItem downloadItem, final DownloadItemHolder downloadItemHolder) {
        DebugLog.log("ManageDownloadActivity,setListitemByState", "state=" + downloadItem.getState());
        switch (downloadItem.getState()) {
            case 0: {
                // In state 0, error code 1 shows Wait on a disabled button; any other code shows a
                // clickable Download.
                if (downloadItem.getErrorCode() == 1) {
                    downloadItemHolder.actionButton.setText(R.string.btn_wait);
                    downloadItemHolder.actionButton.setEnabled(false);
                    downloadItemHolder.summary.setVisibility(View.INVISIBLE);
                    downloadItemHolder.progressText.setVisibility(View.INVISIBLE);
                    downloadItemHolder.progressBar.setVisibility(View.VISIBLE);
                    downloadItemHolder.progressBar.setProgress(0);
                    downloadItemHolder.deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    downloadItemHolder.actionButton.setText(R.string.btn_download);
                    downloadItemHolder.actionButton.setEnabled(true);
                    downloadItemHolder.summary.setVisibility(View.INVISIBLE);
                    downloadItemHolder.progressText.setVisibility(View.INVISIBLE);
                    downloadItemHolder.progressBar.setVisibility(View.VISIBLE);
                    downloadItemHolder.progressBar.setProgress(0);
                    downloadItemHolder.deleteButton.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 2:
            case 6: {
                downloadItemHolder.actionButton.setText(R.string.btn_pause);
                downloadItemHolder.actionButton.setEnabled(true);
                downloadItemHolder.summary.setVisibility(View.INVISIBLE);
                downloadItemHolder.progressText.setVisibility(View.VISIBLE);
                downloadItemHolder.progressBar.setVisibility(View.VISIBLE);
                downloadItemHolder.progressText.setText((int) downloadItem.getProgress() + "%");
                downloadItemHolder.progressBar.setProgress((int) downloadItem.getProgress());
                downloadItemHolder.deleteButton.setVisibility(View.INVISIBLE);
                break;
            }
            case 3:
            case 7: {
                // Error code 0 means the file is ready to install. Any other code, such as the 2
                // that updateButtonByState sets, shows Installing on a disabled button.
                if (downloadItem.getErrorCode() == 0) {
                    downloadItemHolder.actionButton.setText(R.string.btn_install);
                    downloadItemHolder.actionButton.setEnabled(true);
                } else {
                    downloadItemHolder.actionButton.setText(R.string.btn_installing);
                    downloadItemHolder.actionButton.setEnabled(false);
                }
                final String sizeText = this.formatTaskSize(downloadItem);
                if (!TextUtils.isEmpty(sizeText)) {
                    downloadItemHolder.summary.setVisibility(View.VISIBLE);
                    downloadItemHolder.summary.setText(sizeText);
                } else {
                    downloadItemHolder.summary.setVisibility(View.INVISIBLE);
                }
                downloadItemHolder.progressText.setVisibility(View.INVISIBLE);
                downloadItemHolder.progressBar.setVisibility(View.INVISIBLE);
                downloadItemHolder.deleteButton.setVisibility(View.INVISIBLE);
                break;
            }
            case 5: {
                downloadItemHolder.actionButton.setText(R.string.btn_continue);
                downloadItemHolder.actionButton.setEnabled(true);
                downloadItemHolder.summary.setVisibility(View.INVISIBLE);
                downloadItemHolder.progressText.setVisibility(View.VISIBLE);
                downloadItemHolder.progressBar.setVisibility(View.VISIBLE);
                downloadItemHolder.progressText.setText((int) downloadItem.getProgress() + "%");
                downloadItemHolder.progressBar.setProgress((int) downloadItem.getProgress());
                downloadItemHolder.deleteButton.setVisibility(View.INVISIBLE);
                break;
            }
            case 8: {
                downloadItemHolder.actionButton.setText(R.string.btn_retry);
                downloadItemHolder.actionButton.setEnabled(true);
                downloadItemHolder.summary.setVisibility(View.VISIBLE);
                // State 8 replaces the size summary with the install-error text.
                downloadItemHolder.summary.setText(R.string.btn_error_install);
                downloadItemHolder.progressText.setVisibility(View.INVISIBLE);
                downloadItemHolder.progressBar.setVisibility(View.INVISIBLE);
                downloadItemHolder.deleteButton.setVisibility(View.VISIBLE);
                break;
            }
            case 9: {
                downloadItemHolder.actionButton.setText(R.string.btn_start);
                downloadItemHolder.actionButton.setEnabled(true);
                final String sizeText = this.formatTaskSize(downloadItem);
                if (!TextUtils.isEmpty(sizeText)) {
                    downloadItemHolder.summary.setVisibility(View.VISIBLE);
                    downloadItemHolder.summary.setText(sizeText);
                } else {
                    downloadItemHolder.summary.setVisibility(View.INVISIBLE);
                }
                downloadItemHolder.progressText.setVisibility(View.INVISIBLE);
                downloadItemHolder.progressBar.setVisibility(View.INVISIBLE);
                downloadItemHolder.deleteButton.setVisibility(View.INVISIBLE);
                break;
            }
            // Shows Wait with progress on a disabled button. updateButtonByState has no branch for
            // state 10.
            case 10: {
                downloadItemHolder.actionButton.setText(R.string.btn_wait);
                downloadItemHolder.actionButton.setEnabled(false);
                downloadItemHolder.summary.setVisibility(View.INVISIBLE);
                downloadItemHolder.progressText.setVisibility(View.VISIBLE);
                downloadItemHolder.progressBar.setVisibility(View.VISIBLE);
                downloadItemHolder.progressText.setText((int) downloadItem.getProgress() + "%");
                downloadItemHolder.progressBar.setProgress((int) downloadItem.getProgress());
                downloadItemHolder.deleteButton.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * ApplicationManager registration and the progress listener are paired with their removal in
     * onDestroy. RefreshHandler is built with the main looper.
     */
    private void initDownloadManager() {
        this.activityContext = (Context) this;
        ApplicationManager.getInstance().register(this);
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        final Bitmap decodeResource = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_flash_baidurom);
        final AppDownloadManager downloadManager = AppDownloadManager.getInstance(this.getApplicationContext());
        final String flashDir = AppDownloadManager.getFlashDir();
        this.iconLoader = new ImageLoader(decodeResource, flashDir);
        // Because the handler is built on the main looper, messages sent from any thread are
        // handled on the UI thread.
        this.refreshHandler = new RefreshHandler(this, this.getMainLooper());
        (this.downloadManager = AppDownloadManager.getInstance(this.getApplicationContext())).addListener(this);
        this.storageReceiver = new StorageErrorReceiver(this);
    }

    private void initListView() {
        (this.clearButton = (Button) this.findViewById(R.id.btn_clear)).setOnClickListener(new RetryClickListener(this));
        this.downloadListView = (ListView) this.findViewById(R.id.download_manager_listview);
        this.downloadAdapter = new DownloadListAdapter(this, (Context) this);
        this.downloadListView.setAdapter(this.downloadAdapter);
    }

    /**
     * Swaps in the manager's current active tasks, then sends message 1 so RefreshHandler handles
     * the change on the main looper. The list view itself is not touched here, because this method
     * can run on whatever thread delivers onProgress. The log line reads the list size, so
     * getActiveTasks must not return null.
     */
    final void refreshTaskList() {
        this.downloadTasks = this.downloadManager.getActiveTasks();
        this.refreshHandler.sendEmptyMessage(1);
        DebugLog.log("ManageDownloadActivity,updateTaskList", "mDownloadTaskList size=" + this.downloadTasks.size());
    }

    @Override
    public void onProgress(final int n) {
        this.refreshTaskList();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // initToolbar sets the content view first, so initListView can find the list and the
        // button. initDownloadManager creates storageReceiver, which onResume registers.
        this.initToolbar();
        this.initDownloadManager();
        this.initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
        // After this call, progress callbacks no longer refresh the destroyed activity.
        this.downloadManager.removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so storage events are received only while the screen
        // is in front.
        this.storageReceiver.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.storageReceiver.register();
        // Every resume starts a new RefreshTask thread, so the list is reloaded when the user
        // returns from another screen.
        new Thread(new RefreshTask(this)).start();
    }


}
