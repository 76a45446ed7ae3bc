/*
 * Drives downloading and installing a helper apk from an activity. startInstallFlow checks the
 * network, then the SD card, and returns 1 or 2 when one fails. Otherwise it shows the install
 * dialog for an already downloaded file, or shows a progress dialog and starts the download, and
 * returns 3. The dialogs are static and shared across helpers, so releaseDialogs must run when the
 * owning activity is destroyed; updateProgress and dismissDialog act on whichever progress dialog
 * was built last.
 */
package com.baidu.rom.flash.utils;

import android.app.Activity;
import android.content.Intent;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.OwnedDialogs;
import com.baidu.rom.flash.widget.DownloadProgressDialog;
import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

public class RootDownloadHelper {
    Activity activity;
    private static DownloadProgressDialog rootDialog;
    private static MessageDialog installDialog;

    public RootDownloadHelper(Activity ac) {
        activity = ac;
    }

    private DownloadProgressDialog createDownloadDialog() {
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        dialog.setQuitListener(new DialogConfirmListener(this, dialog));
        dialog.setOnKeyListener(new BackKeyDismissListener(this));
        return dialog;
    }

    private void downloadIfNeeded(String apkName, String url) {
        String filePath = AppPreferences.getCurrentWorkspace(activity) + apkName;
        File downFile = new File(filePath);
        // The file's existence plus the preference flag is enough to reuse it; the archive is not
        // otherwise checked.
        if (downFile.exists()
                && AppPreferences.isAppDownloaded(activity, apkName)) {
            showInstallDialog(apkName);
        } else {
            // A new progress dialog is built for every download and replaces the static one.
            rootDialog = createDownloadDialog();
            rootDialog.show();
            // Any name other than BaiduRoot.apk gets the light OS download title.
            if ("BaiduRoot.apk".equals(apkName)) {
                rootDialog.setTitleText(activity.getString(R.string.download_rootapp));
            } else {
                rootDialog.setTitleText(activity.getString(R.string.download_lightosapp));
            }
            rootDialog.showDetails();
            Util.startDownload(activity.getApplicationContext(), filePath,
                    url, true, false, false);
        }
    }

    private MessageDialog createInstallDialog(String apkName) {
        MessageDialog dialog = new MessageDialog(activity);

        if ("BaiduRoot.apk".equals(apkName)) {
            dialog.setTitle(activity.getString(R.string.install_easyroot));
            dialog.setMessage(activity.getString(R.string.install_easyroote_info));
        } else if ("LightSystem.apk".equals(apkName)) {
            dialog.setTitle(activity.getString(R.string.install_lightos));
            dialog.setMessage(activity.getString(R.string.install_lightos_info));
        } else {
            // Only the two known archive names get a dialog; any other name returns null.
            return null;
        }
        dialog.setOkListener(new InstallApkClickListener(this, dialog, apkName));
        dialog.setCancelListener(new DialogDismissListener(this, dialog));
        dialog.setOnKeyListener(new BackKeyCloseListener(this));

        dialog.setCancelText(activity
                .getString(R.string.software_cancel_btn_text));
        return dialog;
    }

    public int startInstallFlow(String apkName, String url) {
        // The network is checked before storage, so when both are unavailable the result is 1.
        if (!Util.isNetworkConnected(activity)) {
            return 1;
        }
        if (!Util.isSdcardAvailable(activity)) {
            return 2;
        }
        downloadIfNeeded(apkName, url);
        return 3;
    }

    /**
     * Called when an activity that uses a helper is destroyed: the static dialogs built with it
     * are dismissed and dropped.
     */
    public static void releaseDialogs(Activity owner) {
        rootDialog = OwnedDialogs.release(rootDialog, owner);
        installDialog = OwnedDialogs.release(installDialog, owner);
    }

    public void dismissDialog() {
        if (rootDialog != null && rootDialog.isShowing()) {
            rootDialog.dismiss();
        }
    }

    public void updateProgress(int progress, long cSize, long tSize) {
        if (rootDialog != null) {
            rootDialog.updateProgress(progress,
                    Util.formatSize(cSize) + "/" + Util.formatSize(tSize));
        }
    }

    /**
     * Returns false and starts nothing when the package has no launch intent, as when it is not
     * installed.
     */
    public boolean launchApp(String pckgName) {
        boolean launched = false;
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(pckgName);
        if (intent != null) {
            activity.startActivity(intent);
            launched = true;
        }
        return launched;
    }

    public void showInstallDialog(String apkName) {
        // The progress dialog is closed before the install dialog opens in its place.
        if (rootDialog != null && rootDialog.isShowing()) {
            rootDialog.dismiss();
        }
        installDialog = createInstallDialog(apkName);
        installDialog.show();
    }
}
