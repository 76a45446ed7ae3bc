package com.baidu.rom.flash.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.rom.flash.utils.LogUtil;

import update.model.UpdateInfo;

/**
 * Update details kept in the com.baidu.rom.flash preferences file, which FlashConfig also writes.
 * The keys are fully qualified so the two classes do not collide.
 */
public class AppVersion {
	public int newVersionCode;
	public String newVersionName;
	public String appDownloadUri;
	public String appDigest;
	public String appSize;
	public String appUpdateInfo;
	
	private final static String NEW_VERSION_CODE = "com.baidu.rom.flash.new.software.version";
	private final static String NEW_VERSION_NAME = "com.baidu.rom.flash.new.software.version.name";
	private final static String APP_DOWNLOAD_URI = "com.baidu.rom.flash.application.download.uri";
	/**
	 * Saved data depends on this exact spelling. Changing the key leaves previously stored sizes
	 * unreadable.
	 */
	private final static String APP_SIZE = "com.baidu.rom.flash.appliaction.size";
	private final static String APP_DIG = "com.baidu.rom.flash.application.digest";
	private final static String UPDATE_INFO = "com.baidu.rom.flash.application.update.info";
	private final static String PREFS_NAME = "com.baidu.rom.flash";
	
	public AppVersion() {
		// A new object starts at version code 1. loadAppVersion replaces this with -1 when nothing
		// has been saved.
		newVersionCode = 1;
		newVersionName = "";
		appDownloadUri = "";
		appDigest = "";
		appSize = "";
		appUpdateInfo = "";
	}
	
	public static int getSavedVersionCode(Context context) {
        // -1 means no version code has been stored yet.
        int versionCode = prefs(context).getInt(NEW_VERSION_CODE, -1);
        return versionCode;
    }
	
	/**
	 * Each field is committed separately, so a failure midway leaves the earlier fields saved. The
	 * size is stored as text; for example, 2048 becomes "2048".
	 */
	public static void saveAppInfo(Context context, UpdateInfo appInfo) {
		saveVersionName(context, appInfo.versionName);
		saveVersionCode(context, appInfo.versionCode);
		saveDownloadUri(context, appInfo.downloadUri);
		saveAppDigest(context, appInfo.digest);
		saveAppSize(context, String.valueOf(appInfo.size));
		saveUpdateInfo(context, appInfo.updateLog);
	}
	
	/**
	 * Returns the result of commit. false means the value did not reach storage.
	 */
	public static boolean saveVersionCode(Context context, int versionCode) {
		boolean ret = prefs(context).edit().putInt(NEW_VERSION_CODE, versionCode).commit();
		return ret;
	}
	
	public static boolean saveVersionName(Context context, String versionName) {
		boolean ret = prefs(context).edit().putString(NEW_VERSION_NAME, versionName).commit();
		return ret;
	}
	
	public static String getSavedVersionName(Context context) {
		String versionName = prefs(context).getString(NEW_VERSION_NAME, "");
		return versionName;
	}
	public static boolean saveDownloadUri(Context context, String downloadUri) {
		boolean ret = prefs(context).edit().putString(APP_DOWNLOAD_URI, downloadUri).commit();
		return ret;
	}
	
	public static String getDownloadUri(Context context) {
		String uri = prefs(context).getString(APP_DOWNLOAD_URI, "");
		return uri;
	}
	
	public static boolean saveAppSize(Context context, String size) {
		boolean ret = prefs(context).edit().putString(APP_SIZE, size).commit();
		return ret;
	}
	
	public static String getAppSize(Context context) {
		String size = prefs(context).getString(APP_SIZE, "");
		return size;
	}
	
	public static boolean saveAppDigest(Context context, String dig) {
		boolean ret = prefs(context).edit().putString(APP_DIG, dig).commit();
		return ret;
	}
	
	public static String getAppDigest(Context context) {
		String dig = prefs(context).getString(APP_DIG, "");
		return dig;
	}
	
	public static boolean saveUpdateInfo(Context context, String info) {
		boolean ret = prefs(context).edit().putString(UPDATE_INFO, info).commit();
		return ret;
	}
	
	public static String getUpdateInfo(Context context) {
		String updateInfo = prefs(context).getString(UPDATE_INFO, "");
		return updateInfo;
	}
	
	/**
	 * Missing keys give -1 for the code and empty strings for every other field.
	 */
	public static AppVersion loadAppVersion(Context context) {
		AppVersion version = new AppVersion();
		version.newVersionCode = AppVersion.getSavedVersionCode(context);
		version.newVersionName = AppVersion.getSavedVersionName(context);
		version.appDownloadUri = AppVersion.getDownloadUri(context);
		version.appDigest = AppVersion.getAppDigest(context);
		version.appSize = AppVersion.getAppSize(context);
		version.appUpdateInfo = AppVersion.getUpdateInfo(context);
		return version;
	}
	
	private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
	
	public void logAppVersion() {
		LogUtil.logVerbose("AppVersion", "=================AppVersion start==================");
		LogUtil.logVerbose("AppVersion", "mNewVersionCode: " + newVersionCode);
		LogUtil.logVerbose("AppVersion", "mNewVersionName: " + newVersionName);
		LogUtil.logVerbose("AppVersion", "mAppDownloadUri: " + appDownloadUri);
		LogUtil.logVerbose("AppVersion", "mAppDigest: " + appDigest);
		LogUtil.logVerbose("AppVersion", "mAppSize: " + appSize);
		LogUtil.logVerbose("AppVersion", "mAppUpdateInfo: " + appUpdateInfo);
		LogUtil.logVerbose("AppVersion", "=================AppVersion end==================");
	}

}
