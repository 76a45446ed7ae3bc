/*
 * Downloads a URL to a file on a worker thread with Apache HttpClient and reports the outcome to a
 * Handler. arg1 is 0 on completion, or 1 with an error code in arg2. If a partial file already
 * exists, it resumes from its end with a Range header. run() holds a partial wake lock and checks
 * free space, then copies the body in 4 KiB chunks. When showProgress and notificationEnabled
 * allow, it broadcasts speed and percent intents and updates one status-bar notification.
 * requestStop() sets flags under this object's lock, and the copy loop reads them before each
 * chunk to pause or cancel the notification and maybe delete the file.
 */
package com.baidu.rom.flash.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.RemoteViews;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.receiver.ExternalReceiver;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.FileUtil;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";
    private Context context;
    /**
     * Opened lazily on the first received chunk and closed in run()'s finally block.
     */
    private FileOutputStream output;
    private int messageWhat;
    /**
     * Last percent broadcast; the copy loop only broadcasts when this changes.
     */
    private int progress = 0;
    private Handler handler;
    private String url;
    private String filePath;
    /**
     * stopRequested, deleteOnStop and paused are written by requestStop and read by the copy loop,
     * both while holding this object's lock.
     */
    private boolean stopRequested = false;
    private boolean showProgress = false;
    private boolean deleteOnStop = false;
    /**
     * When true and the size is known, no starting progress notification is built.
     */
    private boolean resuming = false;
    private boolean paused = false;
    private boolean notificationEnabled = false;
    private Notification notification = null;

    public DownloadThread(Context context, Handler handler, String url, String filePath,
            int messageWhat, boolean showProgress, boolean resuming, boolean notificationEnabled) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.showProgress = showProgress;
        this.resuming = resuming;
        this.notificationEnabled = notificationEnabled;
    }

    /**
     * Reuses the RemoteViews of the notification built by addNotification, and does nothing until
     * one exists. It posts under the same tag and id 1, so it replaces the shown notification. It
     * also stores the percent and status 1000 in AppPreferences.
     */
    private void updateNotificationProgress() {
        if (notification != null && notificationEnabled) {
            RemoteViews contentView = notification.contentView;

            contentView.setTextViewText(R.id.time, "");
            contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
            contentView.setTextViewText(R.id.progress, progress + "%");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify("com.baidu.rom.flash", 1, notification);
            AppPreferences.setNotificationProgress(context, progress);
            AppPreferences.setNotificationStatus(context, 1000);

        }
    }

    /**
     * Accepts 200 through 206 inclusive, so 206 Partial Content for a range request counts as
     * success. Any 3xx or error code goes to the failure branch.
     */
    private boolean isSuccessStatus(int statusCode) {
        return statusCode >= HttpStatus.SC_OK && statusCode <= HttpStatus.SC_PARTIAL_CONTENT;
    }

    /**
     * Called from the copy loop once a stop is seen. paused decides between posting a paused
     * notification with its time and status 1001, or removing the notification with status 999.
     */
    private void notifyCancelled() {
        if (!notificationEnabled) {
            return;
        }

        LogUtil.logVerbose(TAG, "updateDownloadCancelled:mIsPaused :" + paused);
        // A resumed download has built no progress notification.
        if (notification != null) notification.tickerText = "";
        if (paused) {
            Notification pausedNotification = Util.buildNotification(context, null,
                    context.getString(R.string.paused));
            pausedNotification.tickerText = context.getString(R.string.paused);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify("com.baidu.rom.flash", 1, pausedNotification);
            AppPreferences.setNotificationTime(context, System.currentTimeMillis());
            AppPreferences.setNotificationStatus(context, 1001);
        } else {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("com.baidu.rom.flash", 1);
            AppPreferences.setNotificationStatus(context, 999);
        }
    }

    /**
     * Failure path. It first replaces the progress notification with a failed one, then sends arg1
     * 1 with a code in arg2. An IOException code 3 while the network is down and a timeout code 8
     * are both sent as 7; e.g. a read that times out sends arg2 7, not 8.
     */
    private void sendResult(int result) {
        notifyCompleted(false);

        Message message = handler.obtainMessage(messageWhat);
        message.arg1 = 1;
        if ((result == 3 && !Util.isNetworkConnected(context)) || (result == 8)) {
            message.arg2 = 7;
        } else {
            message.arg2 = result;
        }
        LogUtil.logVerbose(TAG, "msg.arg2: " + message.arg2);
        handler.sendMessage(message);
    }

    /**
     * Builds or refreshes the progress notification through Util.buildProgressNotification. It
     * passes the current notification to that call and keeps the result so
     * updateNotificationProgress can change it later.
     */
    private void addNotification(int progress) {
        if (!showProgress || !notificationEnabled) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        LogUtil.logVerbose(TAG, "addNotification by default progress: " + progress);
        notification = Util.buildProgressNotification(context, this.notification, progress);
        if (notification == null) {
            LogUtil.logVerbose(TAG,
                    "after Util.getDownloadingNotification(). mNotification is null.");
        } else {
            notificationManager.notify("com.baidu.rom.flash", 1, notification);
        }
        notificationManager.notify("com.baidu.rom.flash", 1, notification);
    }

    /**
     * Posts a final notification and stores result 0 or 1, the time and status 1002. Its click
     * broadcasts to ExternalReceiver with a clean-notification extra. Request code 0 with
     * FLAG_UPDATE_CURRENT makes repeated calls update one PendingIntent.
     */
    public void notifyCompleted(boolean succeeded) {
        if (!showProgress || !notificationEnabled) {
            return;
        }

        LogUtil.logVerbose(TAG, "updateDownloadCompleted result: " + succeeded);
        AppPreferences.setNotificationTime(context, System.currentTimeMillis());
        String text = "";
        if (succeeded) {
            AppPreferences.setNotificationResult(context, 0);
            text = context.getString(R.string.download_successed);
        } else {
            AppPreferences.setNotificationResult(context, 1);
            text = context.getString(R.string.download_failed);
        }
        Notification resultNotification = Util.buildNotification(context, null, text);

        Intent clickIntent = new Intent("com.baidu.rom.flash.notification.clicked");
        clickIntent.setClassName(context.getPackageName(),
                ExternalReceiver.class.getName());
        clickIntent.putExtra("com.baidu.rom.flash.clean.notification", true);

        resultNotification.contentIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify("com.baidu.rom.flash", 1, resultNotification);
        AppPreferences.setNotificationStatus(context, 1002);
    }

    /**
     * Only sets the flags. The download thread acts on them before its next chunk, so this returns
     * before any file is deleted or notification changed.
     */
    public synchronized void requestStop(boolean deleteOnStop, boolean isPause) {
        this.stopRequested = true;
        this.deleteOnStop = deleteOnStop;
        this.paused = isPause;
    }

    @Override
    public void run() {
        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        WakeLock wakeLock = null;
        try {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "DownloadThread");
            // Keeps the CPU running during the transfer; finally releases the lock on every exit
            // path.
            wakeLock.acquire();

            // Without progress display, any earlier notification with this tag and id is removed.
            if (!showProgress) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel("com.baidu.rom.flash", 1);
            }

            // Resume from the end of an existing partial file
            File file = new File(filePath);
            long exist = 0;
            if (file.exists()) {
                exist = file.length();
                // An empty leftover file is deleted and the download starts from scratch.
                // Otherwise only the missing tail is requested; e.g. 5000 existing bytes send
                // "Range: bytes=5000-".
                if (0L == exist) {
                    file.delete();
                } else {
                    httpGet.addHeader("Range", "bytes=" + exist + "-");
                }
            }

            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            // Connect and read both time out after 20 s; a read that expires raises
            // SocketTimeoutException, which is reported as code 8 and sent as 7.
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            // Redirects are not followed. A 3xx reply falls outside isSuccessStatus and is
            // reported as a failed download.
            HttpClientParams.setRedirecting(params, false);

            HttpProtocolParams.setUserAgent(params, "BaiduROMUpdater");

            HttpResponse response = httpClient.execute(httpGet);

            if (isSuccessStatus(response.getStatusLine().getStatusCode())) {
                // A server that ignores the Range header sends the whole file (200, not 206): it
                // replaces the partial one.
                if (exist > 0 && response.getStatusLine().getStatusCode()
                        != HttpStatus.SC_PARTIAL_CONTENT) {
                    file.delete();
                    exist = 0;
                }
                // For a 206 reply, Content-Length counts only the remaining bytes, so exist is
                // added; e.g. 15000 remaining after 5000 gives max 20000. A missing or unparsable
                // header leaves max at 0.
                Header contentLength = response.getFirstHeader("Content-Length");
                long max = 0L;
                if (contentLength != null) {
                    try {
                        max = Long.parseLong(contentLength.getValue()) + exist;
                    } catch (NumberFormatException e) {
                        LogUtil.logVerbose(TAG, e.getMessage());
                        LogUtil.logException(TAG, e);
                    }

                }

                // An unknown size starts at 0%. Otherwise the start percentage is used unless
                // resuming; e.g. 5000 of 20000 gives 25.
                if (0L == max) {
                    addNotification(0);
                } else if (!resuming) {
                    addNotification((int) (exist * 100.0 / max));
                }

                long startTime = System.currentTimeMillis();
                long tmpTime = startTime;
                long tmpSize = exist;
                long startSize = exist;

                LogUtil.logVerbose(TAG, "exist file length: " + exist);
                int byteCount = 0;
                InputStream is = response.getEntity().getContent();
                byte[] bytes = new byte[4096];
                // filePath must contain '/'. Otherwise substring throws, and the generic Exception
                // handler reports code 4.
                String folderPath = filePath
                        .substring(0, filePath.lastIndexOf("/"));
                int freeSpace = FileUtil
                        .getAvailableMegabytes(folderPath);
                // Required space is max in whole MiB, rounded down, plus one; e.g. 314572800 bytes
                // gives 300 + 1 = 301. It includes bytes already on disk, and is 1 MiB when the
                // size is unknown. Code 10 is sent unless free space is larger, and finally still
                // runs after the return.
                int appSize = (int) (max >>> 20) + 1;
                LogUtil.logVerbose(TAG, "folder=" + folderPath + "\nfreeSpace=" + freeSpace
                        + "M,appSize=" + appSize + "M");
                if (appSize >= freeSpace) {
                    sendResult(10);
                    return;
                }

                while (true) {
                    // Checked before every read under the same lock as requestStop, so a stop
                    // takes effect within one 4 KiB chunk. The stream of a deleted file is still
                    // closed in finally.
                    synchronized (this) {
                        if (this.stopRequested) {
                            notifyCancelled();
                            if (deleteOnStop) {
                                file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            break;
                        }
                    }
                    byteCount = is.read(bytes);
                    if (-1 != byteCount) {
                        // Opens in append mode on the first chunk, after any delete above. Resumed
                        // bytes follow the existing ones, and a replaced file starts empty.
                        if (output == null) {
                            output = new FileOutputStream(filePath, true);
                        }
                        output.write(bytes, 0, byteCount);

                        exist += byteCount;
                        if (showProgress) {
                            // Speed is reported about once per second from the bytes received
                            // since the last report; e.g. 2000000 bytes over 1.6 s gives 1250000
                            // bytes/s.
                            double time = (System.currentTimeMillis() - tmpTime) / 1000.0;
                            if (time >= 1.0) {
                                double size = exist - tmpSize;
                                double speed = size / time;
                                tmpTime = System.currentTimeMillis();
                                tmpSize = exist;

                                Intent speedIntent = new Intent(
                                        "com.baidu.rom.flash.download.speed");
                                speedIntent
                                        .putExtra("com.baidu.rom.flash.intent.speed",
                                                Util.formatSize((long) speed) + "/s");
                                speedIntent.putExtra(
                                        "com.baidu.rom.flash.intent.current.size",
                                        exist);
                                context.sendBroadcast(speedIntent);

                                LogUtil.logVerbose(TAG, "current download speed: "
                                        + Util.formatSize((long) speed) + "/s");
                                LogUtil.logVerbose(TAG, "downloaded: "
                                        + Util.formatSize(exist - startSize) + " using: "
                                        + (tmpTime - startTime) / 1000.0 + "s");
                            }
                            // Progress is unknown without a content length
                            if (max > 0L && this.progress != (int) (100 * exist / max)) {
                                // E.g. 15000 of 20000 bytes gives 75. A broadcast and notification
                                // update happen only when the whole percent changes.
                                this.progress = (int) (100 * exist / max);

                                Intent progressIntent = new Intent(
                                        "com.baidu.rom.flash.download.progress");
                                progressIntent.putExtra("com.baidu.rom.flash.intent.progress",
                                        this.progress);
                                progressIntent.putExtra(
                                        "com.baidu.rom.flash.intent.current.size", exist);
                                progressIntent.putExtra("com.baidu.rom.flash.intent.total.size",
                                        max);
                                context.sendBroadcast(progressIntent);

                                LogUtil.logVerbose(TAG,
                                        "current download progress: " + this.progress);
                                updateNotificationProgress();
                            }
                        }
                    } else {
                        // read returned -1, so the body is complete: a success notification, then
                        // arg1 0 with no code.
                        notifyCompleted(true);

                        Message completeMessage = handler.obtainMessage(messageWhat);
                        completeMessage.arg1 = 0;
                        handler.sendMessage(completeMessage);
                        break;
                    }
                }
            } else {
                // Any status outside 200–206, including redirects, is reported as code 4.
                LogUtil.logVerbose(TAG, "requeset not accepted, statusCode: "
                        + response.getStatusLine().getStatusCode());
                sendResult(4);
            }
        } catch (NullPointerException e) {
            // Each handler maps the failure to a code for sendResult. SocketTimeoutException and
            // SocketException extend IOException, so they must be caught before it; anything else
            // falls through to Exception as code 4.
            sendResult(6);
            LogUtil.logVerbose(TAG, "NullPointerException: " + e.getMessage());
            LogUtil.logException(TAG, e);
        } catch (ClientProtocolException e) {
            sendResult(1);
            LogUtil.logVerbose(TAG, "ClientProtocolException: " + e.getMessage());
            LogUtil.logException(TAG, e);
        } catch (IllegalArgumentException e) {
            sendResult(2);
            LogUtil.logVerbose(TAG, "IllegalArgumentException: " + e.getMessage());
            LogUtil.logException(TAG, e);
        } catch (SocketTimeoutException e) {
            sendResult(8);
            LogUtil.logVerbose(TAG, "SocketTimeoutException: " + e.getMessage());
            LogUtil.logException(TAG, e);
        } catch (SocketException e) {
            sendResult(9);
            LogUtil.logVerbose(TAG, "SocketException: " + e.getMessage());
            LogUtil.logException(TAG, e);
        } catch (IOException e) {
            sendResult(3);
            LogUtil.logVerbose(TAG, "IOException: " + e.getMessage());
            LogUtil.logException(TAG, e);
        } catch (Exception e) {
            sendResult(4);
            LogUtil.logVerbose(TAG, "Exception: " + e.getMessage());
            LogUtil.logException(TAG, e);
        } finally {
            // Releases the connection whether the loop finished, stopped or failed. Then the file
            // stream is closed and the wake lock released if still held.
            httpGet.abort();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    LogUtil.logException(TAG, e);
                }
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
