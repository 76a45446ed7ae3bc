/*
 * Shows the root-failed screen and, from its help button, launches a helper app or downloads and
 * installs it. work() inflates the screen and marks the root result as received. launchPackage()
 * either starts the installed app, starts a download with a progress dialog, or offers to install
 * an APK that is already downloaded. process() handles the download broadcasts by updating the
 * progress dialog, switching to the install dialog or showing an error toast. The dialogs and
 * their back-key listener are static, shared by every instance and released through
 * releaseDialogs().
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.ui.common.OwnedDialogs;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.DownloadProgressDialog;
import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

public class RootFailedView extends SemiView {

    private Button retryButton;
    private Button helpButton;
    private TextView tipText;

    /**
     * Created on first use and then shared by both dialogs, so it keeps the instance that first
     * created it.
     */
    private static BackKeyDismissListener keyListener = null;
    /**
     * Static so that process() on any instance can update or dismiss the dialog an earlier call
     * created.
     */
    private static DownloadProgressDialog downloadDialog = null;
    private static MessageDialog installDialog = null;

    private View.OnClickListener clickListener = new RootFailedClickListener(this);

    public RootFailedView(Activity act, LinearLayout layout, ActionCallback target) {
        super(act, layout, target);
    }

    // Launches the given package, or downloads the LightOS app when it is not installed
    void launchPackage(String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            // Each check shows its own toast on failure, so returning early needs no further
            // message.
            if (!checkSdCard()) {
                return;
            }

            if (!checkNetwork()) {
                return;
            }
            downloadLightOs();
        }
    }

    private boolean checkSdCard() {
        boolean isAvailabe = true;
        if(!Util.isSdcardAvailable(context)) {
            LogUtil.logVerbose("AppRootFailed", "checkSDCard() sdcard is not available");
            Toast.makeText(context, R.string.sdcard_err_cannot_find, Toast.LENGTH_LONG).show();
            isAvailabe = false;
        }
        return isAvailabe;
    }

    private boolean checkNetwork() {
        boolean isAvailabe = true;
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.network_unuse, Toast.LENGTH_LONG).show();
            isAvailabe = false;
        }
        return isAvailabe;
    }

    /**
     * Reuses the file only when it exists, the preference records it as downloaded, and the
     * package manager can read it as an archive; otherwise a new download starts.
     */
    private void downloadLightOs() {
        String apkPath = AppPreferences.getCurrentWorkspace(context) + "LightSystem.apk";
        File lightOsApkFile = new File(apkPath);
        PackageManager pm = context.getPackageManager();
        // A null result means the file is missing or is not a readable package, which forces a new
        // download.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (lightOsApkFile.exists() && AppPreferences.isAppDownloaded(context, "LightSystem.apk") && pkgInfo != null) {
            LogUtil.logVerbose("AppRootFailed", "LightOS exist? " + lightOsApkFile.exists() + "file size: " + lightOsApkFile.length());
            showInstallDialog();
        } else {
            // The dialog is created before the download starts, so progress broadcasts find a
            // dialog to update.
            downloadDialog = createDownloadDialog();
            downloadDialog.show();
            downloadDialog.setTitleText(context.getString(R.string.download_lightosapp));
            downloadDialog.showDetails();
            // The target path must match the one checked above and the one InstallApkClickListener
            // installs from.
            Util.startDownload(context, apkPath, "http://download.example/lightos/LightOS.apk", true, false, false);
        }
    }

    /**
     * Called by the activity's onDestroy: the static dialogs built with that activity are
     * dismissed and dropped, and so is the key listener, which holds a view and its activity.
     */
    public static void releaseDialogs(Activity owner) {
        downloadDialog = OwnedDialogs.release(downloadDialog, owner);
        installDialog = OwnedDialogs.release(installDialog, owner);
        keyListener = null;
    }

    private DownloadProgressDialog createDownloadDialog() {
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        dialog.setQuitListener(new DownloadDialogCancelListener(this, dialog));

        if (keyListener == null) {
            keyListener = new BackKeyDismissListener(this);
        }
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    private void showInstallDialog() {
        // The progress dialog is closed first so only the install dialog stays on screen.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        // A new dialog is built on each call and replaces the previous static reference.
        installDialog = createInstallDialog();
        installDialog.show();
    }

    private MessageDialog createInstallDialog() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(context.getString(R.string.install_lightos));
        dialog.setMessage(context.getString(R.string.install_lightos_info));
        dialog.setOkListener(new InstallApkClickListener(this, dialog));
        dialog.setCancelListener(new InstallDialogCancelListener(this, dialog));
        if (keyListener == null) {
            keyListener = new BackKeyDismissListener(this);
        }
        dialog.setOnKeyListener(keyListener);
        dialog.setCancelText(context.getString(R.string.software_cancel_btn_text));
        return dialog;
    }

    @Override
    public void work() {
        LogUtil.logVerbose("AppRootFailed", "in work().");
        inflateLayout(R.layout.app_not_root_semiview);

        retryButton = (Button) activity.findViewById(R.id.retry_get_root_permission);
        helpButton = (Button) activity.findViewById(R.id.app_failed_help);

        retryButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);

        tipText = (TextView) activity.findViewById(R.id.app_root_failed_tip);
        LogUtil.logVerbose("AppRootFailed", "in work(). set ok");

        // Sets 1001 and marks the root result as received; the retry button clears that flag
        // before rerunning the step.
        flashStatus.setValue(1001);
        AppRootSemiView.setResultReceived(true);
    }

    @Override
    public void process(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            LogUtil.logVerbose("AppRootFailed", "parameter action is null");
            return;
        }

        if ("com.baidu.rom.flash.download.complete".equals(action)) {
            // A missing result extra defaults to 1, so it is handled as a failure; only 0 counts
            // as success.
            int result = intent.getIntExtra("com.baidu.rom.flash.intent.result", 1);
            LogUtil.logVerbose("AppRootFailed", "download lightos app result is: " + result);
            // hide dialog after download complete
            if (result == 0) {
                LogUtil.logVerbose("AppRootFailed", "download root app result is ok");
                AppPreferences.setLightOsAppDownload(context, true);
                // showInstallDialog also dismisses the progress dialog, so the success path needs
                // no separate dismiss.
                showInstallDialog();
            } else {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                // The error detail defaults to 4 when absent, and a -1 from getErrorStringRes
                // falls back to network_unstable.
                int strResId = Util.getErrorStringRes(intent.getIntExtra("com.baidu.rom.flash.intent.result.extra", 4));
                if (strResId == -1) {
                    strResId = R.string.network_unstable;
                }
                Toast.makeText(activity, strResId, Toast.LENGTH_SHORT).show();
            }
        } else if ("com.baidu.rom.flash.download.progress".equals(action)) {
            int progress = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
            long currentSize = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0);
            long totalSize = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0);
            // Progress broadcasts that arrive with no dialog are ignored; otherwise the two
            // formatted sizes are shown joined by a slash.
            if (downloadDialog != null) {
                String details = Util.formatSize(currentSize) + "/" + Util.formatSize(totalSize);
                downloadDialog.updateProgress(progress, details);
            }
        }
    }
}
