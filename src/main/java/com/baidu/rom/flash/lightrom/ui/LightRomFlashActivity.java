/*
 * Drives the flow of downloading flash files, choosing apps to remove, flashing and rebooting, and
 * shows one of six layouts chosen by a status integer stored through LightRomPrefs.
 * LightFlashService does the actual work; the activity sends it startService intents whose action
 * strings say what to do. Nearly every decision rereads the stored status rather than trusting the
 * status field, so the stored value is the state shared with other code. Package-visible methods
 * such as updateUI, updateDownloadProgress, the show...Error methods and the static pauseDownload
 * are the hooks open to other package code, including the UIUpdateReceiver built in onCreate.
 * onCreate must bind views before it registers that receiver or calls updateUI, because both rely
 * on the bound views.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.ApplicationsPagesAdapter;
import com.baidu.rom.flash.lightrom.control.LightFlashService;
import com.baidu.rom.flash.lightrom.b.EventLogger;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.ui.view.ProgressView;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.RootUtils;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.MessageDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LightRomFlashActivity extends Activity
                        implements View.OnClickListener {
    /**
     * Set true in onCreate and false in onDestroy, so other code can check whether an instance
     * exists between those two calls.
     */
    public static boolean alive = false;

    // statuses
    private static final int STATUS_INIT = 0;
    /**
     * Status values are grouped by tens: the 2x values are download phases, 30 is app selection,
     * 40 is flashing and 50 is finished. Only the stored copy is authoritative.
     */
    private static final int STATUS_DOWNLOADING = 20;
    private static final int STATUS_PAUSE = 21;
    private static final int STATUS_RESTARTED = 22;
    // download error means a network error
    private static final int STATUS_DL_UNCOMPLETE = 23;
    /**
     * This class only reads this value; updateUI maps it to the app manager layout.
     */
    private static final int STATUS_APP_UNINSTALL = 30;
    private static final int STATUS_FLASHING = 40;
    private static final int STATUS_FINISHED = 50;

    // steps of the step indicator
    private static final int STEP_DOWNLOAD = 1;
    private static final int STEP_FLASH = 2;
    private static final int STEP_REBOOT = 3;
    /**
     * Matches no case in updateStepIndicator, so passing it leaves the indicator as it was.
     */
    private static final int STEP_NONE = -1;

    /**
     * Holds this activity and is assigned in onCreate after initActionBar, so it is null before
     * that point; bindViews runs later and relies on it.
     */
    Context appContext;
    private TextView systemTab, userTab;
    private ViewPager appPager;

    private ImageView stepImage;
    private TextView downloadStepText, flashStepText, rebootStepText;

    private ProgressView downloadProgress, flashProgress;
    private TextView downloadPercent, downloadTip, flashPercent;
    private Button pauseRestartButton, exitButton, uninstallButton, errorBackButton;
    private Button sdcardRetryButton, errorRetryButton;

    private ManageAppsPage sysAppsPage, userAppsPage;
    private ApplicationsPagesAdapter pagesAdapter;

    /**
     * Cache of the last stored status read. Methods refresh it from LightRomPrefs before they
     * branch on it.
     */
    int status;
    private UIUpdateReceiver uiReceiver;
    /**
     * Shows at most one decimal and drops a trailing zero: 1572864 bytes gives "1.5" MB, and
     * 1048576 gives "1".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * requestWindowFeature has to come before setContentView, and setFeatureInt after it, or the
     * platform rejects the custom title.
     */
    private void initActionBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_lightrom_flash);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

        ImageView backIcon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView titleView = (TextView) findViewById(R.id.ab_title);
        ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backIcon.setVisibility(View.VISIBLE);
        View backView = findViewById(R.id.ab_back_area);
        backView.setOnClickListener(new StatusClickListener(this));

        titleView.setText(R.string.flash_lightrom);
        rightButton.setVisibility(View.GONE);

    }

    /**
     * Index 0 is the system-app page and 1 the user-app page, matching the order pages are added
     * in bindViews. Any other index moves the pager but leaves the tab styling unchanged.
     */
    private void switchTab(int tabID) {
        appPager.setCurrentItem(tabID);
        switch (tabID) {
            case 0:
                systemTab.setBackgroundResource(R.drawable.left_tab_selected);
                userTab.setBackgroundResource(R.drawable.right_tab_nomal);
                systemTab.setTextColor(getResources().getColor(R.color.tab_text_on));
                userTab.setTextColor(getResources().getColor(R.color.tab_text_off));

                break;
            case 1:
                systemTab.setBackgroundResource(R.drawable.left_tab_nomal);
                userTab.setBackgroundResource(R.drawable.right_tab_selected);
                userTab.setTextColor(getResources().getColor(R.color.tab_text_on));
                systemTab.setTextColor(getResources().getColor(R.color.tab_text_off));

                break;
            default:
                break;
        }
    }

    /**
     * Clamps the counts, works out a 0–100 percentage, and draws it on the download bar or the
     * flash bar depending on the stored status. Any other status draws nothing. The null checks
     * let it run before bindViews without failing.
     */
    final void updateDownloadProgress(long completed, long total) {
        if (completed > total) {
            completed = total;
        }
        // A negative count resets both values to zero, which then gives 0%. When total is zero the
        // division is skipped, so there is no divide-by-zero.
        if (completed < 0 || total < 0) {
            completed = total = 0;
        }
        int progress = 0;
        if (total != 0) {
            // Multiplying in long before dividing keeps the precision: 3 of 7 bytes gives 300 / 7
            // = 42, whereas dividing first would give 0.
            progress = (int) (100 * completed / total);
        }
        // The stored status, not the caller, decides which bar these numbers go to. During
        // flashing, the same byte counts therefore drive the flash bar.
        status = LightRomPrefs.getAutoStatus(appContext);
        switch (status) {
            case STATUS_DOWNLOADING:
            case STATUS_PAUSE:
            case STATUS_RESTARTED:
                if (downloadProgress == null || downloadPercent == null
                        || downloadTip == null) {
                    break;
                }

                downloadProgress.setProgress(progress);
                downloadProgress.invalidate();

                downloadPercent.setText(appContext.getString(R.string.progress_bar_percent,
                        String.valueOf(progress)) + appContext.getString(R.string.percent_unit));
                // Converts bytes to MB in float arithmetic. For example, 5242880 of 10485760 bytes
                // shows as "5" of "10" next to a 50% bar.
                downloadTip.setText(appContext.getString(R.string.progress_bar_tip,
                        decimalFormat.format(completed * 1.f / (1024 * 1024)), decimalFormat.format(total * 1.f / (1024 * 1024))));
                break;
            case STATUS_FLASHING:
                if (flashProgress == null || flashPercent == null || flashPercent == null) {
                    break;
                }

                flashProgress.setProgress(progress);
                flashProgress.invalidate();

                flashPercent.setText(appContext.getString(R.string.progress_bar_percent,
                        String.valueOf(progress)) + appContext.getString(R.string.percent_unit));
                break;
            default:
                break;
        }
    }

    // lets the update receiver pause the download service
    static void pauseDownload(LightRomFlashActivity activity, boolean clearNotification) {
        activity.pauseDownloadService(clearNotification);
    }

    /**
     * Sends the pause action to LightFlashService. The boolean extra tells the service whether to
     * clear its notification; the pause button passes false.
     */
    private void pauseDownloadService(boolean clearNotification) {
        Intent downloadIntent = new Intent(getApplicationContext(), LightFlashService.class);
        downloadIntent.setAction("com.baidu.rom.flash.lightrom.downloadFlashFilesPause");
        downloadIntent.putExtra("com.baidu.rom.flash.lightrom.clearNotification", clearNotification);
        startService(downloadIntent);
    }

    /**
     * Relies on the status field loaded just before in onCreate. A flashing or finished run is
     * stored back as INIT, so restoreLastStatus then starts a fresh download.
     */
    private void resetDownloadState() {
        switch (status) {
            case STATUS_FLASHING:
            case STATUS_FINISHED:
                LightRomPrefs.setAutoStatus(appContext, STATUS_INIT);
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the step image and highlights only the label of the given step.
     */
    private void updateStepIndicator(int step) {
        Resources res = getResources();
        switch (step) {
            case STEP_DOWNLOAD:
                stepImage.setImageResource(R.drawable.ic_flash_step_1);
                downloadStepText.setTextColor(res.getColorStateList(R.color.flash_progress_on));
                flashStepText.setTextColor(res.getColorStateList(R.color.flash_progress_off));
                rebootStepText.setTextColor(res.getColorStateList(R.color.flash_progress_off));
                break;
            case STEP_FLASH:
                stepImage.setImageResource(R.drawable.ic_flash_step_2);
                downloadStepText.setTextColor(res.getColorStateList(R.color.flash_progress_off));
                flashStepText.setTextColor(res.getColorStateList(R.color.flash_progress_on));
                rebootStepText.setTextColor(res.getColorStateList(R.color.flash_progress_off));
                break;
            case STEP_REBOOT:
                stepImage.setImageResource(R.drawable.ic_flash_step_3);
                downloadStepText.setTextColor(res.getColorStateList(R.color.flash_progress_off));
                flashStepText.setTextColor(res.getColorStateList(R.color.flash_progress_off));
                rebootStepText.setTextColor(res.getColorStateList(R.color.flash_progress_on));
                break;
            default:
                break;
        }
    }

    /**
     * Stored INIT starts a fresh download, and DOWNLOADING or RESTARTED sends the restart action
     * so the service carries on. PAUSE and every other status start nothing, leaving the user to
     * press the button.
     */
    private void restoreLastStatus() {
        status = LightRomPrefs.getAutoStatus(this);
        EventLogger.log("LightRomFlashActivity,goOnLastStatus:", "status =" + status);
        switch (status) {
            case STATUS_INIT:
                startDownloadService();
                break;
            case STATUS_DOWNLOADING:
            case STATUS_RESTARTED:
                restartDownloadService();
                break;
            default:
                break;
        }
    }

    /**
     * The button label names the action onClick will take: pause while running, restart otherwise.
     * It is re-enabled here because onClick disables it while a request is pending. Progress is
     * redrawn from the stored counters, so a re-created activity shows the last known values.
     */
    private void showDownloadLayout() {
        hideAllLayouts();
        findViewById(R.id.download_flash_files_layout).setVisibility(View.VISIBLE);
        if (status == STATUS_DOWNLOADING || status == STATUS_RESTARTED) {
            pauseRestartButton.setText(R.string.pause);
        } else {
            pauseRestartButton.setText(R.string.restart);
        }
        pauseRestartButton.setEnabled(true);

        updateDownloadProgress(LightRomPrefs.getDownloadCompleted(this),
                LightRomPrefs.getDownloadTotal(this));
    }

    /**
     * The pages are resumed before the layout becomes visible. The system tab is always selected
     * on entry.
     */
    private void showAppManagerLayout() {
        pagesAdapter.resumeAll();
        hideAllLayouts();
        findViewById(R.id.manage_applications_layout).setVisibility(View.VISIBLE);
        switchTab(0);
    }

    private void showFlashingLayout() {
        hideAllLayouts();
        findViewById(R.id.flashing_layout).setVisibility(View.VISIBLE);
    }

    private void showRebootLayout() {
        hideAllLayouts();
        findViewById(R.id.reboot_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Offers both retry and exit. showRebootFailed reuses this layout with retry hidden, so this
     * method makes retry visible again.
     */
    final void showSdcardError() {
        hideAllLayouts();
        findViewById(R.id.error_sdcard_layout).setVisibility(View.VISIBLE);
        sdcardRetryButton.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides no layout; it only rewrites the download tip and the button on the download layout.
     * When Wi-Fi is off and the wifi-only setting is on, the wifi-only message is shown instead of
     * the no-network one.
     */
    private void showNetworkError() {
        if (!Util.isWifiConnected(appContext) && AppPreferences.isWifiOnlyDownload(this)) {
            downloadTip.setText(getString(R.string.error_wifi_only));
        } else {
            downloadTip.setText(getString(R.string.error_no_network));
        }
        // Labelled retry, but updateUI stores PAUSE right after this call, so a click takes the
        // PAUSE branch in onClick and sends the restart action.
        pauseRestartButton.setText(R.string.retry);
        pauseRestartButton.setEnabled(true);
    }

    /**
     * The low-power layout is shared by three errors, and each one writes its own text into
     * error_tips.
     */
    private void showLowPowerError() {
        hideAllLayouts();
        findViewById(R.id.low_power_layout).setVisibility(View.VISIBLE);

        TextView errorTips = (TextView) findViewById(R.id.low_power_layout)
                .findViewById(R.id.error_tips);
        errorTips.setText(R.string.low_power_tip);
    }

    /**
     * Hides the same layouts as hideAllLayouts, then shows the shared low-power layout with the
     * no-root text.
     */
    final void showPhoneNotRootError() {
        findViewById(R.id.download_flash_files_layout).setVisibility(View.GONE);
        findViewById(R.id.manage_applications_layout).setVisibility(View.GONE);
        findViewById(R.id.flashing_layout).setVisibility(View.GONE);
        findViewById(R.id.reboot_layout).setVisibility(View.GONE);
        findViewById(R.id.error_sdcard_layout).setVisibility(View.GONE);
        findViewById(R.id.low_power_layout).setVisibility(View.VISIBLE);

        TextView errorTips = (TextView) findViewById(R.id.low_power_layout)
                .findViewById(R.id.error_tips);
        errorTips.setText(R.string.phone_not_root);
    }

    /**
     * Reuses the sdcard error layout with the reboot-failed text and offers exit only.
     */
    final void showRebootFailed() {
        findViewById(R.id.download_flash_files_layout).setVisibility(View.GONE);
        findViewById(R.id.manage_applications_layout).setVisibility(View.GONE);
        findViewById(R.id.flashing_layout).setVisibility(View.GONE);
        findViewById(R.id.reboot_layout).setVisibility(View.GONE);
        findViewById(R.id.error_sdcard_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.low_power_layout).setVisibility(View.GONE);

        TextView errorText = (TextView) findViewById(R.id.error_sdcard_layout)
                .findViewById(R.id.error_text);
        errorText.setText(R.string.reboot_failed_msg);

        sdcardRetryButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.VISIBLE);
    }

    final void showAppNotRootError() {
        findViewById(R.id.download_flash_files_layout).setVisibility(View.GONE);
        findViewById(R.id.manage_applications_layout).setVisibility(View.GONE);
        findViewById(R.id.flashing_layout).setVisibility(View.GONE);
        findViewById(R.id.reboot_layout).setVisibility(View.GONE);
        findViewById(R.id.error_sdcard_layout).setVisibility(View.GONE);
        findViewById(R.id.low_power_layout).setVisibility(View.VISIBLE);

        TextView errorTips = (TextView) findViewById(R.id.low_power_layout)
                .findViewById(R.id.error_tips);
        errorTips.setText(R.string.app_not_root);
    }

    /**
     * Each show...Layout method calls this first, so only one of the six layouts is visible at a
     * time.
     */
    private void hideAllLayouts() {
        findViewById(R.id.download_flash_files_layout).setVisibility(View.GONE);
        findViewById(R.id.manage_applications_layout).setVisibility(View.GONE);
        findViewById(R.id.flashing_layout).setVisibility(View.GONE);
        findViewById(R.id.reboot_layout).setVisibility(View.GONE);
        findViewById(R.id.error_sdcard_layout).setVisibility(View.GONE);
        findViewById(R.id.low_power_layout).setVisibility(View.GONE);
    }

    /**
     * Has to run after initActionBar has set the content view, and after appContext is assigned
     * (the flash percent text uses it).
     */
    private void bindViews() {
        // bind views
        // step indicator
        stepImage = (ImageView) findViewById(R.id.flash_step);
        downloadStepText = (TextView) findViewById(R.id.flash_download);
        flashStepText = (TextView) findViewById(R.id.flash_flash);
        rebootStepText = (TextView) findViewById(R.id.flash_reboot);

        // downloading view
        downloadProgress = (ProgressView) findViewById(R.id.progressbar_dl);
        downloadProgress.setArcColor(getResources().getColor(R.color.progressbar_arc));
        downloadPercent = (TextView) findViewById(R.id.progressbar_percent_dl);
        downloadTip = (TextView) findViewById(R.id.progressbar_tip_dl);
        pauseRestartButton = (Button) findViewById(R.id.download_pause_restart_btn);
        pauseRestartButton.setOnClickListener(this);

        downloadProgress.setProgress(0);
        downloadProgress.invalidate();
        // Starts the tip at 0 of 0 so no stale layout text shows before the first progress update.
        downloadTip.setText(getString(R.string.progress_bar_tip, 0, 0));

        // app manage view
        systemTab = (TextView) findViewById(R.id.appmanager_tab1);
        userTab = (TextView) findViewById(R.id.appmanager_tab2);
        systemTab.setClickable(true);
        userTab.setClickable(true);
        systemTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
        // The list order fixes the pager indices: 0 is system apps and 1 is user apps, as
        // switchTab and the tab clicks expect.
        ArrayList pages = new ArrayList();
        sysAppsPage = new ManageAppsPage(this, ListType.TYPE_SYS, systemTab);
        userAppsPage = new ManageAppsPage(this, ListType.TYPE_USER, userTab);
        pages.add(sysAppsPage);
        pages.add(userAppsPage);
        pagesAdapter = new ApplicationsPagesAdapter(this, pages);
        appPager = (ViewPager) findViewById(R.id.appmanager_pager);
        appPager.setAdapter(pagesAdapter);
        // The adapter is also the page-change listener, so swiping pages and tab clicks both reach
        // it.
        appPager.setOnPageChangeListener(pagesAdapter);
        uninstallButton = (Button) findViewById(R.id.uninstall_btn);
        uninstallButton.setOnClickListener(this);

        // flashing view
        flashProgress = (ProgressView) findViewById(R.id.progressbar_fl);
        flashProgress.setArcColor(getResources().getColor(R.color.progressbar_arc));
        flashProgress.setProgress(0);
        flashProgress.invalidate();
        flashPercent = (TextView) findViewById(R.id.progressbar_percent_fl);
        flashPercent.setText("0" + appContext.getString(R.string.percent_unit));

        // alert view
        exitButton = (Button) findViewById(R.id.exit);
        sdcardRetryButton = (Button) findViewById(R.id.sdcard_retry);
        exitButton.setOnClickListener(this);
        sdcardRetryButton.setOnClickListener(this);

        errorRetryButton = (Button) findViewById(R.id.error_retry);
        errorRetryButton.setOnClickListener(this);
        errorBackButton = (Button) findViewById(R.id.error_back);
        errorBackButton.setOnClickListener(this);
    }

    /**
     * Maps the stored status to a layout and a step. The step starts as STEP_FLASH, so
     * APP_UNINSTALL and FLASHING highlight the flash step.
     */
    final void updateUI() {
        int step = STEP_FLASH;
        status = LightRomPrefs.getAutoStatus(this);
        EventLogger.log("LightRomFlashActivity,updateUI:", "status =" + status);
        switch (status) {
            // INIT is stored as DOWNLOADING and updateUI runs once more, which sets the download
            // step. The outer call then passes STEP_NONE, which changes nothing, so the inner
            // result stays.
            case STATUS_INIT:
                // don't show the initial layout
                step = STEP_NONE;
                LightRomPrefs.setAutoStatus(this, STATUS_DOWNLOADING);
                updateUI();
                break;
            case STATUS_DOWNLOADING:
            case STATUS_PAUSE:
            case STATUS_RESTARTED:
                step = STEP_DOWNLOAD;
                showDownloadLayout();
                break;
            // After the error is shown, the status is stored as PAUSE so the retry button resumes
            // the download through the restart action.
            case STATUS_DL_UNCOMPLETE:
                showNetworkError();
                LightRomPrefs.setAutoStatus(this, STATUS_PAUSE);
                step = STEP_NONE;
                break;
            case STATUS_APP_UNINSTALL:
                showAppManagerLayout();
                break;
            case STATUS_FLASHING:
                showFlashingLayout();
                break;
            case STATUS_FINISHED:
                step = STEP_REBOOT;
                showRebootLayout();
                break;
            default:
                step = STEP_NONE;
                break;
        }
        updateStepIndicator(step);
    }

    /**
     * Zeroes the stored counters and the bar before the start action, so progress from an earlier
     * run never shows during a new one.
     */
    private void startDownloadService() {
        LightRomPrefs.setDownloadCompleted(appContext, 0L);
        LightRomPrefs.setDownloadTotal(appContext, 0L);
        updateDownloadProgress(0, 0);
        Intent downloadIntent = new Intent(getApplicationContext(), LightFlashService.class);
        downloadIntent.setAction("com.baidu.rom.flash.lightrom.downloadFlashFiles");
        startService(downloadIntent);
    }

    private void restartDownloadService() {
        Intent downloadIntent = new Intent(getApplicationContext(), LightFlashService.class);
        downloadIntent.setAction("com.baidu.rom.flash.lightrom.downloadFlashFilesRestart");
        startService(downloadIntent);
    }

    private void cancelDownloadService() {
        Intent downloadIntent = new Intent(getApplicationContext(), LightFlashService.class);
        downloadIntent.setAction("com.baidu.rom.flash.lightrom.downloadFlashFilesCancle");
        startService(downloadIntent);
    }

    /**
     * Sends both selections in one intent, so the service receives system and user apps together.
     */
    private void deleteSelectedApps() {
        ArrayList sysApps = sysAppsPage.getSelectedApps();
        ArrayList userApps = userAppsPage.getSelectedApps();
        Intent delIntent = new Intent(getApplicationContext(), LightFlashService.class);
        delIntent.setAction("com.baidu.rom.flash.lightrom.delSysApp");
        delIntent.putParcelableArrayListExtra("com.baidu.rom.flash.lightrom.selected_sys_apps", sysApps);
        delIntent.putParcelableArrayListExtra("com.baidu.rom.flash.lightrom.selected_usr_apps", userApps);
        startService(delIntent);
    }

    private void rebootPhone() {
        Intent rebootIntent = new Intent(getApplicationContext(), LightFlashService.class);
        rebootIntent.setAction("com.baidu.rom.flash.lightrom.phoneReboot");
        startService(rebootIntent);
    }

    /**
     * Tells the service to clear its notification; nothing in this class calls it.
     */
    final void clearNotification() {
        Intent clearIntent = new Intent(getApplicationContext(), LightFlashService.class);
        clearIntent.setAction("com.baidu.rom.flash.lightrom.clearNotification");
        startService(clearIntent);
    }

    /**
     * The two listeners close over this activity and the dialog, so OK and Cancel are handled
     * outside this class.
     */
    final void showExitConfirmDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.downloading_back_dlg_title);
        dialog.setMessage(getString(R.string.downloading_back_dlg_msg));
        dialog.setOkText(getString(R.string.ok));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOkListener(new FlashExitClickListener(this, dialog));
        dialog.setCancelListener(new FlashDialogDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * Runs three checks in order: su available, then root granted to this app, then battery. The
     * first one that fails shows its error and the method returns false. The push-all and
     * uninstall-all preferences are overwritten with " " on every call, whatever the outcome.
     */
    private boolean checkEnvironment() {
        boolean goOn = false;
        AppPreferences.setPushAll(appContext, " ");
        AppPreferences.setUninstallAll(appContext, " ");
        // check root permission
        if (!RootUtils.isSuAvailable()) {
            // device not rooted
            showPhoneNotRootError();

        } else if (!RootUtils.isRooted()) {
            showAppNotRootError();
        } else if (Util.isBatteryLowAndDischarging(appContext, 0.1)) {
            showLowPowerError();
        } else {
            goOn = true;
        }
        return goOn;
    }

    /**
     * Each branch writes the new status before calling updateUI or the service, because updateUI
     * and the service-driven callbacks read the stored value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button is disabled until showDownloadLayout or showNetworkError enables it
            // again, so a second tap cannot send a second request. Running downloads become PAUSE;
            // PAUSE and DL_UNCOMPLETE become RESTARTED.
            case R.id.download_pause_restart_btn:
                status = LightRomPrefs.getAutoStatus(this);
                if (status == STATUS_DOWNLOADING || status == STATUS_RESTARTED) {
                    pauseRestartButton.setEnabled(false);
                    LightRomPrefs.setAutoStatus(this, STATUS_PAUSE);
                    pauseDownloadService(false);
                } else if (status == STATUS_PAUSE) {
                    pauseRestartButton.setEnabled(false);
                    LightRomPrefs.setAutoStatus(this, STATUS_RESTARTED);
                    restartDownloadService();
                } else if (STATUS_DL_UNCOMPLETE == status) {
                    pauseRestartButton.setEnabled(false);
                    LightRomPrefs.setAutoStatus(this, STATUS_RESTARTED);
                    restartDownloadService();
                }
                break;
            // Cancels the service and stores INIT, so the next launch without the restart extra
            // starts from scratch.
            case R.id.exit:
                cancelDownloadService();
                LightRomPrefs
                        .setAutoStatus(appContext, STATUS_INIT);
                finish();
                break;
            // Stores DOWNLOADING before updateUI so the download layout is shown.
            // startDownloadService then zeroes the counters and starts over.
            case R.id.sdcard_retry:
                LightRomPrefs.setAutoStatus(appContext, STATUS_DOWNLOADING);
                updateUI();
                startDownloadService();
                break;
            // What retry does depends on the stored status. FLASHING re-runs the environment
            // checks and the app removal; FINISHED asks the service to reboot again. Other
            // statuses do nothing.
            case R.id.error_retry:
                if (LightRomPrefs.getAutoStatus(appContext) == STATUS_FLASHING) {
                    boolean goOn = checkEnvironment();
                    if (goOn) {
                        LightRomPrefs.setAutoStatus(appContext, STATUS_FLASHING);
                        updateUI();
                        deleteSelectedApps();
                    }
                } else if (LightRomPrefs.getAutoStatus(appContext) == STATUS_FINISHED) {
                    rebootPhone();
                }
                break;
            case R.id.error_back:
                // Records activity status 1001 in AppPreferences before closing.
                AppPreferences.setActivityStatus(appContext, 1001);
                finish();
                break;
            // Only moves the pager, and only when it is on the other page.
            case R.id.appmanager_tab1:
                if (appPager.getCurrentItem() != 0) {
                    appPager.setCurrentItem(0);
                }
                break;
            case R.id.appmanager_tab2:
                if (appPager.getCurrentItem() != 1) {
                    appPager.setCurrentItem(1);
                }
                break;
            // Starts flashing only if every check passes. The stored FLASHING status makes
            // updateUI show the flashing layout before removal begins.
            case R.id.uninstall_btn:
                boolean goOn = checkEnvironment();
                if (goOn) {
                    StatService.onEvent(appContext, "click_start_flash_lightrom", "");
                    LightRomPrefs.setAutoStatus(appContext, STATUS_FLASHING);
                    updateUI();
                    deleteSelectedApps();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Order matters. The title feature is set before the content view, the views are bound before
     * the receiver, and the status is corrected before it is acted on. On a fresh launch, INIT
     * starts a download and updateUI turns it into DOWNLOADING. With the restart extra and a
     * stored FINISHED status, resetDownloadState stores INIT and a new download starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        initActionBar();

        appContext = this;
        // Only a launch carrying this extra as true keeps the stored status; every other launch
        // resets it to INIT.
        boolean goOn = getIntent().getBooleanExtra("extra_download_restart", false);
        // unless a download is being restarted, reset status to init,
        // otherwise go on with the previous status
        EventLogger.log("LightRomFlashActivity,onCreate:", "goon=" + goOn);
        if (!goOn) {
            LightRomPrefs.setAutoStatus(this, STATUS_INIT);
        }
        bindViews();

        uiReceiver = new UIUpdateReceiver(this);
        uiReceiver.registerReceivers();

        status = LightRomPrefs.getAutoStatus(this);
        EventLogger.log("LightRomFlashActivity,onCreate:", "before correct status =" + status);
        resetDownloadState();
        restoreLastStatus();
        updateUI();

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receivers registered in onCreate so no callbacks reach a destroyed
        // activity.
        alive = false;

        super.onDestroy();
        uiReceiver.unregisterReceivers();
        ApplicationManager.getInstance().unregister(this);
    }

    // handle the back button
    @Override
    public boolean onKeyDown(final int keycode, final KeyEvent event) {
        // Back is swallowed while flashing or finished. During download or app selection, the
        // confirm dialog opens instead.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            // INIT, DL_UNCOMPLETE and unknown statuses fall through to the default handling, which
            // closes the activity.
            status = LightRomPrefs.getAutoStatus(appContext);
            // while flashing or rebooting, don't close the activity
            if (status == STATUS_FLASHING || status == STATUS_FINISHED) {
                return true;
            } else if (status == STATUS_DOWNLOADING || status == STATUS_PAUSE
                    || status == STATUS_RESTARTED || status == STATUS_APP_UNINSTALL) {
                showExitConfirmDialog();
                return true;
            }
        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * Analytics session tracking paired with the activity lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
