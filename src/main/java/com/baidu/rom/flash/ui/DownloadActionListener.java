/*
 * Routes button clicks on ROMDownloadingActivity's screen by view id: retrying or redownloading a
 * failed step, pausing and resuming downloads, cancelling, picking a package, confirming the flash
 * and opening help. Most status branches change the activity's mStatus, persist it with
 * AppPreferences.setActivityStatus and call updateUI, so the saved status and the screen stay in
 * step. The pause branch instead toggles mContinueDownload and saves it with setContinueDownload.
 * Retry and redownload re-read the status from AppPreferences before deciding.
 */
package com.baidu.rom.flash.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

class DownloadActionListener implements View.OnClickListener {

    final ROMDownloadingActivity activity;

    DownloadActionListener(final ROMDownloadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.retry_download: {
                // Retry first clears the saved error flag and re-reads the status, then maps each
                // pair of statuses to its lower member; for example, 1114 becomes 1113 and 1134
                // becomes 1132, and the flow resumes from that lower status.
                boolean isContinueDownload = false;
                AppPreferences.setHasError(activity.mContext, false);
                activity.mStatus = AppPreferences
                        .getActivityStatus(activity.mContext);
                activity.mFlowFailed = false;
                switch (activity.mStatus) {
                    case 1113:
                    case 1114: {
                        activity.mStatus = 1113;
                        isContinueDownload = false;
                        break;
                    }
                    case 1120:
                    case 1122: {
                        activity.mStatus = 1120;
                        isContinueDownload = false;
                        break;
                    }
                    case 1124:
                    case 1126: {
                        activity.mStatus = 1124;
                        isContinueDownload = false;
                        break;
                    }
                    case 1128:
                    case 1130: {
                        activity.mStatus = 1128;
                        isContinueDownload = false;
                        break;
                    }
                    case 1150:
                        // 1150 retries the flash directly and returns, so the status write and UI
                        // update below are skipped. If the prerequisites fail, flowFailed is set
                        // again.
                        if (activity.checkFlashConditions()) {
                            activity.showRestarting();
                            activity.startInstall();
                            StatService.onEvent(activity.mContext, "Flash dlg confirmed", "");
                        } else {
                            activity.mFlowFailed = true;
                        }
                        return;
                    // Statuses from 1132 up set isContinueDownload, which restores the pause label
                    // and saves mContinueDownload as false.
                    case 1132:
                    case 1134: {
                        activity.mStatus = 1132;
                        isContinueDownload = true;
                        break;
                    }
                    case 1138:
                    case 1140: {
                        activity.mStatus = 1138;
                        isContinueDownload = true;
                        break;
                    }
                    case 1144:
                    case 1146: {
                        activity.mStatus = 1144;
                        isContinueDownload = true;
                        break;
                    }
                    // An unrecognised status is kept as read and treated like a download, so the
                    // pause state is reset as well.
                    default:
                        LogUtil.logVerbose("ROMDownloadingActivity",
                                "in btn listener restart btn, AStatus not right");
                        isContinueDownload = true;
                        break;
                }
                if (isContinueDownload) {
                    activity.mPause.setText(R.string.pause_download);
                    activity.mContinueDownload = false;
                    AppPreferences.setContinueDownload(activity.mContext,
                            activity.mContinueDownload);
                }
                LogUtil.logVerbose("ROMDownloadingActivity", "retry btn is pressed, the status is :"
                        + activity.mStatus);
                activity.mFlowActive = true;
                AppPreferences.setActivityStatus(activity.mContext, activity.mStatus);
                activity.updateUI();
                break;
            }
            case R.id.cancel_flash_phone:
            case R.id.sd_div_cancel_flash_phone:
            case R.id.verify_digest_err_div_cancel_flash_phone: {
                // At status 1008 the confirmation dialog is skipped and the activity leaves at
                // once through removeAndFinish; every other status asks first.
                if (AppPreferences.getActivityStatus(activity.mContext)
                        != 1008) {
                    activity.createCancelFlashDialog().show();
                } else {
                    activity.removeAndFinish();
                }
                break;
            }
            case R.id.reselect_package: {
                Intent pickerIntent = new Intent(activity, SdcardPackageActivity.class);
                // Request code 100 lets the activity match the picker's result when it returns.
                activity.startActivityForResult(pickerIntent, 100);
                StatService.onEvent(activity.mContext, "Choose pkg clicked", "");
                break;
            }
            case R.id.restart_now: {
                // The flash confirmation dialog is built once and reused on later clicks.
                if (activity.confirmDialog == null)
                    activity.confirmDialog = activity.createFlashConfirmDialog();
                activity.confirmDialog.show();
                StatService.onEvent(activity.mContext, "Flash btn clicked", "");
                break;
            }
            case R.id.cancel: {
                activity.createCancelDownloadDialog().show();
                break;
            }
            case R.id.pause: {
                // When mContinueDownload is false, the click stops the download through
                // sendCancelDownloadIntent(false, true), shows the continue label and zero speed,
                // and sets the flag to true; when the flag is true, the click tries to resume.
                if (!activity.mContinueDownload) {
                    activity.sendCancelDownloadIntent(false, true);
                    activity.mPause.setText(R.string.continue_download);
                    activity.mSpeedView.setText("0B/s");
                    if (activity.mStatus == 1134)
                        StatService.onEvent(activity.mContext, "DL pkg paused", "");
                    else if (activity.mStatus == 1140)
                        StatService.onEvent(activity.mContext, "DL rec paused", "");
                    activity.mContinueDownload = true;
                } else {
                    // Resuming needs both enough sdcard space and a network. If either check
                    // fails, a notification with the download_failed ticker is posted under tag
                    // com.baidu.rom.flash and id 1.
                    if (false == (activity.checkSdcardSpace()
                            && activity.checkNetwork())) {
                        NotificationManager nm = (NotificationManager) activity
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = Util.buildNotification(
                                activity, null, null);
                        if (notification != null) {
                            notification.tickerText = activity
                                    .getResources().getString(
                                            R.string.download_failed);
                            nm.notify("com.baidu.rom.flash", 1, notification);
                        }
                        // This break leaves the outer switch, so the flag stays true, the
                        // preference write below is skipped and the button keeps its continue
                        // label.
                        break;
                    } else {
                        LogUtil.logVerbose("ROMDownloadingActivity", "check sdcard and netowrk ok.");
                        // sendDownloadIntent(true) requests the download again; the pause label
                        // and the false flag return the button to its running state.
                        activity.sendDownloadIntent(true);
                        activity.mPause.setText(R.string.pause_download);
                        activity.mContinueDownload = false;
                        if (activity.mStatus == 1134)
                            StatService.onEvent(activity.mContext, "DL pkg continued", "");
                        else if (activity.mStatus == 1140)
                            StatService.onEvent(activity.mContext, "DL rec continued", "");
                    }
                }
                // Reached after a pause or a successful resume, so later reads of the preference
                // see the new flag.
                AppPreferences.setContinueDownload(activity.mContext, activity.mContinueDownload);
                break;
            }
            case R.id.redownload: {
                activity.mStatus = AppPreferences.getActivityStatus(activity.mContext);
                // Redownload: statuses 1122, 1126 and 1130 delete the existing package, recovery
                // or boot file and move to 1132, 1138 or 1144; any other status is saved back
                // unchanged.
                switch (activity.mStatus) {
                    case 1122: {
                        Util.deleteFile(Util.getPackageFullPath(activity.mContext));
                        activity.mStatus = 1132;
                        break;
                    }
                    case 1126: {
                        Util.deleteFile(Util.getRecoveryPath(activity.mContext));
                        activity.mStatus = 1138;
                        break;
                    }
                    case 1130: {
                        Util.deleteFile(Util.getBootPath(activity.mContext));
                        activity.mStatus = 1144;
                        break;
                    }
                    default:
                        break;
                }
                activity.mFlowActive = true;
                AppPreferences.setActivityStatus(activity.mContext, activity.mStatus);
                activity.updateUI();
                break;
            }
            case R.id.next_step: {
                // Next step always moves to status 1138, the same status a recovery redownload
                // uses.
                activity.mStatus = 1138;
                AppPreferences.setActivityStatus(activity.mContext, activity.mStatus);
                activity.updateUI();
                break;
            }
            case R.id.retry_get_root_permission: {
                // Retrying root permission starts the install directly, without the
                // checkFlashConditions call that the 1150 retry makes.
                activity.showRestarting();
                activity.startInstall();
                break;
            }
            case R.id.app_failed_help: {
                // Both help buttons open the same package through launchPackage.
                activity.launchPackage("com.baidu.easyroot");
                break;
            }
            case R.id.low_battery_warning_div: {
                // Tapping the low-battery warning only hides it; no status changes.
                activity.mLowBatteryDiv.setVisibility(View.GONE);
                break;
            }
            case R.id.root_failed_help: {
                activity.launchPackage("com.baidu.easyroot");
                break;
            }
            default:
                break;
        }

    }
}
