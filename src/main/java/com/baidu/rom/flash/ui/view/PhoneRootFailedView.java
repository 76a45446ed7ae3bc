/*
 * Screen step for a phone that lacks root access. work() checks for su: if present it sets the
 * flash status to 1002 and advances through the selection callback, otherwise it shows the
 * root-failed layout. The help button launches the installed root app or, after SD card and
 * network checks, downloads its archive under a progress dialog, and process() takes the download
 * progress and completion intents to update that dialog or open the install dialog. The status
 * text, both dialogs and the back-key listener are static and shared by every instance, which is
 * why releaseDialogs exists.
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

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.ui.common.OwnedDialogs;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.RootUtils;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.DownloadProgressDialog;
import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

public class PhoneRootFailedView extends SemiView {
    /**
     * Static and set only by work()'s not-rooted branch; launchRootApp, the two checks and
     * process() all write to it, so they rely on that branch having run.
     */
    private static TextView rootFailedText;
    private static DownloadProgressDialog rootProgressDialog;
    private static MessageDialog installDialog;
    /**
     * One listener serves both dialogs; whichever dialog is built first creates it.
     */
    private static DismissOnBackListener dialogKeyListener;
    private Button helpButton;
    private View.OnClickListener clickListener = new RootFailedHelpClickListener(
            this);

    public PhoneRootFailedView(Activity activity, LinearLayout parent,
            ActionCallback action) {
        super(activity, parent, action);
    }

    /**
     * Starts the root app when the package manager has a launch intent for it. Otherwise the
     * download starts only if both the SD card and network checks pass; each failed check writes
     * its own message to the status text instead.
     */
    void launchRootApp(String pkgName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
                pkgName);
        if (intent != null)
            activity.startActivity(intent);
        else {
            if (checkSdCard()) {
                if (checkNetwork()) {
                    rootFailedText
                            .setText(context
                                    .getString(R.string.phone_not_root));
                    downloadRootApp();
                }
            }
        }
    }

    private boolean checkSdCard() {
        if (!Util.isSdcardAvailable(context)) {
            LogUtil.logVerbose("PhoneRootFailed", "checkSDCard() sdcard is not available");
            rootFailedText.setText(context
                    .getString(R.string.sdcard_err_cannot_find));
            return false;
        }
        return true;
    }

    private boolean checkNetwork() {
        if (Util.isNetworkConnected(context) == false) {
            rootFailedText.setText(context.getString(R.string.network_unuse));
            return false;
        }
        return true;
    }

    private void downloadRootApp() {
        String filePath = AppPreferences.getCurrentWorkspace(context)
                + "BaiduRoot.apk";
        File downFile = new File(filePath);
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
                filePath, PackageManager.GET_ACTIVITIES);

        // The cached archive is reused only when the file exists, the preference marks it
        // downloaded and the package manager can parse it; if any of the three fails, a fresh
        // download starts.
        if (downFile.exists() && AppPreferences.isAppDownloaded(context, "BaiduRoot.apk")
                && info != null) {
            LogUtil.logVerbose("PhoneRootFailed",
                    "OneKeyRoot exist? " + downFile.exists() + "file size: " + downFile.length());
            showInstallDialog();
        } else {
            // The progress dialog is built once and reused, so its quit and key listeners stay
            // bound to the view instance that first created it.
            if (rootProgressDialog == null) {
                rootProgressDialog = createDownloadDialog();
            }
            rootProgressDialog.show();
            rootProgressDialog.setTitleText(context
                    .getString(R.string.download_rootapp));
            rootProgressDialog.showDetails();
            // process() is where the download-complete and progress intents are handled.
            Util.startDownload(context, filePath,
                    "http://downloads.example/easyroot%2Froot.apk", true, false, false);
        }
    }

    /**
     * Called by the activity's onDestroy: the static dialogs built with that activity are
     * dismissed and dropped, and so is the key listener, which holds a view and its activity.
     */
    public static void releaseDialogs(Activity owner) {
        rootProgressDialog = OwnedDialogs.release(rootProgressDialog, owner);
        installDialog = OwnedDialogs.release(installDialog, owner);
        dialogKeyListener = null;
    }

    private DownloadProgressDialog createDownloadDialog() {
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        dialog.setQuitListener(new RootDownloadCancelListener(this, dialog));
        if (dialogKeyListener == null) {
            dialogKeyListener = new DismissOnBackListener(this);
        }
        dialog.setOnKeyListener(dialogKeyListener);
        return dialog;
    }

    private void showInstallDialog() {
        // Once a download has finished, the install dialog takes the progress dialog's place, so
        // the progress dialog is closed first if it is on screen.
        if (rootProgressDialog != null && rootProgressDialog.isShowing()) {
            rootProgressDialog.dismiss();
        }

        // Built once and reused: OK opens the archive in the installer, and cancel only dismisses.
        if (installDialog == null) {
            installDialog = createInstallDialog();
        }
        installDialog.show();
    }

    private MessageDialog createInstallDialog() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(context.getString(R.string.install_easyroot));
        dialog.setMessage(context.getString(R.string.install_easyroote_info));
        dialog.setOkListener(new InstallEasyRootListener(this, dialog));
        dialog.setCancelListener(new InstallCancelListener(this, dialog));
        if (dialogKeyListener == null) {
            dialogKeyListener = new DismissOnBackListener(this);
        }
        dialog.setOnKeyListener(dialogKeyListener);

        dialog.setCancelText(context
                .getString(R.string.software_cancel_btn_text));
        return dialog;
    }

    @Override
    public void work() {
        LogUtil.logVerbose("PhoneRootFailed", "in work().");
        // With su already available there is nothing to root, so status 1002 is recorded and the
        // selection callback advances. The layout is not inflated in this case, so rootFailedText
        // and the help button stay unset.
        if (RootUtils.isSuAvailable()) {
            flashStatus.setValue(1002);
            selection.onAction();
        } else {
            inflateLayout(R.layout.phone_not_root_semiview);
            rootFailedText = (TextView) activity
                    .findViewById(R.id.phone_root_failed);
            helpButton = (Button) activity.findViewById(R.id.root_failed_help);
            helpButton.setOnClickListener(clickListener);
            flashStatus.setValue(1001);
        }
    }

    @Override
    public void process(Intent intent) {
        // Intents without an action are logged and ignored.
        String action = intent.getAction();
        if (action == null) {
            LogUtil.logVerbose("PhoneRootFailed", "parameter action is null");
            return;
        }
        if ("com.baidu.rom.flash.download.complete".equals(action)) {
            // A missing result extra defaults to 1, which counts as failure; only 0 means success.
            int result = intent.getIntExtra("com.baidu.rom.flash.intent.result",
                    1);
            LogUtil.logVerbose("PhoneRootFailed", "download root app result is: " + result);
            if (result == 0) {
                LogUtil.logVerbose("PhoneRootFailed", "download root app result is ok");
                AppPreferences.setRootAppDownload(context, true);
                showInstallDialog();
            } else {
                if (rootProgressDialog != null && rootProgressDialog.isShowing()) {
                    rootProgressDialog.dismiss();
                }
                // A missing error extra defaults to 4. When Util has no string for the code and
                // returns -1, a generic unstable-network message is shown.
                int error = intent.getIntExtra("com.baidu.rom.flash.intent.result.extra",
                        4);
                int errorRes = Util.getErrorStringRes(error);
                if (errorRes == -1) {
                    errorRes = R.string.network_unstable;
                }
                rootFailedText.setText(context.getString(errorRes));
            }
        } else if ("com.baidu.rom.flash.download.progress".equals(action)) {
            int progress = intent
                    .getIntExtra("com.baidu.rom.flash.intent.progress", 0);
            long cSize = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0);
            long tSize = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0);
            // Progress that arrives before any download dialog exists is dropped; otherwise the
            // label shows current size, a slash, then total size, each formatted by Util.
            if (rootProgressDialog != null) {
                rootProgressDialog.updateProgress(progress,
                        Util.formatSize(cSize) + "/" + Util.formatSize(tSize));
            }
        }
    }
}
