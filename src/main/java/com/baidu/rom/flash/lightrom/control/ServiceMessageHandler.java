/*
 * Runs the service's work on a looper, switching on msg.what: config download, registration,
 * pausing, resuming and resetting downloads, a flash sequence, and updates for download progress
 * and completion. The flash sequence is chained: code 11 prepares and posts 7, 7 posts 10, and 10
 * posts 12, each through service.serviceHandler, with progress reported at 20, 40, 80 and 100 out
 * of 100. Codes 99 and 100 read service.downloadTasks and the auto status in LightRomPrefs, and
 * 100 also matches finished items to service.downloadConfigs by URL.
 */
package com.baidu.rom.flash.lightrom.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.appdownload.AppDownloadManager;
import com.baidu.rom.flash.appdownload.DownloadItem;
import com.baidu.rom.flash.appdownload.StatsReporter;
import com.baidu.rom.flash.lightrom.a.UsageReporter;
import com.baidu.rom.flash.lightrom.b.EventLogger;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;

import java.io.File;

/**
 * Service消息处理
 *
 */
class ServiceMessageHandler extends Handler {
    final LightFlashService service;

    public ServiceMessageHandler(LightFlashService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2:
                service.downloadBdConfig();
                break;

            case 3:
                service.register(msg);
                break;

            case 4:
                // An arg1 of 0 replaces notification 1 with a paused notification, and any other
                // value clears notifications 1 and 2. Downloads are stopped in both cases.
                if (msg.arg1 == 0) {
                    service.cancelNotification(1);
                    service.showPausedNotification();
                } else {
                    service.cancelNotification(1);
                    service.cancelNotification(2);
                }
                service.stopDownloads();
                break;

            case 5:
                service.cancelNotification(2);
                service.restartDownloads();
                break;
            case 6:
                service.cancelNotification(1);
                service.cancelNotification(2);
                service.resetState();
                break;
            case 7: {
                // This is the first half of the flash: phase 0, then uninstalls before pushes.
                // Installs and phase 1 follow in the step for code 10.
                service.reportProgress(20L, 100L, 0);
                service.applyFlashPhase(0);
                service.reportProgress(40L, 100L, 0);
                service.processUninstalls();
                service.processPushes();
                service.reportProgress(80L, 100L, 0);
                // Because the next stage is posted rather than called, each stage is a separate
                // message, and other messages already queued on that handler can run between
                // stages.
                Message next = service.serviceHandler.obtainMessage(10);
                service.serviceHandler.sendMessage(next);
                break;
            }
            case 10: {
                service.processInstalls();
                // Progress is reported at 80 again after the installs and reaches 100 only after
                // phase 1.
                service.reportProgress(80L, 100L, 0);
                service.applyFlashPhase(1);
                service.reportProgress(100L, 100L, 0);
                service.cancelNotification(0);
                Message next = service.serviceHandler.obtainMessage(12);
                service.serviceHandler.sendMessage(next);
                break;
            }
            case 11: {
                service.prepareFlash();
                Message next = service.serviceHandler.obtainMessage(7);
                service.serviceHandler.sendMessage(next);
                break;
            }
            case 12: {
                StatService.onEvent(service.appContext, "end_flash_lightrom", "");
                // Auto status 50 is one of the values that make code 100 ignore further download
                // changes.
                LightRomPrefs.setAutoStatus(service.appContext, 50);
                service.sendUiUpdateBroadcast();
                // This sleeps for one second on this handler's looper before finishFlash and holds
                // back every other message queued here. An interrupt just ends the wait early.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                service.finishFlash();
                break;
            }
            case 99:
                int autoStatus99 = LightRomPrefs.getAutoStatus(service.appContext);
                // Progress is recomputed only while the auto status is 20 or 22 and there is at
                // least one task.
                if ((autoStatus99 == 20 || autoStatus99 == 22) &&
                        service.downloadTasks != null
                        && service.downloadTasks.size() > 0
                        ) {
                    // Example: progresses of 50 and 75 sum to 125, divided by 2 tasks gives 62.5,
                    // which the /100 scaling below treats as a percentage.
                    double downloadSize = 0;
                    for (int i = 0; i < service.downloadTasks.size(); i++) {
                        DownloadItem task = service.downloadTasks.get(i);
                        // Tasks after the first null are left out of the sum but are still counted
                        // in the divisor, because the full size() is used below.
                        if (task == null) {
                            // 遇到空项时停止累计
                            break;
                        }
                        downloadSize += task.getProgress();
                    }
                    double percent = downloadSize / service.downloadTasks.size();

                    // The cast applies to percent alone, so the fraction is dropped before
                    // scaling: 62.5 becomes 62, and with a totalDownloadSize of 1000 this reports
                    // 620. The same value goes into downloadedBytes and is saved.
                    service.reportProgress((long) percent * service.totalDownloadSize / 100,
                            service.totalDownloadSize, 1);
                    service.downloadedBytes = (long)percent * service.totalDownloadSize / 100;
                    // 保存已下载的字节数
                    LightRomPrefs.setDownloadCompleted(service.appContext, service.downloadedBytes);
                }

                break;
            case 100:
                if (service.downloadTasks == null || service.downloadTasks.size() <= 0) {
                    break;
                }
                // 状态为30、40、50时不再处理下载状态变化
                int autoStatus100 = LightRomPrefs.getAutoStatus(service.appContext);
                if (autoStatus100 == 30
                        || autoStatus100 == 40
                        || autoStatus100 == 50) {
                    break;
                }

                // allDone needs every task in state 3. A single unfinished task skips the
                // completion block but not the per-item loop below.
                boolean allDone = true;
                for (int i = 0; i < service.downloadTasks.size(); i++) {
                    if (service.downloadTasks.get(i).getState() != 3) {
                        allDone = false;
                        break;
                    }
                }
                if (allDone) {
                    EventLogger.log("LightFlashService,DOWNLOAD_STATUS_CHANGED:", "all download done!");
                    service.downloadManager.removeListener(service);

                    // Force progress 100%
                    service.reportProgress(service.totalDownloadSize, service.totalDownloadSize, 1);

                    // 通知界面更新数据
                    service.uiHandler.sendEmptyMessage(14);

                    // 取消下载相关通知
                    service.cancelNotification(1);
                    service.cancelNotification(2);

                    // 下载全部完成后上报状态2
                    UsageReporter.reportWithStatus(service.appContext, 2);
                }

                // This runs on every status change, not only when all downloads are done. Each
                // item in state 3 is matched to the first config with the same URL, and the search
                // stops at that match whatever the config's status.
                for (int i = 0; i < service.downloadTasks.size(); i++) {
                    DownloadItem item = service.downloadTasks.get(i);
                    if (item.getState() == 3) {
                        String filePath = new File(item.getFolder(), item.getFileName()).getAbsolutePath();
                        for (int j = 0; j < service.downloadConfigs.size(); j++) {
                            DownloadTask config = service.downloadConfigs.get(j);
                            if (item.getUrl() != null && item.getUrl().equals(config.url)) {
                                // Only configs with status 0 are handled, and both outcomes move
                                // the status off 0. Each config is therefore reported, validated
                                // and stored once, although this loop runs again on every message.
                                if (config.status == 0) {
                                    EventLogger.log("LightFlashService,DOWNLOAD_STATUS_CHANGED:", "dl completed, " + config.name);

                                    // 下载完成，上报统计
                                    StatsReporter.sendStatsItem(service.appContext, config.name,
                                            item.getPackageName(), config.localPath, 2);

                                    // A file that fails APK validation is still stored, with
                                    // status -1 instead of 1.
                                    if (!AppDownloadManager.isApkValid(filePath, service.appContext)) {
                                        EventLogger.log("LightFlashService,DOWNLOAD_STATUS_CHANGED:", "invalid apk, " + config.name);
                                        config.status = -1;
                                    } else {
                                        config.status = 1;
                                    }

                                    service.storeDownLoadApp(config);
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
