package com.baidu.rom.flash.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

import org.json.JSONObject;

/**
 * Flash package, recovery and boot settings. They are parsed from a server JSON object and stored
 * in the com.baidu.rom.flash preferences file, which is shared with AppVersion.
 */
public class FlashConfig {
	public String releasePackageUri;
	public int releasePackageSize;
	public String releasePackageDigest;
	public String releasePackageVersion;
	public String stablePackageUri;
	public int stablePackageSize;
	public String stablePackageDigest;
	public String stablePackageVersion;
	public String recoveryUri;
	public int recoverySize;
	public String recoveryDigest;
	public String bootUri;
	public String bootSize;
	public String bootDigest;
	public boolean supportSdcard;
	public boolean supportPhoneMemory;
	public String flashRecoveryCmd;
	public String yiModel;
	public boolean needUnlock;
	public String unlockUrl;
	public String devSupport;
	
	private final static String RELEASE_PACKAGE_URI = "com.baidu.rom.flash.release.package.uri";
	private final static String RELEASE_PACKAGE_SIZE = "com.baidu.rom.flash.release.package.size";
	private final static String RELEASE_PACKAGE_DIGEST = "com.baidu.rom.flash.release.package.digest";
	private final static String RELEASE_PACKAGE_VERSION = "com.baidu.rom.flash.release.package.version";
	
	/**
	 * The stable keys are spelled "statble", and stored values depend on that exact text. Renaming
	 * them loses what is already saved.
	 */
	private final static String STABLE_PACKAGE_URI = "com.baidu.rom.flash.statble.package.uri";
	private final static String STABLE_PACKAGE_SIZE = "com.baidu.rom.flash.statble.package.size";
	private final static String STABLE_PACKAGE_DIGEST = "com.baidu.rom.flash.statble.package.digest";
	private final static String STABLE_PACKAGE_VERSION = "com.baidu.rom.flash.statble.package.version";
	
	private final static String RECOVERY_URI = "com.baidu.rom.flash.recovery.uri";
	private final static String RECOVERY_DIGEST = "com.baidu.rom.flash.recovery.digest";
	/**
	 * The key constant name is spelled this way, but only the string value matters for storage.
	 */
	private final static String RECOVERY_SZIE = "com.baidu.rom.flash.recovery.size";
	private final static String BOOT_URI = "com.baidu.rom.flash.boot.uri";
	private final static String BOOT_SIZE = "com.baidu.rom.flash.boot.size";
	private final static String BOOT_DIGEST = "com.baidu.rom.flash.boot.digest";
	/**
	 * Nothing in this class writes this key, so needsBoot returns false while it is absent.
	 */
	private final static String NEED_BOOT = "com.baidu.rom.flash.need.boot";
	private final static String SUPPORT_SDCARD = "com.baidu.rom.flash.support.sdcard";
	private final static String SUPPORT_PHONE_MEMORY = "com.baidu.rom.flash.support.phone.memory";
	private final static String FLASH_RECOVERY_CMD = "com.baidu.rom.flash.flash.recovery.cmd";

	private final static String YI_MODEL = "com.baidu.rom.flash.yi.model";
	private final static String UNLOCK_URL = "com.baidu.rom.flash.unlockurl";
	private final static String NEED_UNLOCK = "com.baidu.rom.flash.need.unlock";
	/**
	 * When this flag is true, getNeedUnlock reports false whatever the stored need-unlock flag
	 * holds.
	 */
	private final static String NEED_UNLOCK_CONFIRM = "com.baidu.rom.flash.need.unlock.confirm";
	private final static String DEV_SUPPORT = "com.baidu.rom.flash.dev.support";
	private final static String PREFS_NAME = "com.baidu.rom.flash";

	/**
	 * Defaults are empty strings, zeros and false. loadConfig instead uses -1 for missing sizes
	 * and true for the two support flags.
	 */
	public FlashConfig() {
		releasePackageUri = "";
		releasePackageSize = 0;
		releasePackageDigest = "";
		releasePackageVersion = "";
		stablePackageUri = "";
		stablePackageSize = 0;
		stablePackageDigest = "";
		stablePackageVersion = "";
		recoveryUri = "";
		recoverySize = 0;
		recoveryDigest = "";
		bootUri = "";
		bootSize = "";
		bootDigest = "";
		supportSdcard = false;
		supportPhoneMemory = false;
		flashRecoveryCmd = "";
		yiModel = "";
		needUnlock = false;
		unlockUrl = "";
		devSupport = "";
	}

	/**
	 * Returns false for a null config and when either required object is missing or validation
	 * fails. Nothing is stored in those cases, so the previous saved config stays. Returns true
	 * only after the whole config is saved.
	 */
	public static boolean parseConfig(Context context, JSONObject config) {
		boolean ret = false;
		if (config != null) {
			JSONObject recoveryInfo = config.optJSONObject("recovery");
			JSONObject flashInfo = config.optJSONObject("flash_info");
			JSONObject relasePackageInfo = config
					.optJSONObject("releasepackage");
			JSONObject stablePackageInfo = config
					.optJSONObject("stablepackage");

			// recovery and flash_info are required. releasepackage and stablepackage are optional
			// and keep their defaults when absent.
			if (recoveryInfo == null || flashInfo == null) {
				LogUtil.logVerbose("FlashConfig",
						"recoveryinfo or flashinfo is null.");
				return false;
			}

			FlashConfig flashConfig = new FlashConfig();
			// The opt getters give "", 0 or false for missing keys, so these fields are never
			// null.
			flashConfig.yiModel = config.optString("yi_model");
			flashConfig.needUnlock = config.optBoolean("needunlock");
			flashConfig.unlockUrl = config.optString("unlockurl");

			if (relasePackageInfo != null) {
				flashConfig.releasePackageUri = relasePackageInfo.optString("uri");
				// A missing size is stored as 0, while loadConfig reports a never-saved size as
				// -1.
				flashConfig.releasePackageSize = relasePackageInfo.optInt("size");
				flashConfig.releasePackageDigest = relasePackageInfo.optString("hash");
				flashConfig.releasePackageVersion = relasePackageInfo.optString("version");
				// A release uri containing /platform-rom/ marks the build "official". Any other
				// uri, or no release package at all, gives "folk".
				if (flashConfig.releasePackageUri.contains("/platform-rom/")) {
					flashConfig.devSupport = "official";
				} else {
					flashConfig.devSupport = "folk";
				}
			} else {
				flashConfig.devSupport = "folk";
			}
			
			if (stablePackageInfo != null) {
				flashConfig.stablePackageUri = stablePackageInfo.optString("uri");
				flashConfig.stablePackageSize = stablePackageInfo.optInt("size");
				flashConfig.stablePackageDigest = stablePackageInfo.optString("hash");
				flashConfig.stablePackageVersion = stablePackageInfo.optString("version");
			}

			// recoveryUri and recoveryDigest must end up non-empty for isValid to accept the
			// config.
			flashConfig.recoveryUri = recoveryInfo.optString("uri");
			flashConfig.recoverySize = recoveryInfo.optInt("size");
			flashConfig.recoveryDigest = recoveryInfo.optString("hash");
			flashConfig.supportSdcard = flashInfo.optBoolean("supportSdcard");
			flashConfig.supportPhoneMemory = flashInfo.optBoolean("supportPhoneMemory");
			flashConfig.flashRecoveryCmd = flashInfo.optString("cmd");
			// Turns the entity-encoded line break into a newline. For example, "a&#60;br/&#62;b"
			// becomes "a\nb".
			if (flashConfig.flashRecoveryCmd != null) {
				flashConfig.flashRecoveryCmd = flashConfig.flashRecoveryCmd.replace("&#60;br/&#62;", "\n");
			}
			// On an invalid config nothing is saved and the new-version flag is left as it was.
			if (flashConfig.isValid()) {
				// compared with the stored version before saving overwrites it
				boolean updateNeeded = flashConfig.isUpdateNeeded(context);
				FlashConfig.saveConfig(context, flashConfig);
				if (updateNeeded) {
					// set flag we have new version online
					AppPreferences.setHasNewVersion(context, true);
				} else {
					AppPreferences.setHasNewVersion(context, false);
				}
				ret = true;
				LogUtil.logVerbose("FlashConfig", "flash config valid");
				flashConfig.logConfig();
			} else {
				LogUtil.logVerbose("FlashConfig", "flash config invalid");
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Compares this object's version with the stored one for the package chosen by getPkgVerDl.
	 * Any value other than 100 or 101 returns false. The comparison ignores case, so "V1.2" equals
	 * "v1.2".
	 */
	private boolean isUpdateNeeded(Context context) {
		int dlVer = AppPreferences.getPkgVerDl(context);
		// 100 selects the release package, 101 the stable package
		if ((dlVer == 100 && !releasePackageVersion
				.equalsIgnoreCase(getReleasePackageVersion(context)))
				|| (dlVer == 101 && !stablePackageVersion
						.equalsIgnoreCase(getStablePackageVersion(context)))) {
			return true;
		}
		return false;
	}

	/**
	 * Writes every field with its own commit, so a failure partway leaves earlier fields written.
	 * Only the first result is logged.
	 */
	public static void saveConfig(Context context, FlashConfig config) {

		LogUtil.logVerbose("TAG", "begin set");
		boolean ret = FlashConfig.saveReleasePackageUri(context, config.releasePackageUri);
		LogUtil.logVerbose("FlashConfig", "ret:" + ret);
		ret = FlashConfig.saveReleasePackageSize(context, config.releasePackageSize);
		ret = FlashConfig.saveReleasePackageDigest(context, config.releasePackageDigest);
		ret = FlashConfig.saveReleasePackageVersion(context, config.releasePackageVersion);
		
		ret = FlashConfig.saveStablePackageUri(context, config.stablePackageUri);
		ret = FlashConfig.saveStablePackageSize(context, config.stablePackageSize);
		ret = FlashConfig.saveStablePackageDigest(context, config.stablePackageDigest);
		ret = FlashConfig.saveStablePackageVersion(context, config.stablePackageVersion);

		ret = FlashConfig.saveRecoveryUri(context, config.recoveryUri);
		ret = FlashConfig.saveRecoverySize(context, config.recoverySize);
		ret = FlashConfig.saveRecoveryDigest(context, config.recoveryDigest);
		ret = FlashConfig.saveBootUri(context, config.bootUri);
		ret = FlashConfig.saveBootSize(context, config.bootSize);
		ret = FlashConfig.saveBootDigest(context, config.bootDigest);

		ret = FlashConfig.saveSupportSdcard(context, config.supportSdcard);
		ret = FlashConfig.saveSupportPhoneMemory(context, config.supportPhoneMemory);
		ret = FlashConfig.saveFlashRecoveryCmd(context, config.flashRecoveryCmd);
		ret = FlashConfig.saveYiModel(context, config.yiModel);
		ret = FlashConfig.saveNeedUnlock(context, config.needUnlock);
		ret = FlashConfig.saveUnlockUrl(context, config.unlockUrl);
		ret = FlashConfig.saveDevSupport(context, config.devSupport);
		LogUtil.logVerbose("TAG", "end set");
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Release Packages Information
	// //////////////////////////////////////////////////////////////////////////////
	public static boolean saveReleasePackageUri(Context context, String uri) {
		// Every setter commits synchronously and returns the result of commit. false means the
		// value did not reach storage.
		boolean ret = FlashConfig.editor(context)
				.putString(RELEASE_PACKAGE_URI, uri).commit();
		return ret;
	}

	public static String getReleasePackageUri(Context context) {
		String uri = FlashConfig.prefs(context).getString(RELEASE_PACKAGE_URI,
				"");
		return uri;
	}

	public static boolean saveReleasePackageSize(Context context, int size) {
		boolean ret = FlashConfig.editor(context)
				.putInt(RELEASE_PACKAGE_SIZE, size).commit();
		return ret;
	}

	/**
	 * -1 means no size was ever saved. This differs from the 0 that parseConfig writes for a
	 * missing size.
	 */
	public static int getReleasePackageSize(Context context) {
		int size = FlashConfig.prefs(context).getInt(RELEASE_PACKAGE_SIZE, -1);
		return size;
	}

	public static boolean saveReleasePackageDigest(Context context, String dig) {
		boolean ret = FlashConfig.editor(context)
				.putString(RELEASE_PACKAGE_DIGEST, dig).commit();
		return ret;
	}

	public static String getReleasePackageDigest(Context context) {
		String dig = FlashConfig.prefs(context).getString(
				RELEASE_PACKAGE_DIGEST, "");
		return dig;
	}

	public static boolean saveReleasePackageVersion(Context context, String ver) {
		boolean ret = FlashConfig.editor(context)
				.putString(RELEASE_PACKAGE_VERSION, ver).commit();
		return ret;
	}

	public static String getReleasePackageVersion(Context context) {
		String ver = FlashConfig.prefs(context).getString(
				RELEASE_PACKAGE_VERSION, "");
		return ver;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Stable Package Information
	// //////////////////////////////////////////////////////////////////////////////
	public static boolean saveStablePackageUri(Context context, String uri) {
		boolean ret = FlashConfig.editor(context)
				.putString(STABLE_PACKAGE_URI, uri).commit();
		return ret;
	}

	public static String getStablePackageUri(Context context) {
		String uri = FlashConfig.prefs(context).getString(STABLE_PACKAGE_URI,
				"");
		return uri;
	}

	public static boolean saveStablePackageSize(Context context, int size) {
		boolean ret = FlashConfig.editor(context)
				.putInt(STABLE_PACKAGE_SIZE, size).commit();
		return ret;
	}

	public static int getStablePackageSize(Context context) {
		int size = FlashConfig.prefs(context).getInt(STABLE_PACKAGE_SIZE, -1);
		return size;
	}

	public static boolean saveStablePackageDigest(Context context, String dig) {
		boolean ret = FlashConfig.editor(context)
				.putString(STABLE_PACKAGE_DIGEST, dig).commit();
		return ret;
	}

	public static String getStablePackageDigest(Context context) {
		String dig = FlashConfig.prefs(context).getString(
				STABLE_PACKAGE_DIGEST, "");
		return dig;
	}

	public static boolean saveStablePackageVersion(Context context, String ver) {
		boolean ret = FlashConfig.editor(context)
				.putString(STABLE_PACKAGE_VERSION, ver).commit();
		return ret;
	}

	public static String getStablePackageVersion(Context context) {
		String ver = FlashConfig.prefs(context).getString(
				STABLE_PACKAGE_VERSION, "");
		return ver;
	}

	// //////////////////////////////////////////////////////////////////////////////
	public static boolean saveRecoveryUri(Context context, String uri) {
		boolean ret = FlashConfig.editor(context)
				.putString(RECOVERY_URI, uri).commit();
		return ret;
	}

	public static String getRecoveryUri(Context context) {
		String uri = FlashConfig.prefs(context).getString(RECOVERY_URI, "");
		return uri;
	}

	public static boolean saveRecoverySize(Context context, int size) {
		boolean ret = FlashConfig.editor(context)
				.putInt(RECOVERY_SZIE, size).commit();
		return ret;
	}

	public static int getRecoverySize(Context context) {
		int size = FlashConfig.prefs(context).getInt(RECOVERY_SZIE, -1);
		return size;
	}

	public static boolean saveRecoveryDigest(Context context, String dig) {
		boolean ret = FlashConfig.editor(context)
				.putString(RECOVERY_DIGEST, dig).commit();
		return ret;
	}

	public static String getRecoveryDigest(Context context) {
		String dig = FlashConfig.prefs(context).getString(RECOVERY_DIGEST, "");
		return dig;
	}

	public static boolean saveBootUri(Context context, String uri) {
		boolean ret = FlashConfig.editor(context).putString(BOOT_URI, uri)
				.commit();
		return ret;
	}

	public static String getBootUri(Context context) {
		String uri = FlashConfig.prefs(context).getString(BOOT_URI, "");
		return uri;
	}

	/**
	 * The boot size is kept as a string, unlike the int sizes of the packages and recovery.
	 * parseConfig never fills the boot fields, so after it runs they hold empty strings.
	 */
	public static boolean saveBootSize(Context context, String size) {
		boolean ret = FlashConfig.editor(context).putString(BOOT_SIZE, size)
				.commit();
		return ret;
	}

	public static String getBootSize(Context context) {
		String size = FlashConfig.prefs(context).getString(BOOT_SIZE, "");
		return size;
	}

	public static boolean saveBootDigest(Context context, String dig) {
		boolean ret = FlashConfig.editor(context).putString(BOOT_DIGEST, dig)
				.commit();
		return ret;
	}

	public static String getBootDigest(Context context) {
		String dig = FlashConfig.prefs(context).getString(BOOT_DIGEST, "");
		return dig;
	}

	public static boolean saveSupportSdcard(Context context, boolean support) {
		boolean ret = FlashConfig.editor(context)
				.putBoolean(SUPPORT_SDCARD, support).commit();
		return ret;
	}

	/**
	 * Defaults to true when the key is absent, unlike the false a new FlashConfig starts with.
	 */
	public static boolean getSupportSdcard(Context context) {
		boolean ret = FlashConfig.prefs(context)
				.getBoolean(SUPPORT_SDCARD, true);
		return ret;
	}

	public static boolean saveSupportPhoneMemory(Context context, boolean support) {
		boolean ret = FlashConfig.editor(context)
				.putBoolean(SUPPORT_PHONE_MEMORY, support).commit();
		return ret;
	}
	
	/**
	 * Same default of true as getSupportSdcard.
	 */
	public static boolean getSupportPhoneMemory(Context context) {
		boolean ret = FlashConfig.prefs(context)
				.getBoolean(SUPPORT_PHONE_MEMORY, true);
		return ret;
	}

	public static String getFlashRecoveryCmd(Context context) {
		String ret = FlashConfig.prefs(context).getString(FLASH_RECOVERY_CMD,
				"");
		return ret;
	}

	public static boolean saveFlashRecoveryCmd(Context context, String cmd) {
		boolean ret = FlashConfig.editor(context)
				.putString(FLASH_RECOVERY_CMD, cmd).commit();
		return ret;
	}

	public static boolean needsBoot(Context context) {
		boolean ret = FlashConfig.prefs(context).getBoolean(NEED_BOOT, false);
		return ret;
	}
	
	/**
	 * Reads the same key as YI_MODEL, written out literally, so both must stay identical.
	 */
	public static String getYiModel(Context context) {
		String yiModel = FlashConfig.prefs(context).getString("com.baidu.rom.flash.yi.model", "");
		return yiModel;
	}

	public static boolean saveYiModel(Context context, String yiModel) {
		boolean ret = FlashConfig.editor(context)
				.putString(YI_MODEL, yiModel).commit();
		return ret;
	}
	
	public static String getUnlockUrl(Context context) {
		String unlockUrl = FlashConfig.prefs(context).getString(UNLOCK_URL, "");
		return unlockUrl;
	}

	public static boolean saveUnlockUrl(Context context, String unlockUrl) {
		boolean ret = FlashConfig.editor(context)
				.putString(UNLOCK_URL, unlockUrl).commit();
		return ret;
	}
	
	/**
	 * Returns false whenever the confirm flag is set. Otherwise it returns the stored need-unlock
	 * flag, or false if absent.
	 */
	public static Boolean getNeedUnlock(Context context) {
		Boolean needUnlockConfirm = getNeedUnlockConfirm(context);
		if (needUnlockConfirm) {
			return Boolean.valueOf(false);
		} else {
			return FlashConfig.prefs(context).getBoolean(NEED_UNLOCK, false);
		}
	}
	
	/**
	 * Stores the raw flag. Readers only see it while the confirm flag is false.
	 */
	public static boolean saveNeedUnlock(Context context, Boolean needUnlock) {
		boolean ret = FlashConfig.editor(context)
				.putBoolean(NEED_UNLOCK, needUnlock).commit();
		return ret;
	}
	
	public static Boolean getNeedUnlockConfirm(Context context) {
		Boolean ret = FlashConfig.prefs(context).getBoolean(NEED_UNLOCK_CONFIRM, false);
		return ret;
	}

	public static boolean saveNeedUnlockConfirm(Context context, Boolean needUnlockConfirm) {
		boolean ret = FlashConfig.editor(context)
				.putBoolean(NEED_UNLOCK_CONFIRM, needUnlockConfirm).commit();
		return ret;
	}
	
	public static String getDevSupport(Context context) {
		String ret = FlashConfig.prefs(context).getString(DEV_SUPPORT, "");
		return ret;
	}

	/**
	 * parseConfig writes only "official" or "folk". The value is empty if no config was ever
	 * saved.
	 */
	public static boolean saveDevSupport(Context context, String devSupport) {
		boolean ret = FlashConfig.editor(context)
				.putString(DEV_SUPPORT, devSupport).commit();
		return ret;
	}
	
	/**
	 * Rebuilds every field from preferences. Missing sizes become -1, the support flags become
	 * true, and strings become "".
	 */
	public static FlashConfig loadConfig(Context context) {
		FlashConfig config = new FlashConfig();
		config.releasePackageUri = FlashConfig.getReleasePackageUri(context);
		config.releasePackageSize = FlashConfig.getReleasePackageSize(context);
		config.releasePackageDigest = FlashConfig.getReleasePackageDigest(context);
		config.releasePackageVersion = FlashConfig.getReleasePackageVersion(context);
		config.stablePackageUri = FlashConfig.getStablePackageUri(context);
		config.stablePackageSize = FlashConfig.getStablePackageSize(context);
		config.stablePackageDigest = FlashConfig.getStablePackageDigest(context);
		config.stablePackageVersion = FlashConfig.getStablePackageVersion(context);
		config.recoveryUri = FlashConfig.getRecoveryUri(context);
		config.recoverySize = FlashConfig.getRecoverySize(context);
		config.recoveryDigest = FlashConfig.getRecoveryDigest(context);
		config.bootUri = FlashConfig.getBootUri(context);
		config.bootSize = FlashConfig.getBootSize(context);
		config.bootDigest = FlashConfig.getBootDigest(context);
		config.supportSdcard = FlashConfig.getSupportSdcard(context);
		config.supportPhoneMemory = FlashConfig.getSupportPhoneMemory(context);
		config.flashRecoveryCmd = FlashConfig.getFlashRecoveryCmd(context);
		config.yiModel = FlashConfig.getYiModel(context);
		config.unlockUrl = FlashConfig.getUnlockUrl(context);
		// This value has passed through the confirm override, so it can differ from what
		// saveNeedUnlock stored.
		config.needUnlock = FlashConfig.getNeedUnlock(context);
		config.devSupport = FlashConfig.getDevSupport(context);
		return config;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call opens a fresh editor on the same file. Changes reach storage only when the caller
	 * commits.
	 */
	private static SharedPreferences.Editor editor(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.edit();
	}

	public void logConfig() {
		LogUtil.logVerbose("FlashConfig", "=================FlashConfig start==================");
		LogUtil.logVerbose("FlashConfig", "mReleasePackageUri: " + releasePackageUri);
		LogUtil.logVerbose("FlashConfig", "mReleasePackageSize: " + releasePackageSize);
		LogUtil.logVerbose("FlashConfig", "mReleasePackageDigest: " + releasePackageDigest);
		LogUtil.logVerbose("FlashConfig", "mReleasePackageVersion: " + releasePackageVersion);
		LogUtil.logVerbose("FlashConfig", "mStablePackageUri: " + stablePackageUri);
		LogUtil.logVerbose("FlashConfig", "mStablePackageSize: " + stablePackageSize);
		LogUtil.logVerbose("FlashConfig", "mStablePackageDigest: " + stablePackageDigest);
		LogUtil.logVerbose("FlashConfig", "mStablePackageVersion: " + stablePackageVersion);
		LogUtil.logVerbose("FlashConfig", "mRecoveryUri: " + recoveryUri);
		LogUtil.logVerbose("FlashConfig", "mRecoverySize: " + recoverySize);
		LogUtil.logVerbose("FlashConfig", "mRecoveryDigest: " + recoveryDigest);
		LogUtil.logVerbose("FlashConfig", "mBootUri: " + bootUri);
		LogUtil.logVerbose("FlashConfig", "mBootSize: " + bootSize);
		LogUtil.logVerbose("FlashConfig", "mBootDigest: " + bootDigest);
		LogUtil.logVerbose("FlashConfig", "mSupportSdcard: " + supportSdcard);
		LogUtil.logVerbose("FlashConfig", "mSupportPhoneMemory: " + supportPhoneMemory);
		LogUtil.logVerbose("FlashConfig", "mFlashRecoveryCmd: " + flashRecoveryCmd);
		LogUtil.logVerbose("FlashConfig", "mYiModel: " + yiModel);
		LogUtil.logVerbose("FlashConfig", "mDevSupport: " + devSupport);
		LogUtil.logVerbose("FlashConfig", "=================FlashConfig end====================");
	}

	/**
	 * Only the recovery uri and digest are checked. The package and boot fields may be empty in a
	 * valid config.
	 */
	public boolean isValid() {
		if (Util.isEmptyString(recoveryUri)
				|| Util.isEmptyString(recoveryDigest)) {
			return false;
		} 
		return true;
	}
}
