package com.baidu.rom.flash.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

/**
 * Receives the service's download, verify and flash broadcasts and moves the
 * activity's status on.
 */
public class ROMDownloadingReceiver extends BroadcastReceiver
{

	/**
	 * Progress and speed actions only store values, and the shared updateUI call at the end
	 * paints them. A failed download, a failed digest, a signature failure with a bad card, and
	 * every flash failure return before that call.
	 */
	public void onReceive(Context context, Intent intent)
	{
		if ((context == null) || (intent == null)) {
			LogUtil.logVerbose("ROMDownloadingActivity",
					"context or intent is null");
			return;
		}
		String action = intent.getAction();

		if (action == null) {
			LogUtil.logVerbose("ROMDownloadingActivity",
					"parameter action is null");
		} else {
			if ("com.baidu.rom.flash.download.speed".equals(action)) {
				activity.mSpeedView.setText(intent
						.getStringExtra("com.baidu.rom.flash.intent.speed"));
				activity.mCurrentSize = intent.getLongExtra(
						"com.baidu.rom.flash.intent.current.size", 0L);

			} else if ("com.baidu.rom.flash.download.progress".equals(action)) {
				// At 1150 the only download is the root app, so its progress goes to the static
				// dialog instead of the main bar.
				if (activity.mStatus == 1150) {
					int progress = intent.getIntExtra(
							"com.baidu.rom.flash.intent.progress", 0);
					long currentSize = intent.getLongExtra(
							"com.baidu.rom.flash.intent.current.size", 0L);
					long totalSize = intent.getLongExtra(
							"com.baidu.rom.flash.intent.total.size", 0L);
					if (ROMDownloadingActivity.mDownloadDialog != null)
						ROMDownloadingActivity.mDownloadDialog.updateProgress(progress,
								Util.formatSize(currentSize) + "/"
										+ Util.formatSize(totalSize));
				} else {
					activity.mProgress = intent.getIntExtra(
							"com.baidu.rom.flash.intent.progress", 0);
					activity.mCurrentSize = intent.getLongExtra(
							"com.baidu.rom.flash.intent.current.size", 0L);
				}
			} else if ("com.baidu.rom.flash.download.complete".equals(action)) {
				// A missing result counts as failure here (default 1, success is 0). Digest
				// completion uses the opposite convention.
				int result = intent.getIntExtra(
						"com.baidu.rom.flash.intent.result", 1);
				activity.mStatus = AppPreferences.getActivityStatus(activity.mContext);
				if (result != 0) {
					if (activity.mStatus == 1150 && ROMDownloadingActivity.mDownloadDialog != null
							&& ROMDownloadingActivity.mDownloadDialog.isShowing())
						ROMDownloadingActivity.mDownloadDialog.dismiss();
					int errorCode = intent.getIntExtra(
							"com.baidu.rom.flash.intent.result.extra", 4);
					int failResId = Util.getErrorStringRes(errorCode);
					activity.mFailureLabel = Util.getErrorDescription(errorCode);
					// An error code that maps to -1 changes nothing on screen, but the handler
					// still returns early.
					if (-1 != failResId) {
						activity.showFailure(failResId);
						activity.mContinueDownload = false;
						AppPreferences.setContinueDownload(activity.mContext,
								activity.mContinueDownload);
					}
					LogUtil.logVerbose("ROMDownloadingActivity",
							" in receiver() download completed, result failed");
					return;
				}

				// The package download moves on to the recovery download. The recovery download
				// moves on to boot, or to ready when no boot is needed. At 1150 a completed
				// download is the root app, which is then offered for install.
				if (activity.mStatus == 1134) {
					StatService.onEvent(activity.mContext, "DL pkg succeed",
							"");
					activity.mStatus = 1138;
					AppPreferences.setPackagePath(activity.mContext,
							Util.getPackageFullPath(activity.mContext));

				} else if (activity.mStatus == 1140) {
					if (Util.isAccountRequired(activity.mContext)) {
						LogUtil.logVerbose("ROMDownloadingActivity",
								"in receiver() need download boot set astatus");
						activity.mStatus = 1144;
					} else {
						activity.mStatus = 1150;
					}
					StatService
							.onEvent(activity.mContext, "DL rec succeed", "");

				} else if (activity.mStatus == 1146) {
					activity.mStatus = 1150;
				} else if (activity.mStatus == 1150) {
					AppPreferences.setRootAppDownload(activity.mContext, true);
					activity.showInstallRootDialog();
				}
				AppPreferences.setActivityStatus(activity.mContext, activity.mStatus);
				// Reset so the next step's bar starts from zero.
				activity.mProgress = 0;
			} else if ("com.baidu.rom.flash.signature.verify.complete"
					.equals(action)) {
				if (intent.getIntExtra("com.baidu.rom.flash.intent.result", 1) == 0) {
					activity.mPackageVersion = intent
							.getStringExtra("com.baidu.rom.flash.package.version");
					activity.mPackageType = intent.getIntExtra(
							"com.baidu.rom.flash.package.type", 0);
					AppPreferences.setSignatureVerifiedRomType(activity.mContext,
							activity.mPackageType);
					AppPreferences.setSignatureVerifiedRomVersion(activity.mContext,
							activity.mPackageVersion);
					activity.mStatus = 1115;
					AppPreferences.setActivityStatus(activity.mContext,
							activity.mStatus);
					activity.mSignatureValid = true;
					StatService.onEvent(activity.mContext,
							"Local pkg from Baidu", activity.mPackageVersion);
					LogUtil.logVerbose("ROMDownloadingActivity",
							"in receiver() rom version:" + activity.mPackageVersion
									+ "rom type:" + activity.mPackageType);
				} else {
					activity.mSignatureValid = false;
					activity.mFlowFailed = true;
					// Codes 5, 6 and 7 pick a specific reason. Any other code first rechecks the
					// card; if that fails, checkSdcard has already shown its error and the status
					// is left as it was.
					switch (intent.getIntExtra(
							"com.baidu.rom.flash.intent.result.extra", 4)) {
					case 5:
						activity.mSignatureErrorResId = R.string.not_update_package;
						break;
					case 6:
						activity.mSignatureErrorResId = R.string.not_full_baidu_package;
						break;
					case 7:
						activity.mSignatureErrorResId = R.string.not_match_device;
						break;
					default:
						if (!activity.checkSdcard()) {
							StatService.onEvent(activity.mContext,
									"Local pkg not Baidu", "sdcard not ok");
							return;
						}
						activity.mSignatureErrorResId = R.string.not_baidu_package;
						break;
					}
					StatService.onEvent(activity.mContext,
							"Local pkg not Baidu",
							activity.mContext.getString(activity.mSignatureErrorResId));
					activity.mStatus = 1116;
					AppPreferences.setActivityStatus(activity.mContext,
							activity.mStatus);
					LogUtil.logVerbose("ROMDownloadingActivity",
							" in receiver() signature verify failed");
				}

			} else if ("com.baidu.rom.flash.digest.verify.progress"
					.equals(action)) {
				activity.mProgress = intent.getIntExtra(
						"com.baidu.rom.flash.intent.progress", 0);
			} else if ("com.baidu.rom.flash.signature.verify.progress"
					.equals(action)) {
				activity.mProgress = intent.getIntExtra(
						"com.baidu.rom.flash.intent.progress", 0);
			} else if ("com.baidu.rom.flash.digest.verify.complete"
					.equals(action)) {
				// A missing result counts as failure here (default 0); only 1 means the digest
				// matched.
				int result = intent.getIntExtra(
						"com.baidu.rom.flash.intent.result", 0);
				activity.mStatus = AppPreferences.getActivityStatus(activity.mContext);
				if (result != 1) {
					if (activity.mStatus == 1122) {
						activity.showVerifyFailed();
						activity.mFlowActive = false;
						activity.mFlowFailed = true;
						LogUtil.logVerbose("ROMDownloadingActivity",
								" in receiver() package verify failed");
					} else if (activity.mStatus == 1126) {
						activity.showVerifyFailed();
						activity.mFlowActive = false;
						activity.mFlowFailed = true;
						LogUtil.logVerbose("ROMDownloadingActivity",
								" in receiver() recovery verify failed");
					} else if (activity.mStatus == 1130) {
						activity.showVerifyFailed();
						activity.mFlowActive = false;
						activity.mFlowFailed = true;
						LogUtil.logVerbose("ROMDownloadingActivity",
								" in receiver() boot verify failed");
					}

					// Skips updateUI so the verify error panel stays on screen.
					return;
				} else if (activity.mStatus == 1122) {
					activity.mStatus = 1138;
					AppPreferences.setPackagePath(activity.mContext,
							Util.getPackageFullPath(activity.mContext));
				} else if (activity.mStatus == 1126) {
					if (Util.isAccountRequired(activity.mContext)) {
						activity.mStatus = 1144;
					} else {
						activity.mStatus = 1150;
					}
				} else if (activity.mStatus == 1130) {
					LogUtil.logVerbose("ROMDownloadingActivity", "verify boot ok");
					activity.mStatus = 1150;
				}

				LogUtil.logVerbose("ROMDownloadingActivity",
						"the status going to be write is :" + activity.mStatus);
				AppPreferences.setActivityStatus(activity.mContext, activity.mStatus);
			} else if ("com.baidu.rom.flash.flash.fail".equals(action)) {
				LogUtil.logVerbose("ROMDownloadingActivity", " in receiver() flash failed");
				int status = intent.getIntExtra(
						"com.baidu.rom.flash.intent.result", -1);
				// Code 1 shows the root panel, and codes 2 and 3 show the restart error. No flash
				// failure refreshes the screen through updateUI.
				switch (status) {
				case 1:
					activity.showAppRootDiv();
					return;
				case 2:
				case 3:
					activity.showRestartUnknownError();
					return;
				default:
					LogUtil.logVerbose("ROMDownloadingActivity",
							" in receiver() flash failed, unknown err: " + status);
					return;
				}
			}
			activity.updateUI();
		}
	}

	final ROMDownloadingActivity activity;

	public ROMDownloadingReceiver(
			ROMDownloadingActivity activity)
	{
		super();
		this.activity = activity;
	}
}
