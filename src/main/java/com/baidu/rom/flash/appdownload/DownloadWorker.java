/*
 * Downloads one task's file over HTTP into its folder, resuming from a partial file when allowed,
 * and reports each state change to the listener, the database and, on errors, broadcasts. run()
 * checks the Wi-Fi-only setting, marks the task as downloading (state 2), and sends the request
 * under a partial wake lock. It then checks storage and copies the body in 4 KB chunks, polling a
 * stop flag between chunks. Any exception or non-2xx status goes to handleFailure, which calls
 * run() again on the same thread until retries run out and then sets a final state. pause() and
 * cancel() share the flag and the task with the copy loop through this object's monitor.
 */
package com.baidu.rom.flash.appdownload;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.baidu.rom.flash.utils.AppPreferences;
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

/**
 * Runs one download attempt; failed attempts re-enter run() from handleFailure until retryCount
 * runs out. cancel() and pause() may be called from other threads and stop the copy loop through
 * stopRequested.
 */
public class DownloadWorker implements Runnable {
    public static final String TAG = DownloadWorker.class.getSimpleName();

    private Context context;
    private DownloadTask task;

    /**
     * The copy loop opens this lazily in append mode and keeps it across chunks; closeOutput()
     * resets it to null so each attempt opens its own stream.
     */
    private FileOutputStream fileOutput;

    /**
     * Set by pause() or cancel(), and read and cleared only inside synchronized blocks; the copy
     * loop checks it once per chunk.
     */
    private boolean stopRequested = false;
    public boolean showProgress = false;
    public boolean resume = false;
    /**
     * Decremented once per failure that passes the connectivity check. Starting at 3, the task
     * gets the first attempt plus two retries before the final failure state is written.
     */
    private int retryCount = 3;
    boolean enabled = true;
    /**
     * True while run() is in progress; cancel() raises the stop flag only when this is set, and
     * pause() does so in one idle case as well.
     */
    boolean downloading = false;
    private ProgressListener listener;

    private AppDownloadDbHelper database;

    public DownloadWorker(Context context, ProgressListener listener, DownloadTask task, boolean showProgress,
            boolean resume) {
        this.context = context;
        this.task = task;
        this.showProgress = showProgress;
        this.resume = resume;
        this.listener = listener;
        database = AppDownloadDbHelper.getInstance(this.context.getApplicationContext());
    }

    /**
     * Releases only a lock that is still held, so the several exit paths and the finally block can
     * all call this for the same lock without error.
     */
    private void releaseLock(PowerManager.WakeLock wakeLock) {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Closes the file stream of the last attempt, so that the next one opens the file anew.
     */
    private void closeOutput() {
        if (null != fileOutput) {
            try {
                fileOutput.close();
            } catch (IOException e) {
            }
            fileOutput = null;
        }
    }

    /**
     * Accepts 200 through 206 inclusive, so both a full response (200) and a ranged one (206)
     * count as success.
     */
    private boolean isHttpSuccess(int statusCode) {
        return statusCode >= HttpStatus.SC_OK && statusCode <= HttpStatus.SC_PARTIAL_CONTENT;
    }

    /**
     * If the Wi-Fi-only rule blocks the network, checkConnectivity has already written state 5 and
     * nothing else happens. Otherwise a retry runs nested inside the failing run(), so that
     * attempt's finally block runs only after the retry returns.
     */
    private void handleFailure(int errorCode) {
        downloading = false;
        if (checkConnectivity() == true) {
            // Trace from the initial 3: the first two failures leave 2 and then 1 and retry each
            // time; the third failure reaches 0 and records the final state.
            retryCount--;
            if (retryCount > 0) {
                // The next attempt opens the file anew, appending after whatever this attempt
                // wrote.
                closeOutput();
                run();
            } else {
                // Checks run in order: missing SD card, then a live network, then no network. The
                // no-network branch is the only one that also checks free space, and the only one
                // that uses state 6.
                if (!Util.isSdcardAvailable(context)) {
                    task.setState(5);
                    task.setErrorCode(3);
                    listener.onProgress(100);
                    sendNoSdcardBroadcast();
                } else if (Util.isNetworkConnected(context)) {
                    task.setState(5);
                    task.setErrorCode(3);
                    listener.onProgress(100);
                    Intent intent = new Intent("action_error");
                    intent.putExtra("action_error", 3);
                    context.sendBroadcast(intent);
                } else {
                    // Converts to megabytes by shifting right 20 bits: a 52,428,800-byte total
                    // gives 50, so less than 60 MB free triggers the space broadcast.
                    int fileSize = (int) (task.getTotalSize() >>> 20);
                    if (Util.getAvailableMb(task.getFolder()) < (fileSize + 10)) {
                        sendSpaceNotEnoughBroadcast();
                    }
                    task.setState(6);
                    task.setErrorCode(3);
                    listener.onProgress(100);
                }
                // The final state is persisted once, after whichever branch ran.
                database.updateItem((DownloadItem) task);
            }
        }
    }

    /**
     * Tasks with priority 3 get the generic error broadcast with code 1; all others get a
     * dedicated space broadcast.
     */
    private void sendSpaceNotEnoughBroadcast() {
        if (task.getPriority() == 3) {
            Intent intent = new Intent("action_error");
            intent.putExtra("action_error", 1);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("broadcast_space_not_enough");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Tasks with priority 3 get the generic error broadcast with code 0; all others get a
     * dedicated no-SD-card broadcast.
     */
    private void sendNoSdcardBroadcast() {
        if (task.getPriority() == 3) {
            Intent intent = new Intent("action_error");
            intent.putExtra("action_error", 0);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("broadcast_no_sdcard");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns false only when the Wi-Fi-only preference is on and Wi-Fi is not connected, after
     * writing state 5 to the task and database and broadcasting error 3; every other case passes.
     */
    private boolean checkConnectivity() {
        boolean netAvailable = true;
        if (AppPreferences.isWifiOnlyDownload(context)
                && !Util.isWifiConnected(context)) {
            task.setState(5);
            task.setErrorCode(3);
            listener.onProgress(100);
            database.updateItem((DownloadItem) task);
            Intent intent = new Intent("action_error");
            intent.putExtra("action_error", 3);
            context.sendBroadcast(intent);
            netAvailable = false;
        }
        return netAvailable;
    }

    /**
     * A running download stops at its next chunk through the flag. An idle task in state 0 or 10
     * with error code 1 also gets the flag, so a later run() stops at its first loop check. Error
     * code 3 is always set. A task in state 6, left by a final failure without network, becomes
     * paused state 5 directly, with the flag cleared.
     */
    public synchronized void pause() {
        if (downloading) {
            stopRequested = true;
        } else {
            int state = task.getState();
            if ((state == 0 || state == 10) && task.getErrorCode() == 1) {
                stopRequested = true;
            }
        }
        task.setErrorCode(3);
        if (task.getState() == 6) {
            task.setState(5);
            stopRequested = false;
            listener.onProgress(100);
        }
    }

    /**
     * Only a running download needs the flag; state and error code are reset to 0 whether or not
     * one is running.
     */
    public synchronized void cancel() {
        if (downloading) {
            stopRequested = true;
        }
        task.setErrorCode(0);
        task.setState(0);
    }

    public DownloadTask getTask() {
        return task;
    }

    @Override
    public void run() {
        // Set before the connectivity check, so pause() and cancel() treat the attempt as running
        // from this point.
        downloading = true;
        if (checkConnectivity() == false) {
            downloading = false;
            return;
        }
        // A retry keeps state 2, so the listener and database are updated only on the first entry
        // into downloading.
        if (task.getState() != 2) {
            task.setState(2);
            listener.onProgress(100);
            database.updateItem((DownloadItem) task);
        }
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(task.getUrl());
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        long totalSize = 0;
        try {
            // The partial wake lock keeps the CPU running during the transfer; every return path
            // and the finally block release it.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
            File file = new File(task.getFolder(), task.getFileName());
            long downloadedSize = 0;
            // If a file exists, resume is on and its length is nonzero, e.g. 1000 bytes, the
            // request asks for "bytes=1000-". Otherwise the file is deleted and downloaded from
            // scratch.
            if (file.exists()) {
                downloadedSize = file.length();
                task.setDownloadedSize(downloadedSize);
                if (resume && 0 != downloadedSize) {
                    httpGet.addHeader("Range", "bytes=" + downloadedSize + "-");
                } else {
                    file.delete();
                }
            }

            // Sets 20-second connect and read timeouts; a stalled read throws
            // SocketTimeoutException, which leads to handleFailure.
            HttpParams params = defaultHttpClient.getParams();
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
            HttpConnectionParams.setSoTimeout(params, 20 * 1000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            HttpClientParams.setRedirecting(params, true);
            HttpResponse response = defaultHttpClient.execute(httpGet);
            if (isHttpSuccess(response.getStatusLine().getStatusCode())) {
                // Without a Range, or when the server ignores it (200, not 206), the whole file
                // comes and replaces what is on disk.
                if (downloadedSize > 0 && response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                    file.delete();
                    downloadedSize = 0;
                }
                // Content-Length counts only the bytes sent, so for a ranged reply it is added to
                // what is on disk: 1000 on disk plus 4000 sent gives 5000. If the header is
                // missing or not a number, totalSize stays 0, the task keeps its earlier total for
                // the space check, and no percentage is computed.
                Header contentLengthHeader = response.getFirstHeader("Content-Length");
                if (contentLengthHeader != null) {
                    try {
                        long contentLength = Long.parseLong(contentLengthHeader.getValue());
                        totalSize = contentLength + downloadedSize;
                        task.setTotalSize(totalSize);
                    } catch (NumberFormatException e) {
                        totalSize = 0;
                    }
                }
                // Storage checks come after the response so the space check can use the new total.
                // Both checks end the attempt as state 5 without a retry.
                if (!Util.isSdcardAvailable(context)) {
                    task.setState(5);
                    task.setErrorCode(3);
                    listener.onProgress(100);
                    database.updateItem((DownloadItem) task);
                    sendNoSdcardBroadcast();
                    releaseLock(wakeLock);
                    return;
                }
                // Same 10 MB margin as the final-failure check in handleFailure.
                int fileSize = (int) (task.getTotalSize() >>> 20 ) ;
                if (Util.getAvailableMb(task.getFolder()) < (fileSize + 10)) {
                    task.setState(5);
                    task.setErrorCode(3);
                    listener.onProgress(100);
                    database.updateItem((DownloadItem) task);
                    sendSpaceNotEnoughBroadcast();
                    releaseLock(wakeLock);
                    return;
                }

                long startTime = System.currentTimeMillis();
                InputStream input = response.getEntity().getContent();
                byte data[] = new byte[4096];
                int count;
                while (true) {
                    // Locked with cancel() and pause(), so a stop request is seen before the next
                    // read. The flag is reset after handling.
                    synchronized (this) {
                        if (stopRequested) {
                            downloading = false;
                            task.setState(5);
                            listener.onProgress(100);
                            database.updateItem((DownloadItem) task);
                            stopRequested = false;
                            releaseLock(wakeLock);
                            return;
                        }
                    }
                    // Blocks for up to the 20-second socket timeout; -1 means the whole body has
                    // been read.
                    count = input.read(data);
                    if (-1 == count) {
                        downloading = false;
                        task.setState(3);
                        task.setProgress(100);
                        listener.onProgress(100);
                        database.updateItem((DownloadItem) task);
                        // Priority 2 and priority 4 or above report a completed download (event 2)
                        // to statistics; only priority 4 or above is handed to the manager for
                        // installing.
                        if (task.getPriority() >= 4
                                || task.getPriority() == 2) {
                            StatsReporter.sendStatsItem(context, ((DownloadItem) task).getAppName(),
                                    ((DownloadItem) task).getPackageName(), ((DownloadItem) task).getTitle(),
                                    2);
                        }
                        if (task.getPriority() >= 4) {
                            AppDownloadManager.getInstance(context).installTask(task);
                        }
                        releaseLock(wakeLock);
                        return;
                    }
                    // Append mode keeps the bytes already on disk when resuming. The stream stays
                    // open across chunks and is closed by closeOutput() in finally.
                    if (null == fileOutput) {
                        fileOutput = new FileOutputStream(file, true);
                    }
                    fileOutput.write(data, 0, count);
                    downloadedSize += count;
                    task.setDownloadedSize(downloadedSize);
                    // the percentage needs a known total size
                    if (showProgress && totalSize > 0) {
                        long endTime = System.currentTimeMillis();
                        double duration = (double) (endTime - startTime) / 1000;
                        // Long division happens before the conversion, giving whole percents:
                        // 2,500,000 of 10,000,000 bytes yields 25.0.
                        double progress = 100 * downloadedSize / totalSize;
                        // Updates at most about once per second and only when the value changes,
                        // which keeps listener calls with code 101 infrequent.
                        if (task.getProgress() != progress && duration > 1 ) {
                            startTime = System.currentTimeMillis();
                            task.setProgress(progress);
                            listener.onProgress(101);
                        }
                    }

                }
            }
            // Reached only on a non-2xx status. The partial file is deleted, so a retry starts
            // from byte 0.
            if (file.exists()) {
                file.delete();
            }
            handleFailure(0);
        } catch (NullPointerException e) {
            // Every exception type takes the same retry path through handleFailure.
            handleFailure(0);
        } catch (ClientProtocolException e) {
            handleFailure(0);
        } catch (IllegalArgumentException e) {
            handleFailure(0);
        } catch (SocketTimeoutException e) {
            handleFailure(0);
        } catch (SocketException e) {
            handleFailure(0);
        } catch (IOException e) {
            handleFailure(0);
        } catch (Exception e) {
            handleFailure(0);
        } finally {
            // Runs after any nested retry has returned; closeOutput() and abort() release this
            // attempt's stream and connection.
            releaseLock(wakeLock);
            closeOutput();
            httpGet.abort();
        }
    }
}
