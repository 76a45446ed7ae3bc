/*
 * Shows one reboot animation picked by id. Through the shared AppDownloadManager it downloads the
 * file and, when the download ends, copies it as root over the system boot and/or shutdown
 * animation. initState starts RebootAnimLoadTask, which sets animItem before posting message 0.
 * loadData needs animItem, so it can run only once the task has found it. onProgress posts message
 * 2 and, at 100 with the task in state 3, installs: it copies according to the check boxes,
 * reports stats on success, deletes the download, and resets and removes the task. The listener
 * outlives the screen while the manager still holds the task.
 */
package com.baidu.rom.flash.flashmore;

import android.app.Activity;
import android.content.Context;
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
import android.widget.CheckBox;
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
import com.baidu.rom.flash.appdownload.StatsReporter;
import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.utils.FileUtil;
import com.baidu.rom.flash.utils.RootDownloadHelper;
import com.baidu.rom.flash.utils.RootUtils;

import java.io.File;

public class RebootAnimSpecActivity extends Activity implements ProgressListener {

    /**
     * From an int extra; -1 when the intent has none.
     */
    int animId;
    /**
     * Written by RebootAnimLoadTask on its own thread; null until then, and loadAnimInfo and
     * initPreview dereference it.
     */
    RebootAnimItem animItem;
    DownloadItem downloadTask;
    private RebootAnimReceiver receiver;
    AppDownloadManager downloadManager;
    ImageLoader imageLoader;
    Handler handler;
    RootDownloadHelper installer;

    private Gallery previewGallery;
    private Button useButton;
    CheckBox bootCheck;
    CheckBox shutdownCheck;

    /**
     * No title is set here, so the title text keeps whatever the layout gives it.
     */
    private void setupActionBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.reboot_anim_spec);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        final ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        final TextView titleView = (TextView) findViewById(R.id.ab_title);
        final ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        View backArea = findViewById(R.id.ab_back_area);
        backArea.setOnClickListener(new RebootAnimBackListener(this));

        rightButton.setVisibility(View.GONE);
    }

    private void showNoRootDialog(Context context) {
        NoRootDialog dialog = new NoRootDialog(this, context);
        dialog.show();
    }

    /**
     * Locks both choices while a download runs, so copyAnimations reads the boxes as they were
     * when the download started.
     */
    void setCheckBoxesEnabled(boolean enable) {
        bootCheck.setEnabled(enable);
        shutdownCheck.setEnabled(enable);
    }

    private void bindViews() {
        previewGallery = (Gallery) findViewById(R.id.preview);
        useButton = (Button) findViewById(R.id.use);
        bootCheck = (CheckBox) findViewById(R.id.on);
        shutdownCheck = (CheckBox) findViewById(R.id.off);
    }

    /**
     * The handler and receiver are created before the load thread starts, because the task posts
     * through activity.handler as soon as it finds the item.
     */
    private void initState() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        animId = intent.getIntExtra("intent_extra_rebootanim_id", -1);
        if (animId == -1) {
            finish();
        }
        downloadManager = AppDownloadManager.getInstance(getApplicationContext());
        downloadManager.addListener(this);
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_flash_baidurom);
        String iconDir = AppDownloadManager.getFlashDir();
        imageLoader = new ImageLoader(defaultBitmap, iconDir);
        Looper looper = getMainLooper();
        handler = new RebootAnimSpecHandler(this, looper);
        receiver = new RebootAnimReceiver(this);
        RebootAnimLoadTask task = new RebootAnimLoadTask(this);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * loadAnimInfo must run first: bindUi's updateButton reads the downloadTask it sets.
     */
    final void loadData() {
        loadAnimInfo();
        bindUi();
    }

    /**
     * The synthetic package name and title carry the id, for example "reboot_animation_15" and
     * "15". Both are sent in the stats report after a successful install.
     */
    private void loadAnimInfo() {
        DownloadWorker downloader = downloadManager.findTaskByUrl(animItem.url);
        if (downloader != null) {
            downloadTask = (DownloadItem) downloader.getTask();
        } else {
            downloadTask = new DownloadItem();
            downloadTask.setUrl(animItem.url);
            downloadTask.setAppIcon(animItem.icon);
            downloadTask.setPackageName("reboot_animation_" + animItem.id);
            downloadTask.setFileName(animItem.fileName);
            downloadTask.setFolder(AppDownloadManager.getFlashDir());
            downloadTask.setTitle(String.valueOf(animItem.id));
            downloadTask.setAppName(animItem.title);
            downloadTask.setErrorCode(0);
            downloadTask.setState(0);
            downloadTask.setPriority(2);
        }
    }

    private void bindUi() {
        initPreview();
        updateButton();
        initCheckBoxes();
        useButton.setOnClickListener(new RebootAnimButtonListener(this));
    }

    /**
     * Works like the app screen's button but also toggles the check boxes. State 6 keeps the
     * button usable while locking the boxes. State 3 always shows installing, and states not
     * listed leave the button unchanged.
     */
    final void updateButton() {
        if (downloadTask != null) {
            switch (downloadTask.getState()) {
            case 0:
                if (downloadTask.getErrorCode() == 1) {
                    useButton.setEnabled(false);
                    useButton.setText(R.string.btn_wait);
                    setCheckBoxesEnabled(false);
                } else {
                    useButton.setEnabled(true);
                    useButton.setText(R.string.btn_anim_onekey_install);
                    setCheckBoxesEnabled(true);
                }
                break;
            case 2:
                useButton.setEnabled(false);
                useButton.setText((int) downloadTask.getProgress() + "%");
                setCheckBoxesEnabled(false);
                break;
            case 3:
                useButton.setEnabled(false);
                useButton.setText(R.string.btn_installing);
                setCheckBoxesEnabled(false);
                break;
            case 5:
                useButton.setEnabled(true);
                useButton.setText(getString(R.string.btn_continue) + "(" + (int) downloadTask.getProgress() + "%)");
                setCheckBoxesEnabled(true);
                break;
            case 6:
                useButton.setEnabled(true);
                useButton.setText(getString(R.string.btn_pause) + "(" + (int) downloadTask.getProgress() + "%)");
                setCheckBoxesEnabled(false);
                break;
            case 10:
                useButton.setEnabled(false);
                useButton.setText(R.string.btn_wait);
                setCheckBoxesEnabled(false);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Defaults to the boot animation only. setChecked does not change whether updateButton left
     * the boxes enabled.
     */
    private void initCheckBoxes() {
        bootCheck.setChecked(true);
        shutdownCheck.setChecked(false);
    }

    private void initPreview() {
        RebootAnimBannerAdapter adapter = new RebootAnimBannerAdapter(this, this, animItem.banners);
        previewGallery.setAdapter(adapter);
    }

    /**
     * The path is built from the task's folder and file name. Stats type 3 is sent only when the
     * copy succeeded, but the downloaded file is deleted and the task reset in either case.
     */
    private void installAnimation() {
        if (downloadTask != null) {
            File file = new File(downloadTask.getFolder(), downloadTask.getFileName());
            animItem.filePath = file.getAbsolutePath();
            if (!TextUtils.isEmpty(animItem.filePath)) {
                boolean isSuccess = copyAnimations();
                if (isSuccess) {
                    StatsReporter.sendStatsItem(this, downloadTask.getAppName(),
                            downloadTask.getPackageName(),
                            downloadTask.getTitle(),
                            3);
                }
                deleteTempFile();
                finishInstall();
            }
        }
    }

    /**
     * Picks targets from the two boxes, removing any /data/local copy before writing the
     * /system/media one. With both boxes checked both copies must succeed, and && skips the
     * shutdown copy once the boot copy fails. With neither checked, the error toast is followed by
     * the failure toast, since copySuccess stays false.
     */
    private boolean copyAnimations() {
        boolean copySuccess = false;
        final String filePath = animItem.filePath;
        boolean boot = bootCheck.isChecked();
        boolean shutdown = shutdownCheck.isChecked();
        if (boot && !shutdown) {
            // just copy boot animation
            FileUtil.deleteFilePathAsRoot("/data/local/bootanimation.zip");
            if (FileUtil.copyFileAsRoot(filePath, "/system/media/bootanimation.zip")) {
                copySuccess = true;
            }
        } else if (!boot && shutdown) {
            FileUtil.deleteFilePathAsRoot("/data/local/shutdownanimation.zip");
            if (FileUtil.copyFileAsRoot(filePath, "/system/media/shutdownanimation.zip")) {
                copySuccess = true;
            }
        } else if (boot && shutdown) {
            FileUtil.deleteFilePathAsRoot("/data/local/bootanimation.zip");
            FileUtil.deleteFilePathAsRoot("/data/local/shutdownanimation.zip");
            if (FileUtil.copyFileAsRoot(filePath, "/system/media/bootanimation.zip")
                    && FileUtil.copyFileAsRoot(filePath, "/system/media/shutdownanimation.zip")) {
                copySuccess = true;
            }
        } else {
            Toast.makeText(this, R.string.flash_reboot_install_error, Toast.LENGTH_LONG).show();
        }
        if (copySuccess) {
            Toast.makeText(this, R.string.flash_reboot_install_ok, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.flash_reboot_install_failed, Toast.LENGTH_LONG).show();
        }
        return copySuccess;
    }

    /**
     * Uses the same folder and file name as installAnimation, deleted with root rights.
     */
    private void deleteTempFile() {
        FileUtil.deleteFileAsRoot(new File(downloadTask.getFolder(), downloadTask.getFileName()));
    }

    /**
     * State 0 with error 0 brings the button back to one-key install. Removing the task lets
     * onDestroy drop the listener. If the notification below reaches this onProgress, the state is
     * now 0, so the state-3 check blocks a second install.
     */
    private void finishInstall() {
        downloadTask.setErrorCode(0);
        downloadTask.setState(0);
        downloadManager.removeTask(downloadTask);
        downloadManager.notifyListeners(100);
    }

    /**
     * Both su availability and root are required; otherwise the no-root dialog is shown and false
     * is returned.
     */
    final boolean checkPermissions() {
        boolean hasPermission = false;
        if (RootUtils.isSuAvailable() && RootUtils.isRooted()) {
            hasPermission = true;
        } else {
            showNoRootDialog(this);
        }
        return hasPermission;
    }

    @Override
    public void onProgress(int progress) {
        handler.sendMessage(handler.obtainMessage(2));
        if (progress == 100 && downloadTask != null
                && downloadTask.getState() == 3) {
            installAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initState so the handler's later work finds them.
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().register(this);
        setupActionBar();
        bindViews();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download the manager still holds needs this listener to copy the animation when it
        // ends (onProgress); otherwise the closed screen stops listening.
        if (downloadManager.findTask(downloadTask) == null) {
            downloadManager.removeListener(this);
        }
        ApplicationManager.getInstance().unregister(this);
        RootDownloadHelper.releaseDialogs(this);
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
        updateButton();
    }

}
