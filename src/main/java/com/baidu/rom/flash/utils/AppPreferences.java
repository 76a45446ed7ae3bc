/*
 * Keeps the app's persistent settings and flashing progress as key/value pairs in one private
 * SharedPreferences file, with a static setter and getter for each value. Each accessor opens the
 * same file name in private mode, so all keys share one namespace. Each setter writes one key and
 * commits synchronously, returning commit's success flag. Getters supply a default when the key is
 * absent; getCurrentWorkspace also computes a fallback path and getFailedCode takes its default
 * from the caller. getActivityStatusString also maps the stored activity status code onto a
 * localized step label.
 */
package com.baidu.rom.flash.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.rom.flash.R;

public class AppPreferences {

    /**
     * Log tag used by the verbose logging in getLocalPackageFilePath, getActivityStatus and
     * getActivityStatusString.
     */
    private static final String TAG = AppPreferences.class.getSimpleName();

    /**
     * Opens the app's private preference file under a fixed name. Each getter reads through here,
     * so a setter's key and its getter's key must be the identical string or the getter only ever
     * sees its default.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                "com.baidu.rom.flash",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns a new editor on the same file as getPrefs. Each setter gets its own editor, so one
     * commit writes only the key that setter put.
     */
    private static SharedPreferences.Editor getPrefsEditor(Context context) {
        return context.getSharedPreferences(
                "com.baidu.rom.flash",
                Context.MODE_PRIVATE).edit();
    }

    /*********************************************************************************
     *
     *      Definition of variables which need to be persist
     *
     *********************************************************************************/
    // ZIP包的存放路径。
    public static boolean setPackagePath(Context context, String packagePath) {
        // commit writes to storage synchronously and returns false if the write failed, so this
        // blocks the calling thread until the value is saved.
        return AppPreferences.getPrefsEditor(context)
                .putString("com.baidu.rom.flash.package.path", packagePath)
                .commit();
    }

    /**
     * Returns an empty string when no path has been stored.
     */
    public static String getPackagePath(Context context) {
        return AppPreferences.getPrefs(context)
                .getString("com.baidu.rom.flash.package.path", "");
    }

    /**
     * Reads the stored workspace path, using the empty string as the default when none is set.
     */
    public static String getCurrentWorkspace(Context c) {
        String path = AppPreferences.getPrefs(c)
                .getString("com.baidu.rom.flash.current.workspace", "");
        // An unset or empty value falls back to Util.getDefaultWorkspacePath. That fallback is not
        // written back, so every later call computes it again until setCurrentWorkspace stores a
        // path.
        if (path.equals("")) {
            path = Util.getDefaultWorkspacePath(c);
        }
        return path;
    }

    public static boolean setCurrentWorkspace(Context context, String workspacePath) {
        return AppPreferences.getPrefsEditor(context)
                .putString("com.baidu.rom.flash.current.workspace", workspacePath)
                .commit();
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException rather
     * than storing a value.
     */
    public static boolean setDeleteWhenSucceed(Context context, Boolean deleteWhenUpdateSucceed) {
        return AppPreferences.getPrefsEditor(context)
                .putBoolean("com.baidu.rom.flash.delete.when.succeed", deleteWhenUpdateSucceed)
                .commit();
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean isDeleteWhenSucceed(Context context) {
        return AppPreferences.getPrefs(context)
                .getBoolean("com.baidu.rom.flash.delete.when.succeed", false);
    }

    // 是否仅在WIFI状态下下载ZIP包。
    public static boolean setWifiOnlyDownload(Context context, Boolean wifiOnlyDownload) {
        // As with setDeleteWhenSucceed, a null argument fails when it is unboxed.
        return AppPreferences.getPrefsEditor(context)
                .putBoolean("com.baidu.rom.flash.wifi.only.download", wifiOnlyDownload)
                .commit();
    }

    /**
     * Unlike the other flags in this class, this one defaults to true when never written.
     */
    public static boolean isWifiOnlyDownload(Context context) {
        return AppPreferences.getPrefs(context)
                .getBoolean("com.baidu.rom.flash.wifi.only.download", true);
    }

    // 当前ZIP包版本.
    public static boolean setPkgVerDl(Context context, int pkgVerDl) {
        // Uses getPrefs().edit() instead of getPrefsEditor. Both give an editor on the same file,
        // so the stored result is the same.
        return AppPreferences.getPrefs(context)
                .edit()
                .putInt("com.baidu.rom.flash.pkg.ver.dl", pkgVerDl)
                .commit();
    }

    /**
     * Returns 100 when no version has been stored.
     */
    public static int getPkgVerDl(Context context) {
        return AppPreferences.getPrefs(context)
                .getInt("com.baidu.rom.flash.pkg.ver.dl", 100);
    }

    // 是否有新版本。
    public static boolean setHasNewVersion(Context context, boolean hasNewVersion) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putBoolean("com.baidu.rom.flash.has.new.version", hasNewVersion)
                .commit();
    }

    /**
     * Stays false until setHasNewVersion(true) has been committed.
     */
    public static boolean hasNewVersion(Context context) {
        return AppPreferences.getPrefs(context)
                .getBoolean("com.baidu.rom.flash.has.new.version", false);
    }

    /**
     * Uses its own key, separate from the activity status key, although both default to 1001.
     */
    public static boolean setBackupStatus(Context context, int backupStatus) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putInt("com.badu.rom.flash.backup_status", backupStatus)
                .commit();
    }

    public static int getBackupStatus(Context context) {
        return AppPreferences.getPrefs(context)
                .getInt("com.badu.rom.flash.backup_status", 1001);
    }

    // 开始显示notification的时间。
    public static boolean setNotificationTime(Context context, long notificationTime) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putLong("com.baidu.rom.flash.notification.time", notificationTime)
                .commit();
    }

    /**
     * Returns -1 when no start time has been recorded.
     */
    public static long getNotificationTime(Context context) {
        return AppPreferences.getPrefs(context)
                .getLong("com.baidu.rom.flash.notification.time", -1);
    }

    // 显示notification
    public static boolean setShowingNotification(Context context, boolean isShowing) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putBoolean("com.baidu.rom.flash.showing.notification", isShowing)
                .commit();
    }

    public static boolean isShowingNotification(Context context) {
        return AppPreferences.getPrefs(context)
                .getBoolean("com.baidu.rom.flash.showing.notification", false);
    }

    // notification显示progress
    public static boolean setNotificationProgress(Context context, int progress) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putInt("com.baidu.rom.flash.notification.progress", progress)
                .commit();
    }

    /**
     * The progress, result and status getters each return -1 when their key has never been
     * written.
     */
    public static int getNotificationProgress(Context context) {
        return AppPreferences.getPrefs(context)
                .getInt("com.baidu.rom.flash.notification.progress", -1);
    }

    // notification显示result
    public static boolean setNotificationResult(Context context, int result) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putInt("com.baidu.rom.flash.notification.result", result)
                .commit();
    }

    public static int getNotificationResult(Context context) {
        return AppPreferences.getPrefs(context)
                .getInt("com.baidu.rom.flash.notification.result", -1);
    }

    // notification显示开始的状态
    public static boolean setNotificationStatus(Context context, int notificationStatus) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putInt("com.baidu.rom.flash.notification.status", notificationStatus)
                .commit();
    }

    public static int getNotificationStatus(Context context) {
        return AppPreferences.getPrefs(context)
                .getInt("com.baidu.rom.flash.notification.status", -1);
    }

    // Store the file uri to be opened
    public static boolean setLocalPackageFilePath(Context context, String fileUri) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putString("com.baidu.rom.flash.local_package_file_full_path", fileUri)
                .commit();
    }

    /**
     * Reads the key twice, once for the verbose log and once for the result. Both reads give the
     * empty string when no path is stored.
     */
    public static String getLocalPackageFilePath(Context context) {
        SharedPreferences sharedPreferences = AppPreferences.getPrefs(context);
        LogUtil.logVerbose(TAG, "config uri is: " + sharedPreferences
                .getString("com.baidu.rom.flash.local_package_file_full_path", ""));
        return sharedPreferences
                .getString("com.baidu.rom.flash.local_package_file_full_path", "");
    }

    // package file is from local storage
    public static boolean setPackageFromLocal(Context context, boolean fromLocal) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putBoolean("com.baidu.rom.flash.package.from.local", fromLocal)
                .commit();
    }

    public static boolean isPackageFromLocal(Context context) {
        return AppPreferences.getPrefs(context)
                .getBoolean("com.baidu.rom.flash.package.from.local", false);
    }

    // user's agreement.
    public static boolean setUserAgreed(Context context, boolean userAgreed) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putBoolean("com.baidu.rom.flash.user.agreed", userAgreed)
                .commit();
    }

    public static boolean isUserAgreed(Context context) {
        return AppPreferences.getPrefs(context)
                .getBoolean("com.baidu.rom.flash.user.agreed", false);
    }

    /**
     * This status key is read by getActivityStatus and getActivityStatusString as well, so all
     * three must keep exactly the same key string.
     */
    public static boolean setActivityStatus(Context context, int flashingStatus) {
        return AppPreferences.getPrefs(context).edit().
                putInt("com.baidu.rom.falsh.activity_status", flashingStatus).commit();
    }

    /**
     * Defaults to 1001 when no status has been written.
     */
    public static int getActivityStatus(Context context) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        LogUtil.logVerbose(TAG, "AS_STATUS is : " + prefs.getInt("com.baidu.rom.falsh.activity_status",
                1001));
        return prefs.getInt("com.baidu.rom.falsh.activity_status", 1001);
    }

    /**
     * Most labels cover four status codes, and the ready label covers two. Any other value returns
     * null, including the 1001 default, so callers must handle a null label.
     */
    public static String getActivityStatusString(Context context) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        String processString = null;
        int status = prefs.getInt("com.baidu.rom.falsh.activity_status", 1001);
        LogUtil.logVerbose(TAG, "in getAStatusString() status is: " + status);
        // For example, a stored 1134 falls into the first group and yields the
        // download_package_step string, while 1136 matches no case and yields null.
        switch (status) {
            case 1120:
            case 1122:
            case 1132:
            case 1134:
                processString =
                        context.getString(R.string.download_package_step);
                break;
            case 1124:
            case 1126:
            case 1138:
            case 1140:
                processString = context.getString(R.string.download_recovery_step);
                break;
            case 1128:
            case 1130:
            case 1144:
            case 1146:
                processString = context.getString(R.string.download_boot_step);
                break;
            case 1148:
            case 1150:
                processString = context.getString(R.string.ready_step);
                break;
            case 1113:
            case 1114:
            case 1115:
            case 1116:
                processString = context.getString(R.string.verify_package_signature);
                break;
            default:

                // Unlisted codes are only logged, and processString stays null.
                LogUtil.logVerbose(TAG, "in function getAStatusString() not " +
                        "writed status to string, this status is:" + status);
                break;
        }
        return processString;
    }

    public static boolean setPreDownloadedSize(Context context, String preDownloadedSize) {
        return AppPreferences.getPrefs(context).edit().
                putString("com.baidu.rom.flash.pre.downloaded.size", preDownloadedSize).commit();
    }

    /**
     * The size is kept as preformatted text, so the default is the display string 0M/0M rather
     * than a number.
     */
    public static String getPreDownloadedSize(Context context) {
        SharedPreferences sharedPreferences = AppPreferences.getPrefs(context);
        return sharedPreferences.getString("com.baidu.rom.flash.pre.downloaded.size", "0M/0M");
    }

    public static boolean setPercent(Context context, int percent) {
        return AppPreferences.getPrefs(context).edit().
                putInt("com.baidu.rom.flash.download.percent", percent).commit();
    }

    /**
     * Defaults to 0 when no percentage has been stored.
     */
    public static int getPercent(Context context) {
        return AppPreferences.getPrefs(context).getInt("com.baidu.rom.flash.download.percent", 0);
    }

    public static boolean setContinueDownload(Context context, boolean continueDownload) {
        return AppPreferences.getPrefs(context).edit().
                putBoolean("com.baidu.rom.flash.continue.download", continueDownload).commit();
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean isContinueDownload(Context context) {
        return AppPreferences.getPrefs(context)
                .getBoolean("com.baidu.rom.flash.continue.download", false);
    }

    public static boolean setSignatureVerifiedRomVersion(Context context, String romVersion) {
        return AppPreferences.getPrefs(context).edit().
                putString("com.baidu.rom.flash.signature.verifyed.rom.version", romVersion).commit();
    }

    /**
     * Returns an empty string when no verified version was stored. The type getter below returns
     * -1 in the same case.
     */
    public static String getSignatureVerifiedRomVersion(Context context) {
        SharedPreferences sharedPreferences = AppPreferences.getPrefs(context);
        return sharedPreferences.getString("com.baidu.rom.flash.signature.verifyed.rom.version", "");
    }

    public static boolean setSignatureVerifiedRomType(Context context, int romtype) {
        return AppPreferences.getPrefs(context).edit().
                putInt("com.baidu.rom.flash.signature.verifyed.rom.type", romtype).commit();
    }

    public static int getSignatureVerifiedRomType(Context context) {
        SharedPreferences sharedPreferences = AppPreferences.getPrefs(context);
        return sharedPreferences.getInt("com.baidu.rom.flash.signature.verifyed.rom.type", -1);
    }

    /**
     * Recognizes only two apk names, each mapped to its own flag written by setRootAppDownload or
     * setLightOsAppDownload. Any other name, or null, returns false without reading preferences.
     */
    public static boolean isAppDownloaded(Context context, String apkName) {
        boolean downloaded = false;

        if ("BaiduRoot.apk".equals(apkName)) {
            downloaded = AppPreferences.getPrefs(context).getBoolean("com.baidu.rom.flash.rootapp.download", false);
        } else if ("LightSystem.apk".equals(apkName)) {
            downloaded = AppPreferences.getPrefs(context).getBoolean("com.baidu.rom.flash.lightosapp.download", false);
        }

        return downloaded;
    }

    public static boolean setRootAppDownload(Context context, boolean download) {
        return AppPreferences.getPrefs(context).edit().putBoolean(
                "com.baidu.rom.flash.rootapp.download", download).commit();
    }

    public static boolean setLightOsAppDownload(Context context, boolean download) {
        return AppPreferences.getPrefs(context).edit().putBoolean(
                "com.baidu.rom.flash.lightosapp.download", download).commit();
    }

    /**
     * Push-all and uninstall-all are stored as strings, not booleans, and use short keys without
     * the package prefix the other keys carry.
     */
    public static boolean setPushAll(Context context, String pushAll) {
        return AppPreferences.getPrefsEditor(context)
                .putString("is_push_all", pushAll)
                .commit();
    }

    /**
     * Defaults to a single space, not an empty string, so an isEmpty check does not detect an
     * unset value. getUninstallAll behaves the same way.
     */
    public static String getPushAll(Context context) {
        return AppPreferences.getPrefs(context)
                .getString("is_push_all", " ");
    }

    public static boolean setUninstallAll(Context context, String uninstallAll) {
        return AppPreferences.getPrefsEditor(context)
                .putString("is_uninstall_all", uninstallAll)
                .commit();
    }

    public static String getUninstallAll(Context context) {
        return AppPreferences.getPrefs(context)
                .getString("is_uninstall_all", " ");
    }

    public static boolean setSelectedPackage(Context context, String selectedPackage) {
        return AppPreferences.getPrefsEditor(context)
                .putString("selected_package", selectedPackage)
                .commit();
    }

    /**
     * Returns an empty string when no package has been selected.
     */
    public static String getSelectedPackage(Context context) {
        return AppPreferences.getPrefs(context)
                .getString("selected_package", "");
    }

    /**
     * The error message, has-error flag, tip id and failed code are four separate keys, each
     * committed on its own, so recording a failure takes one call per value.
     */
    public static boolean setErrorMessage(Context context, String msg) {
        return AppPreferences.getPrefsEditor(context)
                .putString("com.baidur.rom.flash.err.msg", msg)
                .commit();
    }

    public static String getErrorMessage(Context context) {
        return AppPreferences.getPrefs(context)
                .getString("com.baidur.rom.flash.err.msg", "");
    }

    public static boolean setHasError(Context context, boolean hasError) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putBoolean("com.baidu.rom.flash.has.error", hasError)
                .commit();
    }

    public static boolean hasError(Context context) {
        return AppPreferences.getPrefs(context)
                .getBoolean("com.baidu.rom.flash.has.error", false);
    }

    public static boolean setErrorTipId(Context context, int errorTipId) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putInt("com.baidu.rom.flash.error.tip.id", errorTipId)
                .commit();
    }

    /**
     * The default is a string resource id, so the result can be passed to getString even when no
     * tip was stored.
     */
    public static int getErrorTipId(Context context) {
        return AppPreferences.getPrefs(context)
                .getInt("com.baidu.rom.flash.error.tip.id", R.string.unknown_error_tip);
    }

    public static boolean setFailedCode(Context context, int failedCode) {
        return AppPreferences.getPrefs(context)
                .edit()
                .putInt("com.baidu.rom.flash.failed.code", failedCode)
                .commit();
    }

    /**
     * The caller supplies the default, so the value for an unset code is chosen at each call site.
     */
    public static int getFailedCode(Context context, int defaultValue) {
        return AppPreferences.getPrefs(context)
                .getInt("com.baidu.rom.flash.failed.code", defaultValue);
    }
}
