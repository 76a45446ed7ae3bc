/*
 * Computes a file's digest with the named MessageDigest algorithm on a background thread and tells
 * a Handler whether it matches the expected hex string. run() gets a message from the Handler and
 * calls calculateDigest. It then sets arg1 to 1 on a match or 0 otherwise and sends the message.
 * cancel() and the check made after each read share the cancelled flag under this object's lock,
 * so a cancelled check sends no message. With showProgress set, each change in the whole percent
 * is broadcast as an intent.
 */
package com.baidu.rom.flash.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestVerifyThread extends Thread {
    private static final String TAG = "DigestVerifyThread";
    /**
     * Each read fills at most 1 MiB (1048576 bytes); each instance has its own, so checks running
     * at the same time don't mix their data.
     */
    private final byte[] buffer = new byte[1048576];
    private String filePath;
    private String algorithm;
    private String expectedDigest;
    private Handler handler;
    private int messageWhat;
    private boolean showProgress = false;
    private boolean cancelled = false;

    private Context mContext;
    /**
     * Starts at 0, so nothing is broadcast until at least 1% has been read.
     */
    private int mLastProgress = 0;

    public DigestVerifyThread(Context context, Handler handler, String filePath,
            String algorithm, String digest, int messageWhat, boolean showProgress) {
        mContext = context;
        this.handler = handler;
        this.filePath = filePath;
        this.algorithm = algorithm;
        this.expectedDigest = digest;
        this.messageWhat = messageWhat;
        this.showProgress = showProgress;
    }

    /**
     * The percent is computed in long arithmetic, multiplying before dividing; e.g. 3145728 of
     * 10485760 bytes gives 314572800 / 10485760 = 30. A broadcast goes out only when the whole
     * percent changes, so one check sends at most about 100. totalBytes is nonzero whenever this
     * runs, because an empty file yields no read.
     */
    private void updateProgress(long currentByte, long totalBytes) {
        int progress = (int) (100 * currentByte / totalBytes);
        if (mLastProgress != progress) {
            mLastProgress = (int) (100 * currentByte / totalBytes);
            Intent intent = new Intent("com.baidu.rom.flash.digest.verify.progress");
            intent.putExtra("com.baidu.rom.flash.intent.progress", mLastProgress);
            mContext.sendBroadcast(intent);

            LogUtil.logVerbose(TAG, "send INTENT_DIGEST_VERIFY_PROGRESS: " + mLastProgress);
        }
    }

    /**
     * Returns the digest as hex from Util.toHexString. It returns an empty string when the file is
     * missing, the algorithm is unknown, a read fails or cancel() was called, and failures are
     * only logged. It reads into the instance buffer, so only one call per instance should run at
     * a time.
     */
    public String calculateDigest(String filePath, String algorithm, boolean showProgress) {
        long size = 0L;
        String digest = "";
        File file = new File(filePath);
        if (file.exists()) {
            size = file.length();
            long currentSize = 0L;
            long startTime = System.currentTimeMillis();
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                MessageDigest digester = MessageDigest.getInstance(algorithm);
                int bytes = 0;
                // Cancellation is checked after each read, so it takes effect within one buffer of
                // up to 1 MiB. The early return still closes the stream in finally.
                while ((bytes = in.read(buffer)) > 0) {
                    synchronized (this) {
                        if (cancelled) {
                            return "";
                        }
                    }
                    currentSize += bytes;
                    digester.update(buffer, 0, bytes);
                    if (showProgress) {
                        updateProgress(currentSize, size);
                    }
                }
                byte[] bs = digester.digest();
                digest = Util.toHexString(bs);
            } catch (FileNotFoundException e) {
                LogUtil.logException(TAG, e);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.logException(TAG, e);
            } catch (IOException e) {
                LogUtil.logException(TAG, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtil.logException(TAG, e);
                    }
                }
            }
            // The elapsed time is logged whether hashing succeeded or not, as long as the file
            // existed.
            long endTime = System.currentTimeMillis();
            LogUtil.logVerbose(TAG, file.getAbsolutePath() + " sha1sum " + digest
                    + " using " + (endTime - startTime) + "ms.");
        }
        return digest;
    }

    public synchronized void cancel() {
        LogUtil.logVerbose(TAG, "cancelCalculateDigest");
        cancelled = true;
    }

    @Override
    public void run() {
        // The message is obtained before hashing but sent only if the check was not cancelled.
        // Testing the flag under the lock means a cancel() that returns before this block always
        // suppresses the message.
        Message message = handler.obtainMessage(messageWhat);
        String realDigest = calculateDigest(this.filePath, this.algorithm, showProgress);
        synchronized (this) {
            if (!cancelled) {
                // A missing or unreadable file gives an empty digest, and that value is compared
                // as it stands.
                message.arg1 = realDigest.equals(this.expectedDigest) ? 1 : 0;
                LogUtil.logVerbose(TAG, "mExpectedDigest: " + this.expectedDigest);
                LogUtil.logVerbose(TAG,
                        "digest is same? " + (message.arg1 == 1 ? "true" : "false"));
                handler.sendMessage(message);
            }
        }
    }
}
