/*
 * Runs app downloads on a pool of three threads and reports their progress in the status bar.
 * onCreate builds the pool, the shared AppDownloadManager, a receiver for connectivity changes and
 * dialog ok or cancel broadcasts, and a handler on a low-priority thread. onStartCommand forwards
 * the integer "msg" extra of the start-service action to that handler. Other classes reach the
 * service through its static fields: startDownloads hands the pool to the manager, and
 * updateNotification refreshes the stats through the manager and then reads the static counts to
 * post either a progress notification (id 1) or a summary (id 0).
 */
package com.baidu.rom.flash.appdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.main.ManageDownloadActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AppDownloadService extends Service {

    /**
     * Set to true by the first start-service command and back to false in onDestroy.
     */
    private static volatile boolean serviceStarted = false;
    private static volatile boolean dialogActive = false;
    public static String toastMessage = " ";
    public static volatile int totalDownloads = 0;
    public static volatile int readyDownloads = 0;
    public static volatile int failedDownloads = 0;
    public static volatile int waitingDownloads = 0;
    public static volatile int runningDownloads = 0;
    public static volatile int installedDownloads = 0;
    /**
     * The notification code reads only the *Count fields, and a totalCount of zero means nothing
     * is posted at all.
     */
    public static volatile int totalCount = 0;
    public static volatile int readyCount = 0;
    public static volatile int failedCount = 0;
    public static volatile int waitingCount = 0;
    public static volatile int runningCount = 0;
    public static volatile int completedCount = 0;
    private DownloadEventReceiver downloadReceiver = null;
    private HandlerThread handlerThread;
    /**
     * Static so that the static startDownloads can reach it. It exists only after onCreate has
     * run.
     */
    private static ExecutorService downloadExecutor;

    static AppDownloadManager downloadManager;
    public static Handler messageHandler;
    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadExecutor = Executors.newFixedThreadPool(3);
        downloadManager = AppDownloadManager.getInstance(this.getApplicationContext());

        // Registers the receiver only once for each service instance. onDestroy unregisters it.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadEventReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.baidu.easyroot.action.dialog.cancel");
            filter.addAction("com.baidu.easyroot.action.dialog.ok");
            this.registerReceiver(downloadReceiver, filter);
        }

        handlerThread = new HandlerThread("AppDownloadService", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        // Static and replaced on each onCreate, so senders always reach the current service's
        // thread.
        messageHandler = new ServiceHandler(this, handlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if ("com.baidu.easyroot.intent.action.startservice".equals(intent.getAction())) {
                // Defaults to -1 when the intent carries no msg extra.
                int msg = intent.getIntExtra("msg", -1);
                serviceStarted = true;

                // Dropping any queued message with the same code first means repeated start
                // commands leave at most one pending message of that code.
                messageHandler.removeMessages(msg);
                messageHandler.sendEmptyMessage(msg);

                intent.setAction(null);
            }
        }
        // START_STICKY lets the system recreate the service after it is killed and call this
        // method with a null intent, which the null check above skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        this.unregisterReceiver(downloadReceiver);

        // shutdown refuses new tasks, then the loop waits in 30-second slices until running
        // downloads finish. An interrupt switches to shutdownNow, which interrupts the workers,
        // and the loop keeps waiting.
        downloadExecutor.shutdown();
        while (!downloadExecutor.isTerminated()) {
            try {
                downloadExecutor.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                downloadExecutor.shutdownNow();
            }
        }
        // The handler thread is stopped only after the pool has drained, so no worker posts to a
        // dead looper while it ends.
        handlerThread.quit();
        cancelNotifications();
        serviceStarted = false;
        super.onDestroy();
    }

    /**
     * Static synchronized, so concurrent callers are serialised on the class.
     */
    public static synchronized void startDownloads() {
        downloadManager.startPendingTasks(downloadExecutor);
    }

    final void onQueueChanged() {
    }

    public static void setToastMessage(String message) {
        toastMessage = message;
    }

    public static void setDialogActive(boolean dialogActive) {
        AppDownloadService.dialogActive = dialogActive;
    }

    public static boolean isDialogActive() {
        return dialogActive;
    }

    /**
     * Shows whatever setToastMessage last stored, which is a single space by default.
     */
    final synchronized void showToast() {
        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
    }

    final void updateNotification() {
        // Counts are refreshed first, so the choice below uses current numbers.
        downloadManager.updateInstallStats();
        // With totalCount 0, nothing is posted or cancelled.
        if (totalCount > 0) {
            // Done means nothing is running, waiting or ready. Completed and failed tasks do not
            // block this. The summary is posted, then the progress id is cancelled.
            if (runningCount + waitingCount + readyCount == 0) {
                showCompletedNotification();
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            } else {
                showProgressNotification();
            }
        }
    }

    private void showCompletedNotification() {
        if (totalCount > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification == null) {
                notification = new Notification();
            }
            notification.icon = R.drawable.notification_icon;
            String msgTitle = getString(R.string.end_install);
            notification.tickerText = msgTitle;
            String message = msgTitle;
            // Each nonzero count appends its own text. For example, completed 3 and failed 1 give
            // the title, then the completed text with 3, then the failed text with 1.
            if (completedCount > 0) {
                message += String.format(getResources().getString(R.string.completed_notification_completed), completedCount);
            }
            if (failedCount > 0) {
                message += String.format(getResources().getString(R.string.completed_notification_failed), failedCount);
            }

            if (waitingCount > 0) {
                message += String.format(getResources().getString(R.string.completed_notification_waiting), waitingCount);
            }
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
            contentView.setTextViewText(R.id.title, message);
            contentView.setImageViewResource(R.id.app_icon, R.drawable.notification_icon);
            notification.contentView = contentView;
            // The Notification object is shared with the progress path, which sets
            // FLAG_ONGOING_EVENT, so the flags are cleared before auto-cancel is set and the
            // summary can then be dismissed.
            notification.flags = 0;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(0, notification);
        }
    }

    private void showProgressNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification == null) {
            notification = new Notification();
        }
        // The flag is ORed into the reused object, so the progress notification stays pinned until
        // the summary path clears the flags.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.notification_icon;
        notification.tickerText = getString(R.string.start_download);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        // The bar's maximum is totalCount and its position is completedCount; for example, 2 of 5
        // fills 40%.
        contentView.setProgressBar(R.id.progress_bar, totalCount, completedCount, false);
        contentView.setTextViewText(R.id.title, String.format(getString(R.string.downloading_notification), completedCount, totalCount));
        contentView.setImageViewResource(R.id.app_icon, R.drawable.notification_icon);
        notification.contentView = contentView;
        Intent intent = new Intent(this, ManageDownloadActivity.class);
        // Tapping the notification opens the download manager screen in a fresh task, clearing any
        // existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        // Id 1 is the one updateNotification cancels once nothing is running, waiting or ready.
        notificationManager.notify(1, notification);
    }

    /**
     * Removes both the summary (id 0) and the progress (id 1) notifications when the service is
     * destroyed.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }

}
