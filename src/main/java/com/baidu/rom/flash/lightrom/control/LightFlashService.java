package com.baidu.rom.flash.lightrom.control;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.appdownload.DownloadItem;
import com.baidu.rom.flash.appdownload.HttpUtil;
import com.baidu.rom.flash.appdownload.ProgressListener;
import com.baidu.rom.flash.lightrom.AppDatabase;
import com.baidu.rom.flash.lightrom.b.EventLogger;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.utils.FileUtil;
import com.baidu.rom.flash.utils.RootUtils;
import com.baidu.rom.flash.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Light-ROM service: downloads the light-ROM config and the APKs it lists through
 * AppDownloadManager, then flashes: removes the apps picked on the two tabs as root, pushes the
 * forced APKs into /system, installs the others and reboots. ServiceMessageHandler runs the steps
 * on the service's own thread, MainMessageHandler the results on the main thread; the activity
 * learns of them through action_update_ui, action_download_update and action_error.
 */
public class LightFlashService extends Service implements ProgressListener {
    static final String CONFIG_URL = "http://flash-config.example/appflash%2Flightrom_def";
    private static final String PREFIX = "com.baidu.rom.flash.lightrom.";

    Context appContext;
    ServiceMessageHandler serviceHandler;
    MainMessageHandler uiHandler;
    List<DownloadItem> downloadTasks = new ArrayList<DownloadItem>();
    List<DownloadTask> downloadConfigs = new ArrayList<DownloadTask>();
    long totalDownloadSize;
    long downloadedBytes;
    AppDownloadManager downloadManager;
    private HandlerThread workerThread;
    private final ArrayList<ApplicationInfo> selectedApps = new ArrayList<ApplicationInfo>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        workerThread = new HandlerThread("LightFlashService");
        workerThread.start();
        serviceHandler = new ServiceMessageHandler(this, workerThread.getLooper());
        uiHandler = new MainMessageHandler(this, getMainLooper());
        downloadManager = AppDownloadManager.getInstance(appContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ((PREFIX + "downloadFlashFiles").equals(action)) {
            serviceHandler.sendEmptyMessage(2);
        } else if ((PREFIX + "downloadFlashFilesRestart").equals(action)) {
            serviceHandler.sendEmptyMessage(5);
        } else if ((PREFIX + "downloadFlashFilesPause").equals(action)) {
            boolean clear = intent.getBooleanExtra(PREFIX + "clearNotification", false);
            serviceHandler.sendMessage(serviceHandler.obtainMessage(4, clear ? 1 : 0, 0));
        } else if ((PREFIX + "downloadFlashFilesCancle").equals(action)) {
            serviceHandler.sendEmptyMessage(6);
        } else if ((PREFIX + "delSysApp").equals(action)) {
            ArrayList<ApplicationInfo> sys = intent.getParcelableArrayListExtra(PREFIX + "selected_sys_apps");
            ArrayList<ApplicationInfo> usr = intent.getParcelableArrayListExtra(PREFIX + "selected_usr_apps");
            synchronized (selectedApps) {
                selectedApps.clear();
                if (sys != null) selectedApps.addAll(sys);
                if (usr != null) selectedApps.addAll(usr);
            }
            serviceHandler.sendEmptyMessage(11);
        } else if ((PREFIX + "phoneReboot").equals(action)) {
            serviceHandler.sendEmptyMessage(12);
        } else if ((PREFIX + "clearNotification").equals(action)) {
            cancelNotification(0);
            cancelNotification(1);
            cancelNotification(2);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        downloadManager.removeListener(this);
        workerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** AppDownloadManager's listener: 100 is a state change, 101 progress. */
    @Override
    public void onProgress(int progress) {
        if (progress == 100) {
            serviceHandler.sendEmptyMessage(100);
        } else if (progress == 101) {
            serviceHandler.sendEmptyMessage(99);
        }
    }

    /**
     * Fetches the config ({"lightrom_configs":[{"lightrom_packagename", "lightrom_version",
     * "lightrom_url", "lightrom_name", "lightrom_size", "lightrom_summary", "lightrom_forced",
     * "lightrom_silent"}]}), stores it and starts the downloads.
     */
    void downloadBdConfig() {
        uiHandler.sendEmptyMessage(10);
        ArrayList<DownloadTask> configs = parseConfig(HttpUtil.fetchString(CONFIG_URL));
        uiHandler.sendMessage(uiHandler.obtainMessage(11, configs == null ? 0 : 1, 0));
        if (configs == null) {
            Intent error = new Intent("action_error");
            error.putExtra("action_error", 3);
            sendBroadcast(error);
            return;
        }
        Collections.sort(configs, new PackageOrderComparator());
        AppDatabase database = AppDatabase.getInstance(appContext);
        database.clearDownloadConfigs();
        totalDownloadSize = 0;
        for (DownloadTask config : configs) {
            config.localPath = new File(AppDownloadManager.getFlashDir(),
                    config.packageName + ".apk").getAbsolutePath();
            database.saveConfig(config);
            totalDownloadSize += config.size;
        }
        downloadConfigs = configs;
        LightRomPrefs.setDownloadTotal(appContext, totalDownloadSize);
        uiHandler.sendEmptyMessage(12);
        serviceHandler.sendMessage(serviceHandler.obtainMessage(3));
    }

    private static ArrayList<DownloadTask> parseConfig(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(content).getJSONArray("lightrom_configs");
            ArrayList<DownloadTask> configs = new ArrayList<DownloadTask>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                DownloadTask config = new DownloadTask(entry.getString("lightrom_packagename"),
                        entry.optString("lightrom_version"), entry.getString("lightrom_url"),
                        entry.optString("lightrom_name"), entry.optLong("lightrom_size"));
                config.summary = entry.optString("lightrom_summary");
                config.forced = entry.optInt("lightrom_forced") == 1;
                config.silent = entry.optInt("lightrom_silent") == 1;
                configs.add(config);
            }
            return configs.isEmpty() ? null : configs;
        } catch (JSONException e) {
            EventLogger.log("LightFlashService,parseConfig:", "invalid config, " + e);
            return null;
        }
    }

    /** Hands each config entry to AppDownloadManager as a download of its own. */
    void register(Message msg) {
        downloadManager.addListener(this);
        downloadTasks = new ArrayList<DownloadItem>();
        for (DownloadTask config : downloadConfigs) {
            DownloadItem item = new DownloadItem(config.name, config.name, config.packageName,
                    null, null);
            item.setUrl(config.url);
            item.setFolder(AppDownloadManager.getFlashDir());
            item.setFileName(config.packageName + ".apk");
            item.setTotalSize(config.size);
            item.setPriority(3);
            downloadTasks.add(item);
            // an earlier download of the same file keeps its worker: drop it, so this one runs
            downloadManager.removeTask(item);
            downloadManager.updateTask(item, true, false);
        }
        reportProgress(0, totalDownloadSize, 1);
    }

    void reportProgress(long completed, long total, int mode) {
        Intent intent = new Intent("action_download_update");
        intent.putExtra("extra_completed", completed);
        intent.putExtra("extra_total", total);
        sendBroadcast(intent);
        int percent = total > 0 ? (int) (100 * completed / total) : 0;
        notify(mode == 1 ? 1 : 0, Util.buildNotification(appContext,
                getString(R.string.flash_lightrom), percent + getString(R.string.percent_unit)));
    }

    /** The user paused: the notification says so, and the screen shows it (restart enabled). */
    void showPausedNotification() {
        notify(2, Util.buildNotification(appContext, getString(R.string.flash_lightrom),
                getString(R.string.paused)));
        sendUiUpdateBroadcast();
    }

    private void notify(int id, android.app.Notification notification) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
    }

    void cancelNotification(int id) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
    }

    void stopDownloads() {
        for (DownloadItem item : downloadTasks) {
            downloadManager.stopTask(item);
        }
    }

    void restartDownloads() {
        sendUiUpdateBroadcast();
        if (downloadTasks.isEmpty()) {
            downloadBdConfig();
            return;
        }
        downloadManager.addListener(this);
        for (DownloadItem item : downloadTasks) {
            downloadManager.updateTask(item, true, true);
        }
    }

    void resetState() {
        downloadManager.removeListener(this);
        for (DownloadItem item : downloadTasks) {
            downloadManager.removeTask(item);
        }
        downloadTasks = new ArrayList<DownloadItem>();
        downloadConfigs = new ArrayList<DownloadTask>();
        totalDownloadSize = 0;
        downloadedBytes = 0;
        LightRomPrefs.setDownloadCompleted(appContext, 0L);
        LightRomPrefs.setDownloadTotal(appContext, 0L);
    }

    void sendUiUpdateBroadcast() {
        sendBroadcast(new Intent("action_update_ui"));
    }

    void storeDownLoadApp(DownloadTask config) {
        AppDatabase.getInstance(appContext).saveConfig(config);
    }

    /** The downloads are stored, so a flash after a restart of the service still finds them. */
    void prepareFlash() {
        if (downloadConfigs.isEmpty()) {
            ArrayList<DownloadTask> stored = AppDatabase.getInstance(appContext).getDownloadConfigs();
            if (stored != null) {
                downloadConfigs = stored;
            }
        }
        reportProgress(0L, 100L, 0);
    }

    /** Phase 0 opens /system for writing before the changes, phase 1 closes it again. */
    void applyFlashPhase(int phase) {
        RootUtils.runCommands("su", new String[] {
                phase == 0 ? "mount -o remount,rw /system /system"
                        : "mount -o remount,ro /system /system"});
    }

    void processUninstalls() {
        boolean all = true;
        ArrayList<ApplicationInfo> apps;
        synchronized (selectedApps) {
            apps = new ArrayList<ApplicationInfo>(selectedApps);
        }
        for (ApplicationInfo info : apps) {
            boolean done = FileUtil.uninstallAppAsRoot(info.packageName);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                done = FileUtil.deleteOdexIfNeeded(info) || done;
            }
            all &= done;
            uiHandler.sendMessage(uiHandler.obtainMessage(41, done ? 1 : 0, 0, info));
        }
        if (all) {
            uiHandler.sendEmptyMessage(42);
        }
    }

    /** Forced entries go into /system/app, so they stay after a factory reset. */
    void processPushes() {
        boolean all = true;
        for (DownloadTask config : downloadConfigs) {
            if (config.status == 1 && config.forced) {
                boolean done = FileUtil.copyFileAsRoot(config.localPath,
                        "/system/app/" + config.packageName + ".apk");
                if (done) {
                    AppDatabase.getInstance(appContext).insertServerPushApp(config.packageName);
                }
                all &= done;
                uiHandler.sendMessage(uiHandler.obtainMessage(51, done ? 1 : 0, 0, config.packageName));
            }
        }
        if (all) {
            uiHandler.sendEmptyMessage(52);
        }
    }

    void processInstalls() {
        for (DownloadTask config : downloadConfigs) {
            if (config.status == 1 && !config.forced) {
                if (FileUtil.installApkAsRoot(config.localPath)) {
                    AppDatabase.getInstance(appContext).insertServerPushApp(config.packageName);
                }
            }
        }
    }

    void finishFlash() {
        synchronized (selectedApps) {
            selectedApps.clear();
        }
        if (!RootUtils.runCommands("su", new String[] {"reboot"})) {
            Intent error = new Intent("action_error");
            error.putExtra("action_error", 7);
            sendBroadcast(error);
        }
    }
}
