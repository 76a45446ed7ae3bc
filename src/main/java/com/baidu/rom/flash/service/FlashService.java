/*
 * A started service, never bound, that runs at most one download, one signature check and one
 * digest check at a time, and triggers the install. onCreate starts a HandlerThread and attaches a
 * FlashHandler to its looper. onStartCommand dispatches on the intent action. Start actions
 * broadcast a start intent and launch a worker given the handler and a message code. Cancel
 * actions stop the worker, clear its field and broadcast a cancel. The install action posts
 * message 5. FlashHandler broadcasts each result and nulls the matching field, so that field
 * doubles as the busy flag.
 */
package com.baidu.rom.flash.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.rom.flash.download.DigestVerifyThread;
import com.baidu.rom.flash.download.DownloadThread;
import com.baidu.rom.flash.download.VerifyTask;
import com.baidu.rom.flash.utils.LogUtil;

public class FlashService extends Service {
    /**
     * Kept so onDestroy can stop the background thread's message loop.
     */
    private Looper looper = null;
    private FlashHandler handler = null;

    /**
     * A null field means idle. While a field is set, a new start request of the same kind is only
     * logged.
     */
    DownloadThread downloadThread = null;
    VerifyTask verifyTask = null;
    DigestVerifyThread digestTask = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The background thread keeps the blocking su call of the install step off the main
        // thread.
        HandlerThread thread = new HandlerThread("FlashServiceflash");
        thread.start();
        looper = thread.getLooper();
        // The service is passed twice, once as the owner whose fields get reset and once as the
        // Context for broadcasts.
        handler = new FlashHandler(this, this, looper);
    }

    @Override
    public void onDestroy() {
        if (null != looper) {
            // Quitting the looper drops any messages still queued.
            looper.quit();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logVerbose("FlashService", "Enter onStartCommand");

        // A sticky service restarted by the system receives a null intent, which is ignored here.
        if (intent == null || null == intent.getAction()) {
            return START_STICKY;
        }
        String action = intent.getAction();
        boolean isPause = false;

        LogUtil.logVerbose("FlashService", "Action " + action);

        if ("com.baidu.rom.flash.download".equals(action)) {
            if (null == downloadThread) {
                sendBroadcast(new Intent("com.baidu.rom.flash.download.start"));
                LogUtil.logVerbose("FlashService",
                        "send INTENT_DOWNLOAD_START");
                String uri = intent
                        .getStringExtra("com.baidu.rom.flash.request.uri");
                String localFileName = intent
                        .getStringExtra("com.baidu.rom.flash.local.file.name");
                boolean showProgress = intent.getBooleanExtra(
                        "com.baidu.rom.flash.show.progress", false);
                boolean continueDownload = intent.getBooleanExtra(
                        "com.baidu.rom.flash.resume.download", false);
                boolean showNotification = intent.getBooleanExtra(
                        "com.baidu.rom.flash.show.notification", false);

                LogUtil.logVerbose("FlashService", "uri: " + uri);
                LogUtil.logVerbose("FlashService", "localFileName: "
                        + localFileName);
                LogUtil.logVerbose("FlashService", "showProgress: "
                        + showProgress);
                // The codes 2, 3 and 4 passed to the workers match the cases FlashHandler turns
                // into completion broadcasts.
                downloadThread = new DownloadThread(this, handler, uri,
                        localFileName, 2,
                        showProgress, continueDownload, showNotification);
                downloadThread.start();
            } else {
                LogUtil.logVerbose("FlashService",
                        "current only support one download");
            }
        } else if ("com.baidu.rom.flash.cancel.download".equals(action)) {
            if (null != downloadThread) {
                boolean deleteFile = intent.getBooleanExtra(
                        "com.baidu.rom.flash.cancel.and.delete.file", false);
                isPause = intent.getBooleanExtra(
                        "com.baidu.rom.flash.cancel.by.paused", false);
                // Stop is only requested, and the field is cleared right away, so a new download
                // can start without waiting for the old thread to end.
                downloadThread.requestStop(deleteFile, isPause);
                LogUtil.logVerbose("FlashService", "isPaused: " + isPause);
                downloadThread = null;
                sendBroadcast(new Intent("com.baidu.rom.flash.download.user.cancel"));
                LogUtil.logVerbose("FlashService",
                        "send INTENT_DOWNLOAD_USER_CANCEL");
            }

            // isPause stays false when no download is running, so this cancel request still
            // removes the notification. A paused download keeps it.
            if (!isPause) {
                NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                manager.cancel("com.baidu.rom.flash", 1);
            }
        } else if ("com.baidu.rom.flash.signature.verify".equals(action)) {
            if (null == verifyTask) {
                sendBroadcast(new Intent(
                        "com.baidu.rom.flash.signature.verify.start"));
                LogUtil.logVerbose("FlashService",
                        "send INTENT_SIGNATURE_VERIFY_START");
                String filePath = intent
                        .getStringExtra("com.baidu.rom.flash.file.path");
                boolean showProgress = intent.getBooleanExtra(
                        "com.baidu.rom.flash.show.progress", false);
                LogUtil.logVerbose("FlashService", "filePath: " + filePath);
                LogUtil.logVerbose("FlashService", "showProgress: "
                        + showProgress);
                verifyTask = new VerifyTask(this, handler, filePath,
                        3, showProgress);
                verifyTask.start();
            } else {
                LogUtil.logVerbose("FlashService",
                        "current only support one signature verify");
            }
        } else if ("com.baidu.rom.flash.cancel.signature.verify".equals(action)) {
            if (null != verifyTask) {
                verifyTask.requestStop();
                verifyTask = null;
                sendBroadcast(new Intent(
                        "com.baidu.rom.flash.signature.verify.user.cancel"));
                LogUtil.logVerbose("FlashService",
                        "send INTENT_SIGNATURE_VERIFY_USER_CANCEL");
            }
        } else if ("com.baidu.rom.flash.digest.verify".equals(action)) {
            if (null == digestTask) {
                sendBroadcast(new Intent("com.baidu.rom.flash.digest.verify.start"));
                LogUtil.logVerbose("FlashService",
                        "send INTENT_DIGEST_VERIFY_START");
                String filePath = intent
                        .getStringExtra("com.baidu.rom.flash.file.path");
                String digest = intent
                        .getStringExtra("com.baidu.rom.flash.expected.digest");
                boolean showProgress = intent.getBooleanExtra(
                        "com.baidu.rom.flash.show.progress", false);
                // The digest is checked with MD5 against the expected value taken from the intent.
                digestTask = new DigestVerifyThread(this, handler, filePath,
                        "MD5", digest,
                        4, showProgress);
                digestTask.start();
            } else {
                LogUtil.logVerbose("FlashService",
                        "current only support one digest verify");
            }
        } else if ("com.baidu.rom.flash.cancel.digest.verify".equals(action)) {
            if (null != digestTask) {
                digestTask.cancel();
                digestTask = null;
                sendBroadcast(new Intent(
                        "com.baidu.rom.flash.digest.verify.user.cancel"));
                LogUtil.logVerbose("FlashService",
                        "send INTENT_DIGEST_VERIFY_USER_CANCEL");
            }
        } else if ("com.baidu.rom.flash.install".equals(action)) {
            // Only posts message 5, so the root script runs on the handler thread and this method
            // returns at once.
            handler.sendEmptyMessage(5);
        }

        LogUtil.logVerbose("FlashService", "Exit onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // null intents are handled above.
        return START_STICKY;
    }

}
