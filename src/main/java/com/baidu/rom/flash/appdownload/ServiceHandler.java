/*
 * Dispatches message codes on the looper it is given, acting on the AppDownloadService and its
 * static download manager. 1101 starts downloads; 1102 notifies listeners with 100, queues a
 * notification refresh and reports a queue change. 1103 notifies with 101, 1104 shows a toast,
 * 1105 updates the notification, and any other code is ignored.
 */
package com.baidu.rom.flash.appdownload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServiceHandler extends Handler {
    final AppDownloadService service;

    ServiceHandler(AppDownloadService appDownloadService, Looper looper) {
        super(looper);
        this.service = appDownloadService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1101:
                AppDownloadService.startDownloads();
                break;
            case 1102:
                AppDownloadService.downloadManager.notifyListeners(100);
                // The refresh is queued as a 1105 message on messageHandler rather than called
                // directly, so it runs as its own message on that handler's looper.
                AppDownloadService.messageHandler.sendMessage(AppDownloadService.messageHandler
                        .obtainMessage(1105));
                this.service.onQueueChanged();
                break;
            case 1103:
                AppDownloadService.downloadManager.notifyListeners(101);
                break;
            case 1104:
                this.service.showToast();
                break;
            case 1105:
                this.service.updateNotification();
                break;
            default:
                break;
        }
    }
}
