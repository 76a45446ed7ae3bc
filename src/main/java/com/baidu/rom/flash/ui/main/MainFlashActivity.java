/*
 * Main screen of the flashing app: a three-tab ViewPager together with static dialogs that gate
 * the app on the user agreement and on a self-update. onCreate builds the custom title bar,
 * registers with ApplicationManager, sets up the tabs, and then either shows the agreement dialog
 * or starts CheckUpdateTask on a background thread. messageHandler turns each message it receives
 * into showUpdateDialog. downloadApk either verifies an existing complete APK or starts a
 * download, and showInstallDialog hands the finished file to the installer. Each dialog is created
 * lazily, reused, and released in onDestroy, and the back key both on those dialogs and on the
 * activity exits the whole app.
 */
package com.baidu.rom.flash.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.AppVersion;
import com.baidu.rom.flash.pages.FlashSelectionPage;
import com.baidu.rom.flash.flashmore.FlashMoreView;
import com.baidu.rom.flash.plugin.PluginPage;
import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.ui.common.DialogBackKeyListener;
import com.baidu.rom.flash.ui.common.OwnedDialogs;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.RootDownloadHelper;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.DownloadErrorDialog;
import com.baidu.rom.flash.widget.DownloadProgressDialog;
import com.baidu.rom.flash.widget.MessageDialog;
import com.baidu.rom.flash.widget.UserAgreementDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import update.model.UpdateInfo;

public class MainFlashActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private ViewPager viewPager;
    private ImageView tab1Icon;
    private ImageView tab2Icon;
    private ImageView tab3Icon;
    private MainPagerAdapter pagerAdapter;
    /**
     * Points at the activity itself once initApplication runs. It is package-private, so listener
     * classes such as InstallClickListener read it directly.
     */
    Context appContext;
    /**
     * The page that matches the highlighted tab. Only selectTab changes it.
     */
    MainPage currentPage;
    /**
     * Static, so it is shared by every instance. showUpdateDialog sets it and QuitConfirmListener
     * clears it.
     */
    public static boolean updateDialogShowing = false;
    private ActivityHolder activityObserver;
    /**
     * Created in the constructor, so it binds to the looper of the thread that constructs the
     * activity. Every message it gets is treated as carrying an UpdateInfo.
     */
    Handler messageHandler;
    /**
     * Created in initApplication. It is registered in onResume and unregistered in onPause, so it
     * listens only while the activity is in the foreground.
     */
    private DownloadEventReceiver downloadMonitor;
    private UserAgreementDialog agreementDialog;
    private boolean checkingUpdate;
    private MainPage homePage;
    private MainPage pluginPage;
    private MainPage flashMorePage;
    /**
     * These dialogs are static and built once with the activity that first needed them. Later
     * calls reuse that same instance; onDestroy releases those of the activity that built them.
     */
    private static MessageDialog updateDialog;
    /**
     * Unlike updateDialog and installDialog, this field and the next are not private, so other
     * classes in this package can reach them.
     */
    static DownloadErrorDialog errorDialog;
    static DownloadProgressDialog downloadDialog;
    private static MessageDialog installDialog;
    /**
     * A single listener with no state, shared by the update, download, error and install dialogs.
     * The agreement dialog gets its own instance.
     */
    private static DialogBackKeyListener backKeyListener;

    /**
     * The handler is built here, before onCreate, so it attaches to the thread that creates the
     * activity.
     */
    public MainFlashActivity() {
        this.agreementDialog = null;
        this.checkingUpdate = false;
        this.activityObserver = new ActivityHolder(this);
        this.messageHandler = new MainFlashHandler(this);
    }

    /**
     * Returns the installed versionCode of the context's own package. It falls back to 0 when the
     * package manager throws NameNotFoundException.
     */
    int getVersionCode(final Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reads the entity body as a string, but only when the entity has no Content-Encoding header.
     * An encoded body, or any exception while reading, leaves the result null. When no charset is
     * declared, EntityUtils uses its default charset.
     */
    String readResponse(final HttpEntity httpEntity) {
        String result = null;
        try {
            if (httpEntity.getContentEncoding() == null) {
                result = EntityUtils.toString(httpEntity, EntityUtils.getContentCharSet(httpEntity));
            }
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Index 0 selects the flash tab and 1 the flash-more tab. Every other index highlights the
     * third icon and makes pluginPage current.
     */
    void selectTab(final int currentItem) {
        // The pager is moved only when it is showing a different item, so a call made after the
        // pager has already switched does not set the same item again.
        if (this.viewPager.getCurrentItem() != currentItem) {
            this.viewPager.setCurrentItem(currentItem);
        }
        if (currentItem == 0) {
            this.tab1Icon.setBackgroundResource(R.drawable.ic_bottom_selected);
            this.tab2Icon.setBackgroundResource(R.drawable.ic_bottom_normal);
            this.tab3Icon.setBackgroundResource(R.drawable.ic_bottom_normal);
            this.tab1Icon.setImageResource(R.drawable.maintab_flash_selected);
            this.tab2Icon.setImageResource(R.drawable.maintab_flashmore_normal);
            this.tab3Icon.setImageResource(R.drawable.maintab_plugin_normal);
            this.currentPage = this.homePage;
        } else if (currentItem == 1) {
            this.tab2Icon.setBackgroundResource(R.drawable.ic_bottom_selected);
            this.tab1Icon.setBackgroundResource(R.drawable.ic_bottom_normal);
            this.tab3Icon.setBackgroundResource(R.drawable.ic_bottom_normal);
            this.tab1Icon.setImageResource(R.drawable.maintab_flash_normal);
            this.tab2Icon.setImageResource(R.drawable.maintab_flashmore_selected);
            this.tab3Icon.setImageResource(R.drawable.maintab_plugin_normal);
            this.currentPage = this.flashMorePage;
        } else {
            this.tab3Icon.setBackgroundResource(R.drawable.ic_bottom_selected);
            this.tab1Icon.setBackgroundResource(R.drawable.ic_bottom_normal);
            this.tab2Icon.setBackgroundResource(R.drawable.ic_bottom_normal);
            this.tab1Icon.setImageResource(R.drawable.maintab_flash_normal);
            this.tab2Icon.setImageResource(R.drawable.maintab_flashmore_normal);
            this.tab3Icon.setImageResource(R.drawable.maintab_plugin_pressed);
            this.currentPage = this.pluginPage;
        }
    }

    /**
     * The update info is saved before the dialog is built, because createUpdateDialog reads its
     * title and message from the saved AppVersion values rather than from this argument. The
     * dialog is created only once and then reused, so its text stays as it was when it was first
     * built.
     */
    void showUpdateDialog(final UpdateInfo updateInfo) {
        Log.e("MainFlashActivity", "updateINfo = " + updateInfo.toString());
        MainFlashActivity.updateDialogShowing = true;
        AppVersion.saveAppInfo(this.appContext, updateInfo);
        AppVersion.loadAppVersion(this.appContext).logAppVersion();
        StatService.onEvent(this.appContext, "App need update", "");
        if (MainFlashActivity.updateDialog == null) {
            MainFlashActivity.updateDialog = this.createUpdateDialog();
        }
        MainFlashActivity.updateDialog.show();
    }

    private void initActionBar() {
        // Android needs requestWindowFeature before setContentView, and setFeatureInt after it,
        // for a custom title. Calling requestWindowFeature after the content view is set throws.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.main_activity);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        final ImageView backIcon = (ImageView) this.findViewById(R.id.ab_back_icon);
        this.titleView = (TextView) this.findViewById(R.id.ab_title);
        final ImageView rightButton = (ImageView) this.findViewById(R.id.ab_right_btn);
        // The main screen shows no back arrow. The right button opens ManageDownloadActivity
        // through onClick.
        backIcon.setVisibility(View.GONE);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setBackgroundResource(R.drawable.actionbar_title);
        this.titleView.setText("");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
    }

    /**
     * appContext is the activity itself. It must be set before initTabs and checkAgreementAndStart,
     * which both read it.
     */
    private void initApplication() {
        this.appContext = this;
        // Paired with unregister in onDestroy, so ApplicationManager tracks this activity for its
        // whole lifetime.
        ApplicationManager.getInstance().register(this);
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        this.downloadMonitor = new DownloadEventReceiver(this);
    }

    private void initTabs() {
        this.tab1Icon = (ImageView) this.findViewById(R.id.main_tab1);
        this.tab2Icon = (ImageView) this.findViewById(R.id.main_tab2);
        this.tab3Icon = (ImageView) this.findViewById(R.id.main_tab3);
        this.tab1Icon.setOnClickListener(this);
        this.tab2Icon.setOnClickListener(this);
        this.tab3Icon.setOnClickListener(this);
        this.viewPager = (ViewPager) this.findViewById(R.id.main_viewpager);
        // Page order in the adapter is home at 0, flash-more at 1 and plugin at 2. selectTab relies
        // on that order.
        final ArrayList list = new ArrayList();
        this.homePage = new FlashSelectionPage(this);
        this.pluginPage = new PluginPage(this);
        this.flashMorePage = new FlashMoreView(this);
        list.add(this.homePage);
        list.add(this.flashMorePage);
        list.add(this.pluginPage);
        this.pagerAdapter = new MainPagerAdapter(this, list);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this.pagerAdapter);
        // Starts on the flash tab. This call also sets currentPage to homePage.
        this.selectTab(0);
    }

    private void checkAgreementAndStart() {
        // Without a stored agreement, only the agreement dialog is shown. The update check starts
        // only from the else branch.
        if (!AppPreferences.isUserAgreed(this.appContext)) {
            if (this.agreementDialog == null) {
                this.agreementDialog = this.createAgreementDialog();
            }
            this.agreementDialog.show();
        } else {
            if (this.agreementDialog != null) {
                this.agreementDialog.dismiss();
            }
            this.startUpdateCheck();
        }
    }

    /**
     * Each call starts a new background thread running CheckUpdateTask, so calling it twice runs
     * two checks.
     */
    final void startUpdateCheck() {
        new Thread(new CheckUpdateTask(this)).start();
    }

    /**
     * Unlike the other dialogs, this one is kept per instance rather than in a static field. Back
     * while it is open dismisses it and exits the app.
     */
    private UserAgreementDialog createAgreementDialog() {
        final UserAgreementDialog userAgreementDialog = new UserAgreementDialog(this);
        userAgreementDialog.setAcceptListener(new AcceptAgreementClickListener(this, userAgreementDialog));
        userAgreementDialog.setRejectListener(new DismissAndExitClickListener(this, userAgreementDialog));
        userAgreementDialog.setOnDismissListener(new DialogDismissListener(this));
        userAgreementDialog.setOnKeyListener(new DialogBackKeyListener());
        return userAgreementDialog;
    }

    /**
     * The title is the fixed label plus the saved version name, and the message is the saved
     * update notes rendered from HTML. Both are read once, here.
     */
    private MessageDialog createUpdateDialog() {
        final MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(
                this.appContext.getString(R.string.checked_new_software_version) + " " + AppVersion.getSavedVersionName(this.appContext));
        messageDialog.setMessage(Html.fromHtml(AppVersion.getUpdateInfo(this.appContext)));
        messageDialog.setMessageColor(this.appContext.getResources().getColor(R.color.new_software_message_color));
        messageDialog.setOkListener(new DismissAndProceedClickListener(this, messageDialog));
        messageDialog.setCancelListener(new ExitConfirmClickListener(this, messageDialog));
        // Each dialog factory repeats this null check, so whichever factory runs first creates the
        // shared listener.
        if (MainFlashActivity.backKeyListener == null) {
            MainFlashActivity.backKeyListener = new DialogBackKeyListener();
        }
        messageDialog.setOnKeyListener(MainFlashActivity.backKeyListener);
        messageDialog.setOkText(this.appContext.getString(R.string.software_update_btn_text));
        messageDialog.setCancelText(this.appContext.getString(R.string.software_quit_btn_text));
        return messageDialog;
    }

    /**
     * Shares errorDialog with checkNetworkConnected. The message is overwritten on every
     * failure, so the most recent failed check decides the text. Returns true when the SD card is
     * available, and shows nothing in that case.
     */
    final boolean checkSdCardMounted() {
        final boolean sdcardAvailable = Util.isSdcardAvailable(this.appContext);
        if (!sdcardAvailable) {
            if (MainFlashActivity.errorDialog == null) {
                MainFlashActivity.errorDialog = this.createErrorDialog();
            }
            MainFlashActivity.errorDialog.setMessage(this.appContext.getString(R.string.sdcard_err_cannot_find));
            MainFlashActivity.errorDialog.show();
        }
        return sdcardAvailable;
    }

    /**
     * Works like checkSdCardMounted but for connectivity. It returns true and shows nothing when
     * the network is up; otherwise it shows the shared error dialog with the network message.
     */
    final boolean checkNetworkConnected() {
        final boolean networkConnected = Util.isNetworkConnected(this.appContext);
        if (!networkConnected) {
            if (MainFlashActivity.errorDialog == null) {
                MainFlashActivity.errorDialog = this.createErrorDialog();
            }
            MainFlashActivity.errorDialog.setMessage(this.appContext.getString(R.string.network_unstable));
            MainFlashActivity.errorDialog.show();
        }
        return networkConnected;
    }

    /**
     * Picks one of three paths by comparing the file at the workspace APK path with the saved app
     * size. An equal size hides the details and goes straight to digest verification. A larger
     * file is deleted and downloaded again. A missing or shorter file starts a download. For
     * example, a saved size of 5000 and a 3000-byte file take the last branch. The saved size must
     * parse as a long, or parseLong throws NumberFormatException.
     */
    final void downloadApk() {
        if (MainFlashActivity.downloadDialog == null) {
            MainFlashActivity.downloadDialog = this.createDownloadDialog();
        }
        MainFlashActivity.downloadDialog.show();
        final String apkPath = AppPreferences.getCurrentWorkspace(this.appContext) + "BaiduFlash.apk";
        final File file = new File(apkPath);
        if (file.exists() && Long.parseLong(AppVersion.getAppSize(this.appContext)) == file.length()) {
            // Complete file already present: only verify its digest
            MainFlashActivity.downloadDialog.hideDetails();
            Util.startFlashAction(this.appContext, "com.baidu.rom.flash.digest.verify", apkPath, AppVersion.getAppDigest(this.appContext));
        } else if (file.exists() && file.length() > Long.parseLong(AppVersion.getAppSize(this.appContext))) {
            // Oversized leftover file: delete it and download again
            Util.deleteFile(apkPath);
            MainFlashActivity.downloadDialog.showDetails();
            Util.startDownload(this.appContext, apkPath, AppVersion.getDownloadUri(this.appContext), true, true, false);
        } else {
            MainFlashActivity.downloadDialog.showDetails();
            Util.startDownload(this.appContext, apkPath, AppVersion.getDownloadUri(this.appContext), true, false, false);
        }
    }

    /**
     * The quit button goes to ClearCacheAndExitClickListener. The back key exits through the
     * shared listener.
     */
    private DownloadProgressDialog createDownloadDialog() {
        final DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(this);
        downloadProgressDialog.setQuitListener(new ClearCacheAndExitClickListener(this, downloadProgressDialog));
        if (MainFlashActivity.backKeyListener == null) {
            MainFlashActivity.backKeyListener = new DialogBackKeyListener();
        }
        downloadProgressDialog.setOnKeyListener(MainFlashActivity.backKeyListener);
        return downloadProgressDialog;
    }

    /**
     * The dialog is built without a message. checkSdCardMounted and checkNetworkConnected set the
     * message before each show.
     */
    final DownloadErrorDialog createErrorDialog() {
        final DownloadErrorDialog downloadErrorDialog = new DownloadErrorDialog(this);
        downloadErrorDialog.setRetryListener(new DismissAndRetryClickListener(this, downloadErrorDialog));
        downloadErrorDialog.setQuitListener(new QuitConfirmListener(this, downloadErrorDialog));
        if (MainFlashActivity.backKeyListener == null) {
            MainFlashActivity.backKeyListener = new DialogBackKeyListener();
        }
        downloadErrorDialog.setOnKeyListener(MainFlashActivity.backKeyListener);
        return downloadErrorDialog;
    }

    final void showInstallDialog() {
        // Closes the progress dialog if it is still open, so the install prompt replaces it rather
        // than stacking on top.
        if (MainFlashActivity.downloadDialog != null && MainFlashActivity.downloadDialog.isShowing()) {
            MainFlashActivity.downloadDialog.dismiss();
        }
        if (MainFlashActivity.installDialog == null) {
            MainFlashActivity.installDialog = this.createInstallDialog();
        }
        MainFlashActivity.installDialog.show();
    }

    /**
     * OK starts the package installer through InstallClickListener, and cancel dismisses the
     * dialog and exits. Only the cancel text is set here, so OK keeps MessageDialog's own label.
     */
    private MessageDialog createInstallDialog() {
        final MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(this.appContext.getString(R.string.install_new_software));
        messageDialog.setMessage(this.appContext.getString(R.string.install_new_software_info));
        messageDialog.setOkListener(new InstallClickListener(this, messageDialog));
        messageDialog.setCancelListener(new InstallQuitClickListener(this, messageDialog));
        if (MainFlashActivity.backKeyListener == null) {
            MainFlashActivity.backKeyListener = new DialogBackKeyListener();
        }
        messageDialog.setOnKeyListener(MainFlashActivity.backKeyListener);
        messageDialog.setCancelText(this.appContext.getString(R.string.software_quit_btn_text));
        return messageDialog;
    }

    @Override
    public void onClick(final View view) {
        // The tabs map to pager indices 0, 1 and 2 in the adapter's order, and the title bar's
        // right button opens the download manager. Other view ids are ignored.
        switch (view.getId()) {
            case R.id.ab_right_btn: {
                this.startActivity(new Intent(this, ManageDownloadActivity.class));
                break;
            }
            case R.id.main_tab1: {
                this.selectTab(0);
                break;
            }
            case R.id.main_tab2: {
                this.selectTab(1);
                break;
            }
            case R.id.main_tab3: {
                this.selectTab(2);
                break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Order matters: initActionBar sets the content view that initTabs searches, and
        // initApplication sets appContext, which initTabs and the agreement check both read.
        this.initActionBar();
        this.initApplication();
        this.initTabs();
        this.checkAgreementAndStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
        // Each result is written back into its static field, which is how release changes the
        // shared slot for later activities.
        MainFlashActivity.updateDialog = OwnedDialogs.release(MainFlashActivity.updateDialog, this);
        MainFlashActivity.errorDialog = OwnedDialogs.release(MainFlashActivity.errorDialog, this);
        MainFlashActivity.downloadDialog = OwnedDialogs.release(MainFlashActivity.downloadDialog, this);
        MainFlashActivity.installDialog = OwnedDialogs.release(MainFlashActivity.installDialog, this);
        RootDownloadHelper.releaseDialogs(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Back exits the whole app through ApplicationManager instead of just finishing this
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ApplicationManager.getInstance().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume.
        if (this.downloadMonitor != null) {
            this.downloadMonitor.unregister();
        }
        // StatService.onPause and onResume are paired per activity so the statistics library can
        // track sessions.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.downloadMonitor != null) {
            this.downloadMonitor.register();
        }
        StatService.onResume(this);
    }
}
