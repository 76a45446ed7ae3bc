/*
 * Checks a ROM update zip on its own thread and posts one result Message to a handler. run() calls
 * preCheck, which opens the zip and compares the package's system/build.prop with the device's
 * /system/build.prop through isModelMatched. It then reads hardware properties and the metadata
 * entry in checkHardwareVersion, which sets mPackageFrom and mVersion as side effects. The key
 * file is prepared from assets and RecoverySystem.verifyPackage runs, with this object as progress
 * listener, only when the pre-check returns 0, mPackageFrom is below 4 and no stop was requested.
 * The verification and the final send both run under the object's lock, which onProgress also
 * takes, and requestStop suppresses progress broadcasts and the result message.
 */
package com.baidu.rom.flash.download;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RecoverySystem;

import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VerifyTask extends Thread implements RecoverySystem.ProgressListener {

    private static final String TAG = "PackageVerifyThread";
    /**
     * Asset name, and also the file name under the app data directory where the copy is passed to
     * RecoverySystem.verifyPackage as the key file.
     */
    private static final String KEY_FILE = "romflash.zip";
    //Generate with MD5(Message Digest Algorithm)
    private static final String KEY_FILE_DIGEST = "e52add3334deb34f04d5d2c35d463141";

    private Context mContext;
    private Handler mHandler;
    private String mFilePath;
    /**
     * The what code of the single result message obtained from mHandler.
     */
    private int mMessageWhat;
    /**
     * Progress broadcasts are sent only when this is true.
     */
    private boolean mIsTestVerify = false;
    // read without the lock, so that a stop never waits for the signature check
    private volatile boolean mStopRequested = false;
    /**
     * Filled by checkHardwareVersion with either an empty string or a rom number string, then sent
     * as the first half of msg.obj.
     */
    private String mVersion = "";
    /**
     * Parsed from ro.version.type in the package build.prop by isModelMatched; run overwrites it
     * with 4 or 5 when mPackageFrom is 4 or above.
     */
    private int mVersionType = 0;
    /**
     * checkHardwareVersion assigns 0 for an official device whose package has both hardware
     * properties and a metadata entry, 4 for other devices with both properties, and 5 when either
     * property is missing; run also writes 0 after a failed key or signature step.
     */
    private int mPackageFrom = 5; // below 4 the package signature is verified

    /**
     * isTest only enables progress broadcasts; path must name a zip that ZipFile can open, or
     * preCheck returns 5.
     */
    public VerifyTask(Context context, Handler handler, String path, int what, boolean isTest) {
        mContext = context;
        mHandler = handler;
        mFilePath = path;
        mMessageWhat = what;
        mIsTestVerify = isTest;
    }

    /**
     * Reads the two hardware properties from the package build.prop and sets mPackageFrom. On an
     * official device with a metadata entry, it also scans that entry for version tokens. It
     * returns 0 on success, 3 on any exception, 5 when no token is found and 6 when more than one
     * is found.
     */
    private int checkHardwareVersion(ZipEntry buildPropEntry, ZipEntry romNumEntry, ZipFile zip) {
        int ret = 0;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(zip.getInputStream(buildPropEntry), "UTF-8"));
            String inputStr, tmp;
            String hardwareName = "";
            String hardwareVersion = "";

            while ((inputStr = reader.readLine()) != null) {
                tmp = inputStr.trim();
                if (tmp.contains("ro.baidu.build.hardware") && !tmp.startsWith("#")) {
                    // A limit of -1 keeps a trailing empty value, so "key=" yields an empty string
                    // that counts as missing later; a matching line with no '=' throws an index
                    // exception and ends in the catch with 3.
                    String[] proArray = tmp.split("=", -1);
                    // The exact key check stops a "ro.baidu.build.hardware.version=" line, which
                    // also contains this text, from being taken as the name.
                    if (proArray[0].equalsIgnoreCase("ro.baidu.build.hardware")) {
                        hardwareName = proArray[1];
                        LogUtil.logVerbose(TAG, "find ro.baidu.build.hardware: " + proArray[1]);
                    }
                }

                tmp = tmp.trim();
                // Here only a contains test is used, so a later line holding this text overwrites
                // an earlier value.
                if (tmp.contains("ro.baidu.build.hardware.version") && !tmp.startsWith("#")) {
                    hardwareVersion = tmp.split("=", -1)[1];
                    LogUtil.logVerbose(TAG, "find ro.baidu.build.hardware.version: " + tmp.split("=", -1)[1]);
                }
            }

            String flashType = FlashConfig.getDevSupport(mContext);

            // A missing metadata entry sends an official device down the non-official branch, so
            // no version is read.
            if (flashType.equalsIgnoreCase("official") && romNumEntry != null) {
                if (hardwareName.isEmpty() || hardwareVersion.isEmpty()) {
                    mPackageFrom = 5;
                    mVersion = "";
                } else {
                    mPackageFrom = 0;
                    reader = new BufferedReader(new InputStreamReader(zip.getInputStream(romNumEntry), "UTF-8"));
                    ArrayList<String> matches = new ArrayList<String>();
                    int matchNum = 0;

                    while ((inputStr = reader.readLine()) != null) {
                        tmp = inputStr.trim();
                        ArrayList<String> lineMatches = findMatches(tmp, "\\w+(\\d+\\.){3}\\d+");

                        int size = lineMatches.size();
                        if (size != 0) {
                            // Every match on a line is counted, but only the first is kept, so two
                            // versions on one line still give 6.
                            matchNum += size;
                            matches.add(lineMatches.get(0));
                        }
                    }
                    LogUtil.logVerbose(TAG, "found " + matchNum);
                    if (0 == matchNum) {
                        ret = 5;
                    } else if (1 == matchNum) {
                        ret = 0;
                        mVersion = matches.get(0);
                        LogUtil.logVerbose(TAG, "return " + mVersion);
                    } else {
                        ret = 6;
                    }
                }
            } else {
                if (hardwareName.isEmpty() || hardwareVersion.isEmpty()) {
                    mPackageFrom = 5;
                } else {
                    mPackageFrom = 4;
                }

                LogUtil.logVerbose(TAG, "mPackageFrom: " + mPackageFrom);
                ret = 0;
                mVersion = "";
            }
        } catch (Exception e) {
            LogUtil.logVerbose(TAG, "catch Exception: " + e.getMessage());
            LogUtil.logException(TAG, e);
            ret = 3;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                LogUtil.logVerbose(TAG, "catch IOException: " + e.getMessage());
                LogUtil.logException(TAG, e);
            }
        }

        // Only a single rom version found in the metadata gives a rom number
        if (0 == ret && 0 == mPackageFrom) {
            String tmpVersion = mVersion.substring(0, mVersion.lastIndexOf('.'));
            mVersion = tmpVersion.substring(tmpVersion.lastIndexOf('.')+1, tmpVersion.length());

            int romNumber = 0;
            try {
                // The kept part is digits only, so it is never negative; numbers up to 20 are
                // raised by one (12 becomes 13), and larger ones are kept as they are.
                romNumber = Integer.parseInt(mVersion);
                if (romNumber <= 20)
                    romNumber += 1;
            } catch (NumberFormatException e) {
                LogUtil.logVerbose(TAG, e.getMessage());
            }
            // If parsing failed, romNumber is still 0 and the version becomes "0".
            mVersion = Integer.toString(romNumber);
            LogUtil.logVerbose(TAG, "package rom number: " + mVersion);
        }

        return ret;
    }

    /**
     * Returns every non-overlapping match in input order, or an empty list when there is none; the
     * pattern is compiled anew on each call.
     */
    private ArrayList<String> findMatches(String input, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        ArrayList<String> matches =  new ArrayList<String>();

        while (m.find()) {
            String match = m.group();
            matches.add(match);
            LogUtil.logVerbose(TAG, "input = " + input + ", regex = " + regex + ", match = " + match);
        }

        return matches;
    }

    /**
     * A partial wake lock keeps the CPU running for the whole signature check. On success arg1
     * becomes 0; an I/O failure sets arg2 to 3 and a signature failure sets it to 4, leaving arg1
     * at the caller's value.
     */
    private void verifyPackage(File packageFile, File keyFile, Message msg) {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        cpuWakeLock.acquire();

        try {
            LogUtil.logError(TAG, "start verify");
            // This blocks until the whole package is checked and reports progress through
            // onProgress.
            RecoverySystem.verifyPackage(packageFile, this, keyFile);
            msg.arg1 = 0;
        } catch (IOException e) {
            msg.arg2 = 3;
            LogUtil.logError(TAG, e.getMessage());
        } catch (GeneralSecurityException e) {
            msg.arg2 = 4;
            LogUtil.logError(TAG, e.getMessage());
        } finally {
            if (cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
        }
    }

    /**
     * Makes sure the key file exists and matches KEY_FILE_DIGEST, recopying it from assets when it
     * is absent or differs. On a failed copy it sets arg2 to 2 and obj to mVersion, then returns
     * false. The digest is read from the fixed data path, which is the same file run passes in.
     */
    private boolean prepareKeyFile(Message msg, File keyFile) {
        if (!keyFile.exists()) {
            LogUtil.logVerbose(TAG, "no key file: /data/data/com.baidu.rom.flash/" + KEY_FILE);
            if (!(copyKeyFile(keyFile))) {
                LogUtil.logVerbose(TAG, "copy key file failed");
                msg.arg2 = 2;
                msg.obj = mVersion;
                return false;
            }
        } else {
            String digest;
            digest = Util.computeFileDigest("/data/data/com.baidu.rom.flash/" + KEY_FILE, "MD5");
            if (!KEY_FILE_DIGEST.equals(digest)) {
                LogUtil.logVerbose(TAG, "key file's digest is " + digest + ", not expected");
                // The stale copy is removed before a fresh one is written from assets.
                keyFile.delete();
                if (!(copyKeyFile(keyFile))) {
                    LogUtil.logVerbose(TAG, "copy key file failed");
                    msg.arg2 = 2;
                    msg.obj = mVersion;
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Copies the asset in 1 KB chunks and returns false on any exception.
     */
    private boolean copyKeyFile(File keyFile) {
        boolean ret = true;

        try {
            AssetManager am = mContext.getAssets();
            InputStream is = am.open(KEY_FILE);
            FileOutputStream fos = new FileOutputStream(keyFile);
            byte[] buffer = new byte[1024];
            int read;

            // The loop ends as soon as read returns 0 or -1.
            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            is.close();
            fos.close();
            // The second argument false makes the file readable by every user, not only the owner.
            keyFile.setReadable(true, false);
        } catch (Exception e) {
            ret = false;
            LogUtil.logVerbose(TAG, e.getMessage());
        }

        return ret;
    }

    /**
     * Collects identity properties from the package build.prop and the device /system/build.prop,
     * then returns true as soon as any package value equals, ignoring case, a device value or
     * FlashConfig.getYiModel. Reading ro.version.type here also sets mVersionType. Any exception
     * while reading returns false.
     */
    private boolean isModelMatched(ZipEntry entry, ZipFile zip) {
        BufferedReader reader = null;
        BufferedReader localReader = null;
        boolean ret = false;
        String model = "";
        String productDevice = "";
        String[] deviceAlias = null;
        String buildProduct = "";
        String productName = "";
        String sysModel = "";
        String sysDevice = "";
        String sysBuildProduct = "";
        String sysProductName = "";
        String inputStr = null;
        String tmp = null;

        try {
            reader = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), "UTF-8"));
            FileInputStream fis = new FileInputStream("/system/build.prop");
            localReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            while ((inputStr = reader.readLine()) != null) {
                tmp = inputStr.trim();
                if (tmp.contains("ro.product.model") && !tmp.startsWith("#")) {
                    model = tmp.split("=", -1)[1];
                    LogUtil.logVerbose(TAG, "find ro.product.model: " + model);
                }

                if (tmp.contains("ro.version.type") && !tmp.startsWith("#")) {
                    // Without a limit, the trailing empty value is dropped, so "ro.version.type="
                    // leaves one element; the index exception is caught and mVersionType keeps its
                    // earlier value.
                    String[] proArray = tmp.split("=");
                    try {
                        mVersionType = Integer.parseInt(proArray[1]);
                    } catch (Exception e) {
                        LogUtil.logVerbose(TAG, e.getMessage());
                    }
                    LogUtil.logVerbose(TAG, "find ro.version.type: " + mVersionType);
                }

                // The key equality check is needed because "ro.product.device.alias" lines also
                // contain this text.
                if (tmp.contains("ro.product.device") && !tmp.startsWith("#")) {
                    String[] proArray = tmp.split("=", -1);

                    if (proArray[0].equalsIgnoreCase("ro.product.device")) {
                        productDevice = proArray[1];
                        LogUtil.logVerbose(TAG, "find ro.product.device: " + productDevice);
                    }
                }

                if (tmp.contains("ro.product.device.alias") && !tmp.startsWith("#")) {
                    String alias = tmp.split("=", -1)[1];
                    LogUtil.logVerbose(TAG, "find ro.product.device.alias: " + alias);
                    // Aliases are split on commas without trimming, so "a, b" yields "a" and " b".
                    deviceAlias = alias.split(",");
                }

                if (tmp.contains("ro.build.product") && !tmp.startsWith("#")) {
                    buildProduct = tmp.split("=", -1)[1];
                    LogUtil.logVerbose(TAG, "find ro.build.product: " + buildProduct);
                }

                if (tmp.contains("ro.product.name") && !tmp.startsWith("#")) {
                    productName = tmp.split("=", -1)[1];
                    LogUtil.logVerbose(TAG, "find ro.product.name: " + productName);
                }
            }

            // Only four properties are read from the device; aliases and the version type come
            // from the package alone.
            while ((inputStr = localReader.readLine()) != null) {
                tmp = inputStr.trim();

                if (tmp.contains("ro.product.model") && !tmp.startsWith("#")) {
                    sysModel = tmp.split("=", -1)[1];
                    LogUtil.logVerbose(TAG, "Local find ro.product.model: " + sysModel);
                }

                if (tmp.contains("ro.product.device") && !tmp.startsWith("#")) {
                    String[] proArray = tmp.split("=", -1);

                    if (proArray[0].equalsIgnoreCase("ro.product.device")) {
                        sysDevice = proArray[1];
                        LogUtil.logVerbose(TAG, "Local find ro.product.device: " + sysDevice);
                    }
                }

                if (tmp.contains("ro.build.product") && !tmp.startsWith("#")) {
                    sysBuildProduct = tmp.split("=", -1)[1];
                    LogUtil.logVerbose(TAG, "Local find ro.build.product: " + sysBuildProduct);
                }

                if (tmp.contains("ro.product.name") && !tmp.startsWith("#")) {
                    sysProductName = tmp.split("=", -1)[1];
                    LogUtil.logVerbose(TAG, "Local find ro.product.name: " + sysProductName);
                }
            }
        } catch (Exception e) {
            LogUtil.logException(TAG, e);
            // the unread values would stay empty and match each other
            return false;
        } finally {
            try {
                if (reader != null) reader.close();
                if (localReader != null) localReader.close();
            } catch (IOException e) {
                LogUtil.logVerbose(TAG, "catch IOException: " + e.getMessage());
                LogUtil.logException(TAG, e);
            }
        }

        // Any alias equal to one of the four device values or to the configured model is enough
        // for a match.
        if (null != deviceAlias && deviceAlias.length != 0) {
            for (int i = 0; i < deviceAlias.length; i++) {
                if (deviceAlias[i].equalsIgnoreCase(sysModel) || deviceAlias[i].equalsIgnoreCase(sysDevice)
                        || deviceAlias[i].equalsIgnoreCase(sysProductName) || deviceAlias[i].equalsIgnoreCase(sysBuildProduct)
                        || deviceAlias[i].equalsIgnoreCase(FlashConfig.getYiModel(mContext))) {
                    ret = true;
                    break;
                }
            }
        }

        // A property absent from both files leaves both strings empty; they compare equal and the
        // method returns true.
        if (ret)
            return true;
        if (model.equalsIgnoreCase(sysModel))
            return true;
        if (model.equalsIgnoreCase(sysDevice))
            return true;
        if (model.equalsIgnoreCase(sysProductName))
            return true;
        if (model.equalsIgnoreCase(sysBuildProduct))
            return true;
        if (productDevice.equalsIgnoreCase(sysModel))
            return true;
        if (productDevice.equalsIgnoreCase(sysDevice))
            return true;
        if (productDevice.equalsIgnoreCase(sysProductName))
            return true;
        if (productDevice.equalsIgnoreCase(sysBuildProduct))
            return true;
        if (buildProduct.equalsIgnoreCase(sysModel))
            return true;
        if (buildProduct.equalsIgnoreCase(sysDevice))
            return true;
        if (buildProduct.equalsIgnoreCase(sysBuildProduct))
            return true;
        if (buildProduct.equalsIgnoreCase(sysProductName))
            return true;
        if (productName.equalsIgnoreCase(sysProductName))
            return true;
        if (productName.equalsIgnoreCase(sysDevice))
            return true;
        if (productName.equalsIgnoreCase(sysBuildProduct))
            return true;
        if (productName.equalsIgnoreCase(sysModel))
            return true;

        // Last resort: each package value is compared with FlashConfig.getYiModel(mContext).
        return model.equalsIgnoreCase(FlashConfig.getYiModel(mContext))
                || productDevice.equalsIgnoreCase(FlashConfig.getYiModel(mContext))
                || buildProduct.equalsIgnoreCase(FlashConfig.getYiModel(mContext))
                || productName.equalsIgnoreCase(FlashConfig.getYiModel(mContext));
    }

    /**
     * Returns 5 when the zip cannot be opened, 6 when it has no system/build.prop, 7 on a model
     * mismatch, and otherwise the result of checkHardwareVersion. Code 5 also comes from a
     * metadata entry with no version, and 6 from one with several.
     */
    private int preCheck() {
        ZipFile zip = null;
        ZipEntry meta = null;
        try {
            zip = new ZipFile(mFilePath);
            // The metadata entry may be absent; the null is passed on and handled by
            // checkHardwareVersion.
            meta = zip.getEntry("META-INF/com/android/metadata");
        } catch (IOException e) {
            LogUtil.logVerbose(TAG, "catch IOException when find meta file: " + e.getMessage());
        }

        if (zip == null)
            return 5;

        ZipEntry buildprop = zip.getEntry("system/build.prop");
        if (buildprop == null) {
            LogUtil.logVerbose(TAG, "not found /system/build.prop");
            return 6;
        }

        if (!isModelMatched(buildprop, zip))
            return 7;

        return checkHardwareVersion(buildprop, meta, zip);
    }

    /**
     * Takes no lock; a signature check already running is not interrupted, but its progress
     * broadcasts and the result message stop.
     */
    public void requestStop() {
        mStopRequested = true;
    }

    @Override
    public synchronized void onProgress(int progress) {
        // Runs under the same lock as run's verification block and sends the progress broadcast
        // only for test runs.
        if (!mStopRequested && mIsTestVerify) {
            LogUtil.logVerbose(TAG, "signature verify progress: " + progress);
            Intent intent = new Intent("com.baidu.rom.flash.signature.verify.progress");
            intent.putExtra("com.baidu.rom.flash.intent.progress", progress);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void run() {
        int ret = 0;
        // arg1 starts as 1, meaning failure, and is cleared to 0 only on the paths below.
        Message msg = mHandler.obtainMessage(mMessageWhat);
        msg.arg1 = 1;
        File packageFile = new File(mFilePath);
        if (!packageFile.exists()) {
            // Package not found.
            msg.arg2 = 1;
            LogUtil.logError(TAG, "file " + mFilePath + " not found");
        } else {
            ret = preCheck();
            if (0 == ret) {
                synchronized (this) {
                    // Shown code only assigns 0, 4 or 5 to mPackageFrom, so signatures are checked
                    // only for packages marked 0.
                    if (!mStopRequested && mPackageFrom < 4) {
                        File keyFile = new File("/data/data/com.baidu.rom.flash/" + KEY_FILE);
                        if (prepareKeyFile(msg, keyFile)) {
                            verifyPackage(packageFile, keyFile, msg);
                        } else {
                            LogUtil.logVerbose(TAG, "Key file preparing failed: " + keyFile);
                            mPackageFrom = 0;
                        }

                        if (msg.arg2 > 0)
                            mPackageFrom = 0;
                    }

                    // Packages marked 4 or 5, and runs stopped before verifying, also pass here
                    // because no error code was recorded.
                    if (0 == msg.arg2)
                        msg.arg1 = 0;
                }
            } else if (7 == ret || 5 == ret || 6 == ret) {
                // Missing file, missing build.prop, model mismatch or a version count other than
                // one: for example, ret 7 ends with arg1 1 and arg2 7.
                msg.arg1 = 1;
            } else {
                // The remaining code, 3 from an exception in checkHardwareVersion, still clears
                // arg1.
                msg.arg1 = 0;
            }

            // An error code already set by the key or signature step takes precedence over ret.
            if (0 == msg.arg2)
                msg.arg2 = ret;
            LogUtil.logVerbose(TAG, "package pre check result:  " + ret);
        }
        // When the file is missing, mPackageFrom keeps its initial 5, so the type becomes 5.
        if (mPackageFrom == 4) {
            mVersionType = 4;
        } else if (mPackageFrom > 4) {
            mVersionType = 5;
        }
        synchronized (this) {
            if (!mStopRequested) {
                // For example, a rom number of 13 with ro.version.type 2 gives "13-2", while a
                // marked-4 package gives "-4".
                msg.obj = mVersion + "-" + mVersionType;
                mHandler.sendMessage(msg);
            }
        }
    }

}
