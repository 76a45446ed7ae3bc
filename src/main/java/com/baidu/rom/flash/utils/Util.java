/*
 * Helpers for a ROM download-and-flash app, covering status notifications, storage detection,
 * service intents, device and network checks, and lookup of release or stable package details. The
 * saved package type from AppPreferences picks between the release and stable values in
 * FlashConfig; most file-name, URL, size, digest and title helpers branch on it. Storage code
 * reads /proc/mounts and /proc/partitions to decide whether a path lies on the removable card
 * (mmcblk1), and adaptPath, getDefaultWorkspacePath and isSdcardAvailable build on that test.
 * Download, cancel and flash requests are sent as intents to FlashService. The notification
 * builders all target ExternalReceiver through the same PendingIntent identity.
 */
package com.baidu.rom.flash.utils;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.receiver.ExternalReceiver;
import com.baidu.rom.flash.service.FlashService;
import com.baidu.rom.flash.ui.ROMDownloadingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	private static final String TAG = Util.class.getSimpleName();
	/**
	 * Lowercase hex characters, indexed by a 4-bit nibble value from 0 to 15.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * One 1 MiB read buffer held in a static field and reused by every computeFileDigest call, so
	 * no buffer is allocated per file.
	 */
	private static final byte[] BUFFER = new byte[1024 * 1024];

	/**
	 * Rebuilds the current notification from saved preferences (status, time, progress and
	 * result), so it can be recreated without the download state in memory. Returns null for any
	 * status other than 1000, 1001 or 1002.
	 */
	public static Notification buildStatusNotification(Context context) {
		int status = AppPreferences.getNotificationStatus(context);
		Notification n = null;
		long when = AppPreferences.getNotificationTime(context);
		Intent intent = new Intent(
				"com.baidu.rom.flash.notification.clicked");
		intent.setClassName(context.getPackageName(),
				ExternalReceiver.class.getName());

		String msg = null;
		LogUtil.logDebug(TAG, "getNotificationStatus:" + status);
		// 1000 gives the ongoing progress layout with the saved percentage. 1001 gives an
		// auto-cancelling notification with the paused text. 1002 gives an auto-cancelling one
		// showing success when the saved result is 0 and failure for any other result.
		switch (status) {
		case 1000:
			n = buildProgressNotification(
					context,
					null,
					AppPreferences.getNotificationProgress(context));
			break;
		case 1001:
			n = new Notification(R.drawable.notification_icon, "", when);
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			msg = getVersionTitle(context);
			String statusDescription = context.getString(R.string.paused);
			// The extra is true here and false in buildProgressNotification, which tells
			// ExternalReceiver which kind of notification was tapped.
			intent.putExtra("com.baidu.rom.flash.clean.notification", true);
			// Every builder here uses request code 0 with the same action and component, so
			// Android treats these as one PendingIntent; FLAG_UPDATE_CURRENT replaces its extras
			// with those of the intent built most recently.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(context, msg, statusDescription, contentIntent);
			break;
		case 1002:
			n = new Notification(R.drawable.notification_icon, "", when);
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			msg = getVersionTitle(context);
			String noteText = AppPreferences.getNotificationResult(context) == 0 ? context
					.getString(R.string.download_successed) : context
					.getString(R.string.download_failed);
			context.getString(R.string.paused);
			intent.putExtra("com.baidu.rom.flash.clean.notification", true);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(context, msg, noteText, pi);
			break;
		default:
			LogUtil.logDebug(TAG, "to default status haven't processed.");
			break;
		}
		return n;
	}

	/**
	 * A saved package type of 100 gives the release label plus the release version. Any other
	 * value gives the stable label plus the stable version.
	 */
	public static String getVersionTitle(Context context) {
		String fileName = "";
		if (100 == AppPreferences.getPkgVerDl(context)) {
			fileName = context.getString(R.string.public_release)
					+ FlashConfig.getReleasePackageVersion(context);
		} else {
			fileName = context.getString(R.string.public_stable)
					+ FlashConfig.getStablePackageVersion(context);
		}
		return fileName;
	}

	/**
	 * Falls back to a fixed string of fifteen zeros when telephony reports no ID. The second
	 * getDeviceId call is the one whose value is returned.
	 */
	public static String getDeviceId(Context context) {
		String deviceId;
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = (telephonyManager.getDeviceId() != null) ? telephonyManager
				.getDeviceId() : "000000000000000";
		return deviceId;
	}

	/**
	 * Maps download-service error codes to message resources: 1, 2, 4 and 6 to 9 give the
	 * unstable-network text, 3 gives the write-failure text, and 10 gives the low-space text. Any
	 * other code, 5 included, returns -1, which is not a valid resource ID, so callers must check
	 * for it first.
	 */
	public static int getErrorStringRes(int errCode) {
		int resId = -1;
		switch (errCode) {
			case 1: // fall through
			case 2: // fall through
			case 4: // fall through
			case 6: // fall through
			case 7: // fall through
			case 8: // fall through
			case 9:
				resId = R.string.network_unstable;
				break;
			case 3:
				resId = R.string.file_write_failed;
				break;
			case 10:
				resId = R.string.no_enough_space1;
				break;
			default:
				LogUtil.logDebug(TAG,
						"not processed err code from download service:"
								+ errCode);
				break;
		}
		return resId;
	}

	/**
	 * Mutates and returns the notification passed in, or a new one when null. The bar maximum is
	 * 100, so progress is a percentage; for example 45 fills 45/100 of the bar and shows "45%". A
	 * new RemoteViews replaces the content view on each call.
	 */
	public static Notification buildProgressNotification(Context context, Notification notification, int progress) {
		if(notification == null) {
			notification = new Notification();
			LogUtil.logDebug(TAG, "create new Notification");
		}
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.notification_icon;
		notification.tickerText = context.getString(R.string.downloading);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		contentView.setTextViewText(R.id.status, context.getString(R.string.downloading));
		contentView.setTextViewText(R.id.progress, progress + "%");
		contentView.setTextViewText(R.id.title, getVersionTitle(context));
		contentView.setImageViewResource(R.id.app_icon, R.drawable.notification_icon);
		notification.contentView = contentView;
		Intent intent = new Intent("com.baidu.rom.flash.notification.clicked");
		intent.setClassName(context.getPackageName(), ExternalReceiver.class.getName());
		intent.putExtra("com.baidu.rom.flash.clean.notification", false);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		return notification;
	}

	/**
	 * Ongoing notification with a tap intent that carries no clean extra. A null title falls back
	 * to the version title and null content falls back to the download-failed text.
	 */
	public static Notification buildNotification(Context context, String title, String content) {
		Notification notification = new Notification(R.drawable.notification_icon, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		if(title == null) {
			title = getVersionTitle(context);
		}

		if(content == null) {
			content = context.getString(R.string.download_failed);
		}

		Intent intent = new Intent("com.baidu.rom.flash.notification.clicked");
		intent.setClassName(context.getPackageName(), ExternalReceiver.class.getName());

		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, pending);
		return notification;
	}

	/**
	 * Values above 10485.76 bytes (0.01 MiB) are shown in MB and smaller ones in KB. The float
	 * text is cut after two decimals without rounding. For example 1536000 bytes is 1.4648438 MiB,
	 * shown as "1.46MB", and 5000 bytes is 4.8828125 KiB, shown as "4.88KB".
	 */
	public static String formatSize(long size) {
		String strFormatSize = "";
		String tmp;
		int indexTmp;
		if (size > (1024 * 1024 * 0.01)) {
			float fSize = new Float(size).floatValue() / (1024 * 1024);
			tmp = Float.valueOf(fSize).toString();
			indexTmp = tmp.indexOf(".");
			int precisionSize = 2;
			// Truncation only runs when the text has a digit after the point. If there are fewer
			// than two decimals the whole string is kept: "4.0" has length 3, which is below
			// indexTmp + 3 = 4, so it stays "4.0".
			if ((indexTmp > 0) && (indexTmp < tmp.length() - 1)) {
				int len = 0;
				if (tmp.length() >= indexTmp + 1 + precisionSize) {
					len = indexTmp + 1 + precisionSize;
				} else {
					len = tmp.length();
				}				
				tmp = tmp.substring(0, len);
			}
			strFormatSize = tmp + "MB";
		} else {
			float fSize = new Float(size).floatValue() / (1024);
			tmp = Float.valueOf(fSize).toString();
			indexTmp = tmp.indexOf(".");
			int precisionSize = 2;
			if ((indexTmp > 0) && (indexTmp < tmp.length() - 1)) {
				int len = 0;
				if (tmp.length() >= indexTmp + 1 + precisionSize) {
					len = indexTmp + 1 + precisionSize;
				} else {
					len = tmp.length();
				}
				
				tmp = tmp.substring(0, len);
			}
			strFormatSize = tmp + "KB";
		}
		return strFormatSize;
	}

	public static String getSystemProperty(String key) {
		return SystemProperties.get(key);
	}

	/**
	 * Rewrites an absolute storage path into a "/sdcard" or "/sdcard2" prefixed form. The card
	 * mount point found by getExternalSdPath is tried first and always maps to "/sdcard"; in that
	 * case the later steps are skipped.
	 */
	public static String adaptPath(String path, Context context) {
		String destPath = path;
		boolean noNeedExtHandle = false;
		LogUtil.logDebug(TAG, "path adaption input: " + destPath);

		boolean pathOnSdcard = isPathOnSdcard(destPath);
		String externalSdPath = getExternalSdPath();
		LogUtil.logDebug(TAG, "pathOnSdcard: " + pathOnSdcard + ", " + "get externalSdPath: " + externalSdPath);
		if (!externalSdPath.isEmpty() && destPath.startsWith(externalSdPath)) {
			destPath = "/sdcard" + destPath.substring(externalSdPath.length());
			LogUtil.logDebug(TAG, "On external_sd, path adaption output: " + destPath);
		} else {
			// Prefixes are compared in lowercase, while the original path is cut by the prefix
			// length, so the tail keeps its case. For example "/Storage/SDcard0/rom.zip" becomes
			// "/sdcard/rom.zip".
			String lowerCaseDestPath = destPath.toLowerCase();
			if (lowerCaseDestPath.startsWith("/mnt/sdcard")) {
				destPath = "/sdcard" + destPath.substring("/mnt/sdcard".length());
			} else if (lowerCaseDestPath.startsWith("/storage/sdcard0")) {
				destPath = "/sdcard" + destPath.substring("/storage/sdcard0".length());
			} else if (lowerCaseDestPath.startsWith("/storage/extsdcard")) {
				destPath = "/sdcard" + destPath.substring("/storage/extsdcard".length());
			} else if (lowerCaseDestPath.startsWith("/mnt/extsdcard")) {
				destPath = "/sdcard" + destPath.substring("/mnt/extsdcard".length());
			} else if (lowerCaseDestPath.startsWith("/storage/sdcard1")) {
				destPath = "/sdcard" + destPath.substring("/storage/sdcard1".length());
			} else if (lowerCaseDestPath.startsWith("/storage/emulated/0")) {
				destPath = "/sdcard2" + destPath.substring("/storage/emulated/0".length());
			} else if (lowerCaseDestPath.startsWith("/storage/emulated/legacy")) {
				destPath = "/sdcard2" + destPath.substring("/storage/emulated/legacy".length());
			} else if (lowerCaseDestPath.startsWith("/mnt/emmc")) {
				destPath = "/sdcard" + destPath.substring("/mnt/emmc".length());
			}
			LogUtil.logDebug(TAG, "First handled get destPath: " + destPath);

			// Models matched here skip the final swap between /sdcard and /sdcard2. The next check
			// also rewrites one card mount layout directly from the original path.
			String phoneModel = readBuildProperty("ro.product.model");
			if (phoneModel.contains("Nexus_S") || phoneModel.contains("Nexus_M")
					|| phoneModel.contains("Nexus S") || phoneModel.contains("Yi Phone")) {
				noNeedExtHandle = true;
			}
			// coolpad: externalstorage == /mnt/sdcard/external_sd
			if (phoneModel.toLowerCase().contains("coolpad") && path.startsWith("/mnt/sdcard/external_sd/")) {
				destPath = path.replace("/mnt/sdcard/external_sd/", "/sdcard/");
				noNeedExtHandle = true;
			}
			// only phone memory is supported: keep the path on /sdcard/
			if (!FlashConfig.getSupportSdcard(context) && FlashConfig.getSupportPhoneMemory(context)) {
				pathOnSdcard = true;
				LogUtil.logDebug(TAG, "Just suporrting phone memory.");
			}
			LogUtil.logDebug(TAG, "noNeedExtHandle: " + noNeedExtHandle + ", pathOnSdcard:"
					+ pathOnSdcard);
			// The prefix is swapped to match the card test. For example "/storage/sdcard0/a.zip"
			// first becomes "/sdcard/a.zip", then becomes "/sdcard2/a.zip" when the path is not on
			// mmcblk1. The replace call changes every occurrence, not only the leading one.
			if (!noNeedExtHandle) {
				LogUtil.logDebug(TAG, "Path need further handling.");
				if (pathOnSdcard) {
					if (destPath.startsWith("/sdcard2/")) {
						destPath = destPath.replace("/sdcard2/", "/sdcard/");
					}
				} else {
					if (destPath.startsWith("/sdcard/")) {
						destPath = destPath.replace("/sdcard/", "/sdcard2/");
					}
				}
			}
			LogUtil.logDebug(TAG, "path adaption output: " + destPath);
		}
		return destPath;
	}

	/**
	 * Returns the lowercase hex digest of the file, with the algorithm name passed straight to
	 * MessageDigest. A missing file, an unknown algorithm or a read error gives "".
	 */
	public static String computeFileDigest(String filePath, String algorithm) {
		String sha1sum = "";
		File f = new File(filePath);
		if (f.exists()) {
			long sTime = System.currentTimeMillis();
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(f);
				MessageDigest sha1 = MessageDigest.getInstance(algorithm);

				int len;
				// Reads until read returns 0 or -1. Only the first len bytes of the shared buffer
				// are fed to the digest, so data left over from an earlier, longer read is
				// ignored.
				while ((len = fis.read(BUFFER)) > 0) {
					sha1.update(BUFFER, 0, len);
				}

				sha1sum = toHexString(sha1.digest());
			} catch (FileNotFoundException e) {
				LogUtil.logException(TAG, e);
			} catch (NoSuchAlgorithmException e) {
				LogUtil.logException(TAG, e);
			} catch (IOException e) {
				LogUtil.logException(TAG, e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
						fis = null;
					} catch (IOException e) {
						LogUtil.logException(TAG, e);
					}
				}
			}

			long eTime = System.currentTimeMillis();
			LogUtil.logDebug(TAG, f.getAbsolutePath() + " sha1sum " + sha1sum + " using " + (eTime - sTime) + "ms.");
		}
		return sha1sum;
	}

	/**
	 * Each byte becomes two characters, high nibble first. For example 0xA5 gives "a5", and -1
	 * gives "ff" because the mask removes the sign extension before the shift.
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * The status is saved before the activity starts, so it is already stored when
	 * ROMDownloadingActivity is launched.
	 */
	public static void startDownloadingActivity(Activity activity, int status) {
		AppPreferences.setActivityStatus(activity, status);
		Intent intent = new Intent(activity, ROMDownloadingActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The cast requires loading_anim to load as an AnimationSet, otherwise a ClassCastException is
	 * thrown. The linear interpolator replaces the one from the resource and gives a constant
	 * speed.
	 */
	public static void startLoadingAnimation(Context context, ImageView spinner) {
		Animation animation = (AnimationSet) AnimationUtils.loadAnimation(
				context, R.anim.loading_anim);
		animation.setInterpolator(new LinearInterpolator());
		spinner.startAnimation(animation);
	}
	
	/**
	 * Asks FlashService to run the given action on filePath, always with progress shown. The
	 * expected digest travels with the request.
	 */
	public static void startFlashAction(Context context, String action, String filePath,
			String expectedDigest) {
		Intent buildService = new Intent(context, FlashService.class);
		buildService.setAction(action);
		buildService.putExtra("com.baidu.rom.flash.file.path", filePath);
		buildService.putExtra("com.baidu.rom.flash.show.progress", true);
		// assign the digest value of the file to be flashed
		buildService.putExtra("com.baidu.rom.flash.expected.digest", expectedDigest);
		context.startService(buildService);
	}

	/**
	 * Any existing file at filePath is deleted before the request is sent, whatever the resuming
	 * flag says. The URL, target name and the three flags go to FlashService under the download
	 * action.
	 */
	public static void startDownload(Context context, String filePath,
			String url, boolean showing, boolean resuming, boolean showNotifi) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		
		Intent buildService = new Intent(context, FlashService.class);
		buildService.setAction("com.baidu.rom.flash.download");
		buildService.putExtra("com.baidu.rom.flash.request.uri", url);
		buildService
				.putExtra("com.baidu.rom.flash.local.file.name", filePath);
		buildService
				.putExtra("com.baidu.rom.flash.show.progress", showing);
		buildService
				.putExtra("com.baidu.rom.flash.resume.download", resuming);
		buildService.putExtra("com.baidu.rom.flash.show.notification",
				showNotifi);
		context.startService(buildService);
	}

	/**
	 * The flag tells FlashService whether to delete the partial file as well as stop.
	 */
	public static void cancelDownload(Context context, boolean cancelAndDelete) {
		Intent buildService = new Intent(context, FlashService.class);
		buildService.setAction("com.baidu.rom.flash.cancel.download");
		buildService.putExtra("com.baidu.rom.flash.cancel.and.delete.file", cancelAndDelete);
		context.startService(buildService);
	}

	/**
	 * True as soon as any known network is in the CONNECTED state. A missing manager or a null
	 * list gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			LogUtil.logInfo(TAG, "ConnectivityManager is not exsited!");
			return false;
		}
		NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		for (int index = 0, len = networkInfo.length; index < len; index++) {
			if (networkInfo[index].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * batteryLow is a fraction of full charge, for example 0.2. Charging and full states both
	 * count as not discharging. The sticky battery broadcast is read by registering a null
	 * receiver, so nothing stays registered.
	 */
	public static boolean isBatteryLowAndDischarging(Context mContext,
			double batteryLow) {
		Intent batteryStatus = mContext.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		boolean isBatteryLowAndDischarging = false;
		if (batteryStatus != null) {
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,
					-1);
			boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);
			LogUtil.logDebug(TAG, "isCharging:" + isCharging);
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,
					-1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,
					-1);
			// Level 15 on scale 100 gives 0.15, which is below a threshold of 0.2. If both extras
			// are missing, -1 / -1 gives 1.0 and the result is false.
			float batteryPct = level / (float) scale;
			LogUtil.logDebug(TAG, "batteryPct:" + batteryPct);
			isBatteryLowAndDischarging = !isCharging && batteryPct < batteryLow;
		}
		return isBatteryLowAndDischarging;
	}

	/**
	 * Permissive check: true when no restriction is set, when the authenticator check passes, or
	 * when the incremental build string contains the restriction text. For example, restriction
	 * "eng" matches incremental "1234.eng".
	 */
	public static boolean isVersionRestricted(Context context, String versionRestrict) {
		LogUtil.logDebug(TAG, "versionRestrict: " + versionRestrict);
		return isEmptyString(versionRestrict) ||
				hasBaiduAccount(context) ||
				readBuildProperty("ro.build.version.incremental").contains(versionRestrict);
	}

	/**
	 * Only the bytes still missing must fit in the free space of the parent directory. For
	 * example, with a 100 MB file, 40 MB already present and 70 MB free, 70 - 60 > 0 gives true.
	 * An empty path gives false, and so does equal space.
	 */
	public static boolean hasEnoughSpace(Context context, String filePath, long fileSize) {
		boolean isEnough = false;
		if (TextUtils.isEmpty(filePath)) {
			return isEnough;
		}
		File localFile = new File(filePath);
		long currentSize = 0;
		if(localFile != null && localFile.exists()) {
			currentSize = localFile.length();
		}
		String filePathParent = localFile.getParent();
		long availableSize = getAvailableSpace(filePathParent);

		if(availableSize - (fileSize - currentSize) > 0) {
			isEnough = true;
		}
		return isEnough;
	}

	public static boolean isOnSdcard(File file) {
		return isPathOnSdcard(file.getAbsolutePath());
	}

	/**
	 * Short text for error codes, used for logging or reporting. Codes 5, 7, 10 and all others
	 * give "" after a debug log.
	 */
	public static String getErrorDescription(int errCode) {
		String description = "";
		switch (errCode) {
			case 1:
				description = "client protocol e";
				break;
			case 2:
				description = "illegal arg e";
				break;
			case 3:
				description = "io e";
				break;
			case 4:
				description = "e";
				break;
			case 6:
				description = "null pointer e";
				break;
			case 8:
				description = "sock timeout e";
				break;
			case 9:
				description = "sock e";
				break;
			default:
				LogUtil.logDebug(TAG, "not processed err code from download service:" + errCode);
				break;
		}
		return description;
	}

	/**
	 * Scans /system/build.prop for the first line starting with key, so a key that is a prefix of
	 * a longer key can match that longer line. A missing file or key gives "".
	 */
	public static String readBuildProperty(String key) {
		String ret = "";
		File file = new File("/system/build.prop");
		if (file.exists()) {
			FileReader reader = null;
			try {
				reader = new FileReader(file);
				BufferedReader br = new BufferedReader(reader);
				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.startsWith(key)) {
						LogUtil.logDebug(TAG, "found " + key + ": " + line);
						// Takes the text between the first and second '=' only. For example
						// "ro.product.model=X1" gives "X1".
						ret = line.split("=")[1];
						break;
					}
				}
			} catch (FileNotFoundException fe) {
				LogUtil.logDebug(TAG, "catch FileNotFoundException: " + fe.getMessage());
				LogUtil.logException(TAG, fe);
			} catch (IOException ioe) {
				LogUtil.logDebug(TAG, "catch IOException: " + ioe.getMessage());
				LogUtil.logException(TAG, ioe);
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException ioe) {
					LogUtil.logException(TAG, ioe);
				}
			}
		}

		return ret;
	}

	/**
	 * Checks the connection state, not whether the radio is on; isWifiEnabled checks the radio.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			LogUtil.logInfo(TAG, "ConnectivityManager is not exsited!");
			return false;
		}
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * Type 0 and any unknown type keep the debug label.
	 */
	public static int getRomTypeRes(int romType) {
		int romTypeRes = R.string.rom_type_debug;
		switch (romType) {
			case 1:
				romTypeRes = R.string.rom_type_inner_test;
				break;
			case 2:
				romTypeRes = R.string.rom_type_release;
				break;
			case 3:
				romTypeRes = R.string.rom_type_stable;
				break;
			case 4:
				romTypeRes = R.string.rom_type_folk_baidu;
				break;
			case 5:
				romTypeRes = R.string.rom_type_not_baidu;
				break;
			default:
				break;
		}
		return romTypeRes;
	}

	/**
	 * Returns "" unless external storage is in the mounted state.
	 */
	public static String getExternalStoragePath() {
		String absoluteStoragePath = "";
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			absoluteStoragePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		return absoluteStoragePath;
	}

	/**
	 * A null or non-numeric string makes parseLong throw NumberFormatException, which is logged,
	 * and "" is returned.
	 */
	public static String formatSizeString(String paramFileSize) {
		String fileSize = "";
		try {
			long fSize =  Long.parseLong(paramFileSize);
			fileSize = Util.formatSize(fSize);
		} catch(NumberFormatException e) {
			LogUtil.logDebug(TAG, e.getMessage());
		}
		return fileSize;
	}

	/**
	 * Same test as isWifiConnected, applied to the mobile data network.
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			LogUtil.logInfo(TAG, "ConnectivityManager is not exsited!");
			return false;
		}
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * The result of delete is not checked.
	 */
	public static void deleteFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Returns true whenever external storage reports mounted. Only when it is not mounted does it
	 * look for entries accepted by WritableDirFilter under the root derived by getSdcardRootPath.
	 */
	public static boolean hasLocalRomFiles() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(getSdcardRootPath());
			if (dir != null && dir.exists()) {
				File[] files = dir.listFiles(new WritableDirFilter());
				if (files != null && files.length > 0) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/*
	 * Checks whether the workspace storage can be used.
	 */
	public static boolean isSdcardAvailable(Context mContext) {
		// Any exception, including a failed create or write, is caught below and gives false.
		boolean available = false;
		try {
			String workspacePath = AppPreferences.getCurrentWorkspace(mContext);
			if (workspacePath != null) {
				// The trailing slash is needed because the probe name is appended by plain
				// concatenation.
				if (!workspacePath.endsWith("/")) {
					workspacePath += "/";
				}
				// The workspace kind must be enabled in the config: card paths need card support
				// and other paths need phone-memory support.
				if ((isPathOnSdcard(workspacePath) && FlashConfig.getSupportSdcard(mContext))||
						(!isPathOnSdcard(workspacePath) && FlashConfig.getSupportPhoneMemory(mContext))) {
					File filepath = new File(workspacePath
							+ ".test_sdcard_available_file");
					LogUtil.logDebug(TAG, "in isSdcardAvailable() filepath is:" + filepath.getAbsolutePath());
					// An existing probe file counts as available with no new write. Otherwise
					// parent directories are created and one byte is written to prove the location
					// is writable.
					if (filepath.exists()) {
						available = true;
					} else {
						File parentDir = filepath.getParentFile();
						if (!parentDir.exists()) {
							parentDir.mkdirs();
						}

						filepath.setReadable(true, false);
						filepath.setWritable(true, false);
						FileOutputStream w = null;
						w = new FileOutputStream(filepath);
						try {
							w.write('z');
						} finally {
							w.close();
						}
						LogUtil.logDebug(TAG, "in isSdcardAvailable() file set ok");
						available = true;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		}

		return available;
	}

	/**
	 * Returns -1 when StatFs throws, for example on a path that does not exist, so the space test
	 * in hasEnoughSpace then normally fails.
	 */
	public static long getAvailableSpace(String path) {
		long availableSpace = -1L;
		try {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both factors are long, so large volumes do not overflow int. For example 4096-byte
			// blocks times 1,000,000 free gives 4,096,000,000.
			availableSpace = availableBlocks * blockSize;
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		}
		return availableSpace;
	}

	/**
	 * Finds the mount point of the removable card in two steps. First it takes the major and minor
	 * numbers of mmcblk1p1, or of mmcblk1 if that partition is absent, from /proc/partitions. Then
	 * it finds the /proc/mounts line whose device contains "major:minor". Returns "" when no card
	 * is found.
	 */
	public static String getExternalSdPath() {
		String externalSdPath = "";
		String majorDeviceIndex = "";
		String minorDeviceIndex = "";

		File fs = new File("/proc/partitions");
		if (fs.exists()) {
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(fs);
				br = new BufferedReader(fr);
				String line = null;
				while ((line = br.readLine()) != null) {
					// Runs of spaces become dashes before the split. For example " 179  1  7634944
					// mmcblk1p1" becomes "-179-1-7634944-mmcblk1p1", so tokens[1] is 179 and
					// tokens[2] is 1.
					line = line.replaceAll(" {1,}", "-");
					String[] tokens = line.split("-");
					// A partition line stops the scan at once. A whole-disk line is only
					// remembered, so a later partition line can still replace it.
					if (line.contains("mmcblk1p1")) {
						majorDeviceIndex = tokens[1];
						minorDeviceIndex = tokens[2];
						break;
					} else if (line.contains("mmcblk1")) { // used if the partition does not exist
						majorDeviceIndex = tokens[1];
						minorDeviceIndex = tokens[2];
					}
				}

				LogUtil.logDebug(TAG, "getExternalSdPath() - majorDeviceIndex: "
						+ majorDeviceIndex + ", minorDeviceIndex: "
						+ minorDeviceIndex);
			} catch (FileNotFoundException fe) {
				LogUtil.logDebug(TAG, "catch FileNotFoundException: " + fe.getMessage());
			} catch (IOException ioe) {
				LogUtil.logDebug(TAG, "catch IOException: " + ioe.getMessage());
			} finally {
				try {
					if (br != null) {
						br.close();
						br = null;
					}
				} catch (IOException ioe) {
					LogUtil.logDebug(TAG, "catch IOException: " + ioe.getMessage());
					LogUtil.logException(TAG, ioe);
				}
			}

			// Without both numbers there is nothing to look up in /proc/mounts.
			if (majorDeviceIndex.isEmpty() || minorDeviceIndex.isEmpty()) {
				return externalSdPath;
			}

			fs = new File("/proc/mounts");
			if (fs.exists()) {
				try {
					fr = new FileReader(fs);
					br = new BufferedReader(fr);
					String line = null;
					while ((line = br.readLine()) != null) {
						// find the info of mmcblk1 or mmcblk1p1
						if (line.contains(majorDeviceIndex + ":" + minorDeviceIndex)) {
							// "secure/asec" also contains mmcblk1's info
							if (!line.contains("secure/asec")) {
								// The second space-separated field of a mounts line is its mount
								// point.
								externalSdPath = line.split(" ")[1];
								break;
							}
						}
					}

					// Reading continues after the matched line. A later line that starts with the
					// found mount point replaces the result with that line's own mount field.
					while ((line = br.readLine()) != null) {
						if (line.startsWith(externalSdPath)) {
							externalSdPath = line.split(" ")[1];
							break;
						}
					}
				} catch (FileNotFoundException fe) {
					LogUtil.logDebug(TAG, "catch FileNotFoundException: " + fe.getMessage());
				} catch (IOException ioe) {
					LogUtil.logDebug(TAG, "catch IOException: " + ioe.getMessage());
				} finally {
					try {
						if (br != null) {
							br.close();
							br = null;
						}
					} catch (IOException ioe) {
						LogUtil.logDebug(TAG, "catch IOException: " + ioe.getMessage());
						LogUtil.logException(TAG, ioe);
					}
				}
			} else {
				LogUtil.logDebug(TAG, "/proc/mounts file does not exist.");
			}
		} else {
			LogUtil.logDebug(TAG, "/proc/partitions file does not exist.");
		}

		LogUtil.logDebug(TAG, "getExternalSdPath() - Get externalSdPath: " + externalSdPath);
		return externalSdPath;
	}

	/**
	 * Reports whether the Wi-Fi radio is on, not whether it is connected. Any exception gives
	 * false.
	 */
	public static boolean isWifiEnabled(Context mContext) {
		boolean wifiEnabled = false;
		try {
			WifiManager wm = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			wifiEnabled = wm.isWifiEnabled();
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		}
		return wifiEnabled;
	}

	/**
	 * The shift by 20 divides by 1,048,576. For example 512 blocks of 4096 bytes is 2,097,152
	 * bytes, which is 2 MB. A null path gives 0.
	 */
	public static int getAvailableMb(String path) {
		long availble = 0;

		if (path != null) {
			StatFs diskInfo = new StatFs(path);
			if (diskInfo != null) {
				long blocSize = diskInfo.getBlockSize();
				long availbleBlocks = diskInfo.getAvailableBlocks();
				availble = (blocSize * availbleBlocks) >>> 20;
			}
		}

		return (int) availble;
	}

	/**
	 * Calls the non-public Environment method getLegacyExternalStorageDirectory by reflection. Any
	 * failure, or a null result, falls back to the public external storage directory.
	 */
	public static File getStorageDirectory() {
		File f = null;
		Environment e = new Environment();
		try {
			Class iclass = e.getClass();
			Method method = iclass
					.getDeclaredMethod("getLegacyExternalStorageDirectory");
			f = (File) method.invoke(e);
		} catch (NoSuchMethodException e1) {
			LogUtil.logDebug(TAG, e1.getMessage());
		} catch (IllegalAccessException e2) {
			LogUtil.logException(TAG, e2);
		} catch (IllegalArgumentException e3) {
			LogUtil.logException(TAG, e3);
		} catch (InvocationTargetException e4) {
			LogUtil.logException(TAG, e4);
		} catch (Exception e5) {
			LogUtil.logException(TAG, e5);
		}
		if (f == null) {
			f = Environment.getExternalStorageDirectory();
		}
		return f;
	}

	/**
	 * An ELAPSED_REALTIME alarm does not wake the device. The alarm broadcasts the close action
	 * once, 10 seconds after this call.
	 */
	public static void scheduleBatteryWarning(Context context) {

		AlarmManager mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.baidu.rom.flash.batterywarning.close");
		PendingIntent pending = PendingIntent.getBroadcast(
				context.getApplicationContext(),
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		int WARNING_TIME = 10 * 1000;
		final long first = SystemClock.elapsedRealtime() + WARNING_TIME;
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, first, pending);
	}

	/**
	 * Keeps only the first path segment. For example "/storage/emulated/0" gives "/storage/" and
	 * "/mnt/sdcard" gives "/mnt/". It needs at least two segments, otherwise indexOf returns -1
	 * and substring throws.
	 */
	public static String getRootPath() {
		String absoluteStoragePath = getStorageDirectory().getAbsolutePath();
		absoluteStoragePath = absoluteStoragePath.substring(0,
				absoluteStoragePath.indexOf('/', 1))
				+ "/";
		return absoluteStoragePath;
	}

	/**
	 * Builds a PendingIntent equal to the one in scheduleBatteryWarning (same action, application
	 * context and request code 0), which is what lets cancel remove that alarm.
	 */
	public static void cancelBatteryWarning(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.baidu.rom.flash.batterywarning.close");
		PendingIntent pending = PendingIntent.getBroadcast(
				context.getApplicationContext(),
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pending);
	}

	public static boolean isEmptyString(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * Returns -1 when the package is missing. It looks up the fixed package name, not
	 * context.getPackageName().
	 */
	public static int getAppVersionCode(Context context) {
		int appVersionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("com.baidu.rom.flash", 0);
			appVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logDebug(TAG, e.getMessage());
		}
		return appVersionCode;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/*
	 * @param path: input path(absolute path)
	 * @see if the path is on the extern sd card
	 */
	public static boolean isPathOnSdcard(String path) {
		// Decides card membership by device numbers rather than path names: the mount line gives
		// major:minor, and /proc/partitions names the device with those numbers.
		boolean isOnSdcard = false;
		// Special handling for devices which can support mounting /sdcard/
		// on /mnt/sdcard/external_sd/.
		// 1 use "cat /proc/mounts | grep path" to find the partition. x:y
		// is its major:minor device number
		// 2 use "cat /proc/partitions | grep x || grep y" to find the
		// phone memory or the external sdcard.
		// Note: mmcblk1 and also mmcblk1p1 shall be considered to be sdcard
		int second = path.indexOf('/');
		int third = path.indexOf('/', second + 1);
		int fourth = path.indexOf('/', third + 1);
		String mountPath = path;
		if (fourth != -1) {
			mountPath = path.substring(0, fourth);
		}
		// The path is cut to its first three segments, and the trailing space makes the match end
		// at a whole mount point. For example "/storage/sdcard1/rom/a.zip" gives "/storage/sdcard1
		// ", and "/mnt/sdcard" stays whole with a space added.
		mountPath += " ";

		File fs = new File("/proc/mounts");
		String part = "";
		String x = "";
		String y = "";
		String tmp = "";
		if (fs.exists()) {
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(fs);
				br = new BufferedReader(fr);
				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.contains(mountPath)) {
						// The device field, for example "/dev/block/179:97", is reduced to its
						// last segment "179:97".
						tmp = line.split(" ")[0];
						part = tmp.substring(tmp.lastIndexOf('/') + 1,
								tmp.length());
						// Only device names with a colon set x and y. Otherwise x and y stay ""
						// and part stays non-empty.
						if (part.contains(":")) {
							String numbers[] = part.split(":");
							x = numbers[0];
							part = numbers[0];
							y = numbers[1];
							if (!y.isEmpty()) {
								// Spaces around the minor number stop a minor of 1 from matching
								// inside a number such as 7634944.
								y = " " + y + " ";
							}
						}
						break;
					}
				}
			} catch (FileNotFoundException e) {
				LogUtil.logDebug(TAG, "catch FileNotFoundException: " + e.getMessage());
			} catch (IOException e) {
				LogUtil.logDebug(TAG, "catch IOException: " + e.getMessage());
			} finally {
				try {
					if (br != null) {
						br.close();
						br = null;
					}
				} catch (IOException e) {
					LogUtil.logDebug(TAG, "catch IOException: " + e.getMessage());
					LogUtil.logException(TAG, e);
				}
			}
		} else {
			LogUtil.logDebug(TAG, "/proc/mounts file does not exist.");
		}
		// Get partition x, y, part name, then you can get your sdcard.
		if (!part.isEmpty()) {
			fs = new File("/proc/partitions");
			if (fs.exists()) {
				FileReader fr = null;
				BufferedReader br = null;
				try {
					fr = new FileReader(fs);
					br = new BufferedReader(fr);
					String line = null;
					while ((line = br.readLine()) != null) {
						// Since contains("") is true, empty x and y make the first line of
						// /proc/partitions decide the result. A match on any mmcblk1 name counts
						// as the card; any other match counts as not the card.
						if (line.contains(x) && line.contains(y)) {
							if (line.contains("mmcblk1p1")
									|| line.contains("mmcblk1")) {
								isOnSdcard = true;
							} else {
								isOnSdcard = false;
							}
							break;
						}
					}
				} catch (FileNotFoundException e) {
					LogUtil.logDebug(TAG, "catch FileNotFoundException: " + e.getMessage());
				} catch (IOException e) {
					LogUtil.logDebug(TAG, "catch IOException: " + e.getMessage());
				} finally {
					try {
						if (br != null) {
							br.close();
							br = null;
						}
					} catch (IOException e) {
						LogUtil.logDebug(TAG, "catch IOException: " + e.getMessage());
						LogUtil.logException(TAG, e);
					}
				}
			} else {
				LogUtil.logDebug(TAG, "/proc/partitions file does not exist.");
			}
		}
		LogUtil.logDebug(TAG, "path " + path + " on sdcard: " + isOnSdcard);
		return isOnSdcard;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getAppVersionName(Context context) {
		String appVersionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("com.baidu.rom.flash", 0);
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logError(TAG, e.getMessage());
		}
		return appVersionName;
	}

	public static String getDeviceName() {
		return Build.DEVICE;
	}

	public static boolean hasBaiduAccount(Context mContext) {
		boolean hasAccount = false;
		// Scans the registered authenticator types, not accounts, for a case-insensitive match on
		// the fixed type string.
		AccountManager accountManager = AccountManager.get(mContext);
		AuthenticatorDescription[] accountTypes = accountManager
				.getAuthenticatorTypes();
		for (AuthenticatorDescription accountType : accountTypes) {
			if (accountType.type.equalsIgnoreCase("com.baidu")) {
				hasAccount = true;
				break;
			}
		}
		LogUtil.logDebug(TAG, "hasBaiduAccount: " + hasAccount);
		return hasAccount;
	}

	public static String getProductName() {
		return Build.PRODUCT;
	}

	/**
	 * An account is needed only when the config requires a boot image and the authenticator check
	 * fails; isRomFilesReady then also expects the boot file.
	 */
	public static boolean isAccountRequired(Context context) {
		return FlashConfig.needsBoot(context) &&
				!hasBaiduAccount(context);
	}

	/**
	 * Removes everything from "sdcard" onward. For example "/mnt/sdcard" gives "/mnt/", and a path
	 * without "sdcard" is returned unchanged.
	 */
	private static String getSdcardRootPath() {
		String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		Pattern pattern = Pattern.compile("sdcard.*");
		Matcher matcher = pattern.matcher(absolutePath);
		return matcher.replaceAll("");
	}


	/**
	 * The package path from preferences and the recovery image must exist. The boot image is
	 * checked only when isAccountRequired is true.
	 */
	public static boolean isRomFilesReady(Context context) {
		return new File(AppPreferences.getPackagePath(context)).exists() &&
				 new File(getRecoveryPath(context)).exists() &&
				 (!isAccountRequired(context) || new File(getBootPath(context)).exists());
	}
	
	/**
	 * Returns null, never an empty array, when the root has no entries accepted by
	 * ContextDirFilter.
	 */
	public static File[] listRomFiles(Context context) {
		File dir = new File(getRootPath());
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles(new ContextDirFilter(context));
			if (files != null && files.length > 0) {
				return files;
			}
		}
		return null;
	}
	
	/**
	 * 500 when the workspace probe succeeds, 501 when external storage is shared, and 503 in every
	 * other case.
	 */
	public static int getSdcardState(Context context) {
		int ret = 503;
		if(isSdcardAvailable(context)) {
			ret = 500;
		} else if(Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
			ret = 501;
		}
		return ret;
	}

	public static String getRomFileName(Context mContext) {
		String fileName = "";
		int versionType = AppPreferences.getPkgVerDl(mContext);
		// unknown version types are treated as release
		if (100 != versionType && 101 != versionType) {
			versionType = 100;
		}
		
		if(100 == versionType) {
			fileName = fileName + FlashConfig.getReleasePackageVersion(mContext);
		} else {
			fileName = fileName + FlashConfig.getStablePackageVersion(mContext);
		}

		if("" != fileName) {
			fileName = "" + fileName;
		}
		return fileName;
	}
	
	public static String getPackageFileName(Context mContext){
		String fileName = null;
		String url;
		int versionType = AppPreferences.getPkgVerDl(mContext);
		if (100 != versionType && 101 != versionType) {
			versionType = 100;
		}
		
		if(100 == versionType) {
			url = FlashConfig.getReleasePackageUri(mContext);
			if(url != null) {
				int index = url.lastIndexOf("/");
				if(-1 == index) {
					fileName = "update-release-package";
				}else {
					fileName = url.substring(index+1);
				}
			}
		}else {
			url = FlashConfig.getStablePackageUri(mContext);
			if(url != null) {
				int index = url.lastIndexOf("/");
				if(-1 == index) {
					fileName = "update-stable-package";
				}else {
					fileName = url.substring(index+1);
				}
			}
		}
		LogUtil.logDebug(TAG, "PackageFileName is:" + fileName);
		return fileName;
	}
	
	/**
	 * Same release-or-stable choice as getRomUrl; unknown types fall back to the release URI.
	 */
	public static String getPackageUrl(Context mContext){
		String packageUrl;
		int versionType = AppPreferences.getPkgVerDl(mContext);
		if (100 != versionType && 101 != versionType) {
			versionType = 100;
		}
		
		if(100 == versionType) {
			packageUrl = FlashConfig.getReleasePackageUri(mContext);
		}else {
			packageUrl = FlashConfig.getStablePackageUri(mContext);
		}
		return packageUrl;
	}
	
	/**
	 * Any value other than 101 gives the release size, which matches the fallback of the other
	 * helpers.
	 */
	public static String getRomSize(Context mContext){
		if (101 == AppPreferences.getPkgVerDl(mContext)) {
			return String.valueOf(FlashConfig.getStablePackageSize(mContext));
		}
		return String.valueOf(FlashConfig.getReleasePackageSize(mContext));
	}
	
	public static String getRomDigest(Context mContext){
		if (101 == AppPreferences.getPkgVerDl(mContext)) {
			return FlashConfig.getStablePackageDigest(mContext);
		}
		return FlashConfig.getReleasePackageDigest(mContext);
	}
	
	/**
	 * Last segment of the recovery URI, "recovery.img" when it has no slash, or null when the URI
	 * is null.
	 */
	public static String getRecoveryFileName(Context mContext){
		String fileName = null;
		String url = FlashConfig.getRecoveryUri(mContext);
			
		if(url != null) {
			int index = url.lastIndexOf("/");
			if(-1 == index) {
				fileName = "recovery.img";
			}else {
				fileName = url.substring(index+1);
			}
		}
		LogUtil.logDebug(TAG, "RecoveryFileName is:" + fileName);
		return fileName;
	}
	
	/**
	 * For example, a version "5.1" gives "boot-5.1.img". An empty version gives "boot-.img".
	 */
	public static String getBootFileName(Context mContext){
		String fileName = "boot-" + getRomFileName(mContext) + ".img";
		LogUtil.logDebug(TAG, "BootFileName is:" + fileName);
		return fileName;
	}
	
	/**
	 * The workspace is used as a prefix directly, so it must end with "/" as
	 * getDefaultWorkspacePath guarantees. A null name is appended as the text "null".
	 */
	public static String getPackageFullPath(Context context) {
		return AppPreferences.getCurrentWorkspace(context) +
				getPackageFileName(context);
	}
	
	public static String getRecoveryPath(Context context) {
		return AppPreferences.getCurrentWorkspace(context) +
				getRecoveryFileName(context);
	}
	
	public static String getBootPath(Context context) {
		return AppPreferences.getCurrentWorkspace(context) +
				getBootFileName(context);
	}
	
	public static String getRomVersionString(Context context) {
		String romVersionSerialNum;
		if (101 == AppPreferences.getPkgVerDl(context)) {
			romVersionSerialNum = String.valueOf(FlashConfig.getStablePackageVersion(context));
		} else {
			romVersionSerialNum = String.valueOf(FlashConfig.getReleasePackageVersion(context));
		}
		return romVersionSerialNum;
	}
	
	public static String getRomDisplayName(Context context) {
		String displayName;
		if (101 == AppPreferences.getPkgVerDl(context)) {
			displayName = FlashConfig.getStablePackageVersion(context);
		} else {
			displayName = FlashConfig.getReleasePackageVersion(context);
		}
		return displayName;
	}
	
	public static String getRomUrl(Context context) {
		String romUrl;
		int versionType = AppPreferences.getPkgVerDl(context);
		if (100 != versionType && 101 != versionType) {
			versionType = 100;
		}
		
		if (100 == versionType) {
			romUrl = FlashConfig.getReleasePackageUri(context);
		} else {
			romUrl = FlashConfig.getStablePackageUri(context);
		}
		
		return romUrl;
	}

	/**
	 * Picks the first root-level entry accepted by ContextDirFilter that lies on the card,
	 * otherwise the first accepted entry, otherwise the storage directory. A fixed folder name is
	 * then appended with a trailing slash.
	 */
	public static String getDefaultWorkspacePath(Context context) {
		String defaultWorkspacePath = null;

		LogUtil.logDebug(TAG, "getDefaultWorkspacePath");

		File rootDir = new File(getRootPath());
		boolean onSdcard = false;
		int externalSdx = -1;
		File[] files = rootDir.listFiles(new ContextDirFilter(context));
		int len = files == null ? 0 : files.length;

		LogUtil.logDebug(TAG, "get " + len + " files from root");

		for(int i = 0; i < len; i++) {
			LogUtil.logDebug(TAG, "files[" + i + "].getAbsolutePath(): " + files[i].getAbsolutePath());
			onSdcard = isPathOnSdcard(files[i].getAbsolutePath());
			if(onSdcard) {
				externalSdx = i;
				LogUtil.logDebug(TAG, "find external storage: " + externalSdx);
				break;
			}
		}

		// For example, with candidates /storage/sdcard0 and /storage/sdcard1 where only the second
		// is on mmcblk1, the second is chosen.
		if(-1 != externalSdx) {
			defaultWorkspacePath = files[externalSdx].getAbsolutePath();
		}else if(len > 0){
			defaultWorkspacePath = files[0].getAbsolutePath();
		}else {
			LogUtil.logDebug(TAG, "no external storage");
			defaultWorkspacePath = getStorageDirectory().getAbsolutePath();
		}

		if(!defaultWorkspacePath.endsWith("/")) {
			defaultWorkspacePath = defaultWorkspacePath + "/";
		}

		defaultWorkspacePath = defaultWorkspacePath + "baiduyunrom/";
		LogUtil.logDebug(TAG, "workspace: " + defaultWorkspacePath);
		return defaultWorkspacePath;
	}
	
	/**
	 * Instance methods: a Util object is needed, and it is passed to the comparator constructor.
	 * The raw Comparator type gives no compile-time element check.
	 */
	public Comparator getAscComparator() {
		return new FileNameComparator(this);
	}
	
	public Comparator getDescComparator() {
		return new FileTimeComparator(this);
	}
}
