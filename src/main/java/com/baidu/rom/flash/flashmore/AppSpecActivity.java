/*
 * Shows one app, picked by the id in the intent from FlashMoreManager's app list, and drives a
 * single action button from the state of that app's DownloadItem. loadAppInfo reuses the task the
 * shared AppDownloadManager already holds for the app's URL, or builds a new one, and marks it
 * state 9 when the package is installed. Download events reach the screen through onProgress,
 * which posts message 0 to AppSpecHandler on the main looper. The receiver is registered only
 * between onResume and onPause. onResume also re-checks install state before refreshing the
 * button. onCreate must bind views and create the manager before loadData runs, because
 * loadAppInfo and bindUi use both.
 */
package com.baidu.rom.flash.flashmore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.appdownload.DownloadItem;
import com.baidu.rom.flash.appdownload.DownloadWorker;
import com.baidu.rom.flash.appdownload.ImageLoader;
import com.baidu.rom.flash.appdownload.ProgressListener;
import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.utils.InstalledAppManager;

import java.io.File;
import java.util.ArrayList;

public class AppSpecActivity extends Activity implements ProgressListener {

    /**
     * Filled from an int extra, so it never exceeds the int range; -1 means the intent carried no
     * id.
     */
    private long appId;
    private AppInfo appInfo;
    /**
     * Either the manager's own task for this URL or a fresh one made here. It stays null until
     * loadAppInfo finds the app, and updateButton and syncInstallState do nothing while it is
     * null.
     */
    DownloadItem downloadTask;
    private AppSpecReceiver receiver;
    AppDownloadManager downloadManager;
    ImageLoader imageLoader;

    private View progressBar;
    private TextView tipsText;
    private TextView nameText;
    private TextView briefText;
    private ImageView iconView;
    private Button actionButton;
    private Gallery previewGallery;
    private Handler handler;

    /**
     * requestWindowFeature has to come before setContentView, and setFeatureInt after it, for the
     * custom title layout to apply. A missing title extra leaves the title text null.
     */
    private void setupActionBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.flashmore_app_spec);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        final ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        final TextView titleView = (TextView) findViewById(R.id.ab_title);
        final ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        View backArea = findViewById(R.id.ab_back_area);
        backArea.setOnClickListener(new AppSpecBackListener(this));

        String title = getIntent().getStringExtra(
                "intent_extra_activity_title");
        titleView.setText(title);

        rightButton.setVisibility(View.GONE);
    }

    /**
     * The progress bar stays visible until bindUi hides it, so it keeps spinning when the app is
     * not found.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.appdownload_spec_progressbar);
        tipsText = (TextView) findViewById(R.id.app_tips);
        iconView = (ImageView) findViewById(R.id.app_icon);
        nameText = (TextView) findViewById(R.id.app_name);
        briefText = (TextView) findViewById(R.id.app_brief_content);
        previewGallery = (Gallery) findViewById(R.id.app_gallery);
        actionButton = (Button) findViewById(R.id.app_btn);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The listener added here is removed in onDestroy. The handler runs on the main looper, so the
     * messages onProgress posts are handled on the UI thread whichever thread calls it.
     */
    private void initState() {
        downloadManager = AppDownloadManager.getInstance(getApplicationContext());
        downloadManager.addListener(this);
        Looper looper = getMainLooper();
        handler = new AppSpecHandler(this, looper);
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_flash_baidurom);
        String iconDir = AppDownloadManager.getFlashDir();
        imageLoader = new ImageLoader(defaultBitmap, iconDir);
        receiver = new AppSpecReceiver(this);
    }

    /**
     * The views are filled only when an app and its task were found.
     */
    private void loadData() {
        if (loadAppInfo()) {
            bindUi();
        }
    }

    /**
     * Returns true once appInfo and downloadTask are set. It returns false for a missing id, a
     * null or empty list, or no matching id. Example: id 42 and a list with ids 7 and 42 selects
     * the second entry.
     */
    private boolean loadAppInfo() {
        Intent it = getIntent();
        appId = it.getIntExtra("intent_extra_flashmore_appid", -1);
        if (appId != -1) {
            // Asked once: getFlashAppList itself retries loading an empty list
            ArrayList<AppInfo> appList = FlashMoreManager.getInstance(this).getFlashAppList();
            if (appList != null && appList.size() > 0) {
                // Cleared so that an entry from an earlier call cannot survive a lookup with no
                // match.
                appInfo = null;
                for (AppInfo app : appList) {
                    if (app.id == appId) {
                        appInfo = app;
                        break;
                    }
                }

                if (appInfo == null) {
                    return false;
                }

                // Reusing the running task lets the button show its live state and progress
                // instead of starting a second download of the same URL.
                DownloadWorker downloader = downloadManager
                        .findTaskByUrl(appInfo.downloadUrl);
                if (downloader != null) {
                    downloadTask = (DownloadItem) downloader.getTask();
                } else {
                    downloadTask = new DownloadItem();
                    downloadTask.setUrl(appInfo.downloadUrl);
                    downloadTask.setAppIcon(appInfo.iconUrl);
                    downloadTask.setPackageName(appInfo.packageName);
                    // An appName of "Foo" gives Foo.apk in the flash folder; syncInstallState
                    // later deletes this same file.
                    downloadTask.setFileName(appInfo.appName + ".apk");
                    downloadTask.setFolder(AppDownloadManager.getFlashDir());
                    downloadTask.setTitle(appInfo.title);
                    downloadTask.setAppName(appInfo.appName);
                    downloadTask.setErrorCode(0);
                    downloadTask.setState(0);
                    // Category sets the download priority: 11 and 12 give 4, 21 gives 5, 22 gives
                    // 6, and any other value keeps the default. For category 1, finish() only asks
                    // the activity to close; this method still goes on and returns true.
                    switch (appInfo.category) {
                    case 1:
                        finish();
                        break;
                    case 11:
                    case 12:
                        downloadTask.setPriority(4);
                        break;
                    case 21:
                        downloadTask.setPriority(5);
                        break;
                    case 22:
                        downloadTask.setPriority(6);
                        break;
                    default:
                        break;
                    }
                }
                // Applies to reused tasks as well as new ones, overriding whatever state they had.
                if (InstalledAppManager.getInstance(getApplicationContext())
                        .isInstalled(appInfo.packageName)) {
                    downloadTask.setState(9);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the loading views, then shows each part only when it has content. Empty title or
     * description become INVISIBLE, which keeps their layout space, while a missing screenshot
     * array hides the gallery with GONE.
     */
    private void bindUi() {
        progressBar.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        imageLoader.display(appInfo.iconUrl, iconView);
        iconView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(appInfo.title)) {
            nameText.setText(appInfo.title);
            nameText.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(appInfo.description)) {
            briefText.setText(appInfo.description);
            briefText.setVisibility(View.VISIBLE);
        } else {
            briefText.setVisibility(View.INVISIBLE);
        }

        if (appInfo.screenshots != null && appInfo.screenshots.length > 0) {
            AppBannerAdapter adapter = new AppBannerAdapter(this, this, appInfo.screenshots);
            previewGallery.setAdapter(adapter);
            previewGallery.setVisibility(View.VISIBLE);
        } else {
            previewGallery.setVisibility(View.GONE);
        }
        updateButton();
        actionButton.setOnClickListener(new AppSpecButtonListener(this));
    }

    /**
     * Maps the task state to the button label and whether it can be pressed. In state 0 an error
     * code of 1 shows a disabled wait label. States 3 and 7 are installable only with error code
     * 0. Progress is cast to int, so a fractional value such as 37.6 shows as 37%. States not
     * listed leave the button as it was.
     */
    final void updateButton() {
        if (downloadTask != null) {
            DebugLog.log("AppSpecActivity" + "setButtonText", "state=" + downloadTask.getState());
            switch (downloadTask.getState()) {
            case 0:
                if (downloadTask.getErrorCode() == 1) {
                    actionButton.setEnabled(false);
                    actionButton.setText(R.string.btn_wait);
                } else {
                    actionButton.setEnabled(true);
                    actionButton.setText(R.string.btn_onekey_install);
                }
                break;
            case 2:
                actionButton.setEnabled(false);
                actionButton.setText((int) downloadTask.getProgress() + "%");
                break;
            case 3:
            case 7:
                if (downloadTask.getErrorCode() == 0) {
                    actionButton.setEnabled(true);
                    actionButton.setText(R.string.btn_install);
                } else {
                    actionButton.setEnabled(false);
                    actionButton.setText(R.string.btn_installing);
                }
                break;
            case 5:
                actionButton.setEnabled(true);
                actionButton.setText(getString(R.string.btn_continue) + "("
                        + (int) downloadTask.getProgress() + "%)");
                break;
            case 6:
                actionButton.setEnabled(true);
                actionButton.setText(getString(R.string.btn_pause) + "("
                        + (int) downloadTask.getProgress() + "%)");
                break;
            case 8:
                actionButton.setEnabled(true);
                actionButton.setText(R.string.btn_onekey_install);
                break;
            case 9:
                // already installed
                actionButton.setEnabled(true);
                actionButton.setText(R.string.btn_start);
                break;
            case 10:
                actionButton.setEnabled(false);
                actionButton.setText(R.string.btn_wait);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Catches installs and uninstalls done while the screen was away. Newly installed means state
     * 9, and the downloaded apk at filePath/fileName is deleted with a toast. Uninstalled means
     * back to state 0 with the error cleared. Without an app (no id, or none in the list) there is
     * no task and nothing to catch.
     */
    private void syncInstallState() {
        if (downloadTask == null) {
            return;
        }
        if (downloadTask.getState() != 9 &&
                InstalledAppManager.getInstance(getApplicationContext())
                    .isInstalled(downloadTask.getPackageName())) {
            downloadTask.setState(9);
            // Same folder and file name that loadAppInfo set, so this is the apk this screen would
            // have downloaded. The toast appears only when that file existed.
            File file = new File(downloadTask.getFolder(), downloadTask.getFileName());
            if (file != null && file.exists()) {
                file.delete();
                Toast.makeText(this, String.format(getString(R.string.delete_app_ready),
                        downloadTask.getAppName()), Toast.LENGTH_LONG).show();
            }

            // Only a task the manager holds is announced with 100, so other listeners refresh. A
            // task built here and never queued is not announced.
            if (downloadManager.findTask(downloadTask) != null) {
                downloadManager.notifyListeners(100);
            }
        } else if (downloadTask.getState() == 9 &&
                !InstalledAppManager.getInstance(getApplicationContext())
                    .isInstalled(downloadTask.getPackageName())) {
            // With error code 0, state 0 makes updateButton offer one-key install again.
            downloadTask.setState(0);
            downloadTask.setErrorCode(0);
            if (downloadManager.findTask(downloadTask) != null) {
                downloadManager.notifyListeners(100);
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        handler.sendMessage(handler.obtainMessage(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(
                R.anim.push_right_in, R.anim.push_left_out);
        setupActionBar();
        bindViews();
        initState();
        loadData();
    }

    @Override
    protected void onDestroy() {
        downloadManager.removeListener(this);
        ApplicationManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        receiver.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        receiver.register();
        syncInstallState();
        updateButton();
    }

}
