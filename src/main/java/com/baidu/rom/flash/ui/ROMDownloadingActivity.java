/*
 * Runs a step-by-step flashing screen. It verifies a locally chosen package or downloads the
 * package, recovery and boot images, checks their signature or digests, checks for root, and then
 * starts the install through FlashService. The shared state is a numeric status kept in
 * AppPreferences. updateUI reads it, turns a "start" status into its "in progress" partner, writes
 * that back and sends the matching service intent. Progress and completion broadcasts arrive
 * through the receiver registered in onResume. onCreate first rolls an interrupted step back with
 * correctStatus. Failures are saved by showFailure and drawn again on the next resume, and each
 * show method hides every panel before it reveals its own.
 */
package com.baidu.rom.flash.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.service.FlashService;
import com.baidu.rom.flash.ui.common.OwnedDialogs;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.RootUtils;
import com.baidu.rom.flash.utils.Util;
import com.baidu.rom.flash.widget.DownloadProgressDialog;
import com.baidu.rom.flash.widget.MessageDialog;

import java.io.File;

/**
 * Package-private fields and final methods can be reached by the listener and receiver classes in
 * this package, which are each given this activity.
 */
public class ROMDownloadingActivity extends Activity {
    private static final String TAG = "ROMDownloadingActivity";

    private int pollIntervalMs = 2000;

    /**
     * Read from preferences in onCreate; setEffectView uses it to choose the local-selection title
     * bitmaps instead of the download ones.
     */
    private boolean localSelect = false;
    /**
     * Stays true until checkFlashConditions finds no su. While it is false and the flow is
     * inactive, every updateUI reruns the flash checks, so coming back to the screen retries the
     * flash.
     */
    private boolean rooted = true;

    /**
     * Set to this in onCreate; every preference and Util call goes through it, so none of them may
     * run before onCreate.
     */
    Context mContext;
    /**
     * Working copy of the persisted status. updateUI, checkNetwork, correctStatus and Back
     * handling reload it first, and each advance is written back with setActivityStatus so a new
     * instance resumes at the same step.
     */
    int mStatus;
    /**
     * Only read here, as the label of the package and recovery download failure statistics events
     * in showFailure.
     */
    String mFailureLabel;
    /**
     * Text in the form "downloaded/total" that updateProgress builds and saves in preferences;
     * onCreate restores it so a continued download shows its old size.
     */
    private String mProgressText;
    /**
     * Percentage that updateProgress copies from mProgress and saves; restored in onCreate and
     * painted when mContinueDownload is set.
     */
    private int mPercent;

    /**
     * Created once in onResume and dropped in onDestroy; the null check stops a second
     * registration across pause and resume cycles.
     */
    private ROMDownloadingReceiver receiver = null;

    private LinearLayout mDownloadDiv;
    Button mPause;
    private TextView mSizeView;
    private TextView mPercentView;
    private TextView mInfoView;
    TextView mSpeedView;
    private Button mCancel;
    private Button mRestartNow;
    private LinearLayout mErrDiv;
    private TextView mFailedInfoView;
    private TextView mFailedLabelView;
    private TextView mRootFailedView;
    private Button mRetryDownload;
    private Button mCancelFlashPhone;
    private Button mNextStep;
    private Button mReselectPackage;
    private LinearLayout mSdcardDiv;
    private TextView mSignatureFailedView;
    private TextView mSignatureSuccessView;
    private TextView mSignatureFailDetailView;
    private Button mSdDivCancelFlashPhone;
    private ImageView mTitlebarImage;
    private ImageView mEffectLeftView;
    private ImageView mEffectMiddleView;
    private ImageView mEffectRightView;
    private Button mRetryRootButton;
    private Button mAppFailedHelpButton;
    private LinearLayout mAppRootDiv;
    private LinearLayout mRootDiv;
    private Button mRootFailedHelpButton;
    RelativeLayout mLowBatteryDiv;
    /**
     * Passed straight to setText when showSignatureResult runs with mSignatureValid false, so it
     * must hold a string resource id by then and not -1.
     */
    int mSignatureErrorResId = -1;

    /**
     * Static, so a dialog created by one instance is reused until onDestroy of the instance that
     * built it releases it. The receiver reaches mDownloadDialog directly to show the root-app
     * download progress.
     */
    private static MessageDialog mRootInstallDialog;
    static DownloadProgressDialog mDownloadDialog;

    private LinearLayout mVerifyErrDiv;
    private TextView mVerifyFailedInfoView;
    private TextView mVerifyFailedLabelView;
    private Button mVerifyCancel;
    private Button mRedownload;

    /**
     * Bytes downloaded so far; updateProgress formats it as the left side of the size text.
     */
    long mCurrentSize;

    /**
     * Percentage from the latest progress broadcast. The receiver writes it and updateUI paints
     * it.
     */
    int mProgress;

    /**
     * The one breathing animation currently running; setEffectView stops it before it starts the
     * animation on another view, so two never run at once.
     */
    private AnimationDrawable mEffectAnimation = null;

    private LinearLayout mRestartingDiv;
    private ImageView mPictureView;

    private ProgressBar progressBar;

    /**
     * Filled by showSignatureResult from the verified package; a type of 1 or 2 gets the version
     * appended to the shown type text.
     */
    String mPackageVersion = "";
    int mPackageType = 0;
    /**
     * Chooses the success or failure branch of showSignatureResult.
     */
    boolean mSignatureValid = true;
    /**
     * Loaded from preferences in onCreate. While true, the package and recovery steps send no
     * download intent of their own, and their panels show the saved size and percent with the
     * pause button relabelled.
     */
    boolean mContinueDownload = false;

    /**
     * False stops updateUI from advancing the status. mFlowFailed true lets Back leave the screen
     * without a confirm dialog.
     */
    boolean mFlowActive = true;
    boolean mFlowFailed = false;
    MessageDialog confirmDialog = null;
    /**
     * Static; both the download dialog and the install dialog use it. onDestroy drops it, since it
     * holds the activity, and the next dialog built creates it again.
     */
    private static BackKeyListener keyListener;

    /**
     * A single listener instance is shared by every button of every panel and by the low-battery
     * panel.
     */
    private View.OnClickListener buttonClickListener = new DownloadActionListener(this);

    /**
     * requestWindowFeature has to come before setContentView, or Android throws; setFeatureInt
     * after it installs the custom title layout, whose back area gets its own listener.
     */
    private void initTitleBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_rom_downloading);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.actionbar);

        ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(
                new DownloadStatusClickListener(this));

        title.setText(R.string.flash_baidurom);

        rightButton.setVisibility(View.GONE);
    }

    /**
     * Binds the views and the shared click listener. It ends with every panel hidden, so only what
     * updateUI or a show method picks later is visible.
     */
    public void initViews() {
        // get view references
        mTitlebarImage = (ImageView) findViewById(R.id.rom_download_inner_titlebar);
        mEffectLeftView = (ImageView) findViewById(R.id.effect_left);
        mEffectMiddleView = (ImageView) findViewById(R.id.effect_middle);
        mEffectRightView = (ImageView) findViewById(R.id.effect_right);

        // The three effect views start hidden; setEffectView later shows exactly one of them.
        mEffectLeftView.setVisibility(View.GONE);
        mEffectMiddleView.setVisibility(View.GONE);
        mEffectRightView.setVisibility(View.GONE);

        mVerifyErrDiv = (LinearLayout) findViewById(R.id.verify_digest_err_div);
        mVerifyFailedInfoView = (TextView) findViewById(R.id.verify_digest_failed_info);
        mVerifyFailedLabelView = (TextView) findViewById(R.id.verify_digest_failed_tip);
        mVerifyCancel = (Button) findViewById(R.id.verify_digest_err_div_cancel_flash_phone);
        mRedownload = (Button) findViewById(R.id.redownload);

        mVerifyCancel.setOnClickListener(buttonClickListener);
        mRedownload.setOnClickListener(buttonClickListener);

        mDownloadDiv = (LinearLayout) findViewById(R.id.download_div);
        progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
        mSizeView = (TextView) findViewById(R.id.download_size);
        mPercentView = (TextView) findViewById(R.id.download_percent);
        mSpeedView = (TextView) findViewById(R.id.download_speed);
        mInfoView = (TextView) findViewById(R.id.download_rom_info);
        mPause = (Button) findViewById(R.id.pause);
        mCancel = (Button) findViewById(R.id.cancel);
        mRestartNow = (Button) findViewById(R.id.restart_now);
        mPause.setOnClickListener(buttonClickListener);
        mCancel.setOnClickListener(buttonClickListener);
        mRestartNow.setOnClickListener(buttonClickListener);

        // Starts the progress at 0, so the first verify or download panel draws an empty bar.
        mProgress = 0;

        mErrDiv = (LinearLayout) findViewById(R.id.download_err_div);
        mFailedInfoView = (TextView) findViewById(R.id.download_failed_info);
        mFailedLabelView = (TextView) findViewById(R.id.download_failed_tip);
        mRetryDownload = (Button) findViewById(R.id.retry_download);
        mCancelFlashPhone = (Button) findViewById(R.id.cancel_flash_phone);
        mRetryDownload.setOnClickListener(buttonClickListener);
        mCancelFlashPhone.setOnClickListener(buttonClickListener);

        mSdcardDiv = (LinearLayout) findViewById(R.id.sdcard_rom_div);
        mSignatureSuccessView = (TextView) findViewById(R.id.package_signature_success_info);
        mSignatureFailedView = (TextView) findViewById(R.id.package_signature_failed_info);
        mSignatureFailDetailView = (TextView) findViewById(R.id.package_signature_failed_detail_info);
        mReselectPackage = (Button) findViewById(R.id.reselect_package);
        mNextStep = (Button) findViewById(R.id.next_step);
        mSdDivCancelFlashPhone = (Button) findViewById(R.id.sd_div_cancel_flash_phone);
        mReselectPackage.setOnClickListener(buttonClickListener);
        mNextStep.setOnClickListener(buttonClickListener);
        mSdDivCancelFlashPhone.setOnClickListener(buttonClickListener);

        mRestartingDiv = (LinearLayout) findViewById(R.id.restarting_div);
        mPictureView = (ImageView) findViewById(R.id.downloading_picture);

        mAppRootDiv = (LinearLayout) findViewById(R.id.app_root_div);
        mRetryRootButton = (Button) findViewById(R.id.retry_get_root_permission);
        mAppFailedHelpButton = (Button) findViewById(R.id.app_failed_help);
        mRetryRootButton.setOnClickListener(buttonClickListener);
        mAppFailedHelpButton.setOnClickListener(buttonClickListener);

        mRootDiv = (LinearLayout) findViewById(R.id.phone_root_div);
        mRootFailedView = (TextView) findViewById(R.id.phone_root_failed);
        mRootFailedHelpButton = (Button) findViewById(R.id.root_failed_help);
        mRootFailedHelpButton.setOnClickListener(buttonClickListener);

        mLowBatteryDiv = (RelativeLayout) findViewById(R.id.low_battery_warning_div);
        mLowBatteryDiv.setOnClickListener(buttonClickListener);

        hideAllDivs();
    }

    /**
     * Maps the current status to the error panel title: verify statuses give verify_failed and
     * download statuses give download_failed. Any other status gives -1, and showFailure then
     * leaves the old title in place. For example, mStatus 1140 gives download_failed.
     */
    private int getFailureTitleResId() {
        int resId;
        switch (mStatus) {
        case 1113:
        case 1114:
        case 1120:
        case 1122:
        case 1124:
        case 1126:
        case 1128:
        case 1130: {
            resId = R.string.verify_failed;
            break;
        }
        case 1132:
        case 1134:
        case 1138:
        case 1140:
        case 1144:
        case 1146: {
            resId = R.string.download_failed;
            break;
        }
        default: {
            resId = -1;
            break;
        }
        }
        return resId;
    }

    /**
     * Shown after the install has been started; the right effect view marks the flash step while
     * the picture turns with the loading animation.
     */
    final void showRestarting() {
        hideAllDivs();
        // set breathing effect
        setEffectView(mEffectRightView);

        // loading animation
        AnimationSet operatingAnim = (AnimationSet) AnimationUtils.loadAnimation(this,
                R.anim.loading_anim);
        mPictureView.startAnimation(operatingAnim);
        mRestartingDiv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the panel for root permission of the app, with the right effect view marking the flash
     * step.
     */
    final void showAppRootDiv() {
        hideAllDivs();
        // set breathing effect
        setEffectView(mEffectRightView);
        mAppRootDiv.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the download error panel but, unlike showFailure, stores no error, so onResume does
     * not draw it again.
     */
    private void showSdcardMissing() {
        hideAllDivs();
        mFailedInfoView.setText(R.string.restart_failed);
        mFailedLabelView.setText(R.string.sdcard_err_cannot_find);
        mErrDiv.setVisibility(View.VISIBLE);
    }

    final void showRestartUnknownError() {
        hideAllDivs();
        mFailedInfoView.setText(R.string.restart_failed);
        mFailedLabelView.setText(R.string.restart_unknow_err);
        mErrDiv.setVisibility(View.VISIBLE);
    }

    /**
     * Same error panel with a no-flash-file tip; the retry-download button is hidden, since
     * retrying a download does not apply here.
     */
    private void showNoFlashFile() {
        hideAllDivs();
        mFailedInfoView.setText(R.string.restart_failed);
        mFailedLabelView.setText(R.string.restart_no_flash_file);
        mErrDiv.setVisibility(View.VISIBLE);
        mRetryDownload.setVisibility(View.GONE);
    }

    /**
     * Returns true on Wi-Fi, or on mobile data when Wi-Fi-only is off. Otherwise it picks a
     * reason, stops the flow and shows it through showFailure. For example, Wi-Fi-only set while
     * on mobile data gives no_available_wlan and false. mStatus is reloaded first so showFailure
     * picks the effect view and title of the current step.
     */
    final boolean checkNetwork() {
        mStatus = AppPreferences.getActivityStatus(mContext);
        if (!Util.isWifiConnected(mContext)) {
            int failedReasonStrId;
            if (AppPreferences.isWifiOnlyDownload(mContext)) {
                failedReasonStrId = R.string.no_available_wlan;
                LogUtil.logVerbose(
                        TAG,
                        "in checkNetwork() wifionly network failed.  "
                                + "no available wlan or wlan is closed.");
            } else {
                // Mobile data is only accepted when the Wi-Fi-only preference is off.
                if (Util.isMobileConnected(mContext)) {
                    return true;
                }
                if (Util.isWifiEnabled(mContext)) {
                    failedReasonStrId = R.string.network_unstable;
                    LogUtil.logVerbose(TAG,
                            "in checkNetwork() [not wifionly] network failed. "
                            + "wifi open but cannt connect.");
                } else {
                    failedReasonStrId = R.string.can_not_connect_network;
                    LogUtil.logVerbose(TAG,
                            "in checkNetwork() [not wifionly] network failed");
                }
            }
            mFlowActive = false;
            showFailure(failedReasonStrId);
            return false;
        }
        return true;
    }

    /**
     * Only sets the text of the root panel and returns; it neither changes panels nor stops the
     * flow. launchPackage uses it before fetching the root app.
     */
    private boolean checkSdcardForRoot() {
        if (!Util.isSdcardAvailable(mContext)) {
            LogUtil.logVerbose(TAG,
                    "checkSDCard() sdcard is not available");
            mRootFailedView.setText(mContext
                    .getString(R.string.sdcard_err_cannot_find));
            return false;
        }
        return true;
    }

    /**
     * Like checkSdcardForRoot: on no network it writes network_unuse into the root panel text and
     * returns false, and changes nothing else.
     */
    private boolean checkNetworkForRoot() {
        if (!Util.isNetworkConnected(mContext)) {
            mRootFailedView.setText(mContext
                    .getString(R.string.network_unuse));
            return false;
        }
        return true;
    }

    /**
     * Card state 500 passes; 501 (used as USB disk) and 503 (missing) show a failure and stop the
     * flow. Any other code is only logged and treated as available.
     */
    final boolean checkSdcard() {
        int status = Util.getSdcardState(mContext);
        switch (status) {
        case 500: {
            return true;
        }
        case 501: {
            showFailure(R.string.sdcard_err_used_as_udisk);
            mFlowActive = false;
            LogUtil.logVerbose(TAG,
                    "in checkSDcard() sdcard used as u disk");
            return false;
        }
        case 503: {
            showFailure(R.string.sdcard_err_cannot_find);
            mFlowActive = false;
            LogUtil.logVerbose(TAG,
                    "in checkSDcard() sdcard can not find");
            return false;
        }
        default: {
            LogUtil.logVerbose(TAG,
                    "in checkSDcard() sdcard unknow status: " + status);
            break;
        }
        }
        return true;
    }

    /**
     * First checks the card, then free space for the file of the current step: package for
     * 1132/1134, recovery for 1138/1140 and boot for 1144/1146. Other statuses pass on the card
     * check alone. mStatus is used as last loaded, since checkSdcard does not reload it.
     */
    final boolean checkSdcardSpace() {
        boolean sdcardOK = false;
        LogUtil.logVerbose(TAG, "in checkSDcardSpace()");

        if (checkSdcard()) {
            sdcardOK = true;
            LogUtil.logVerbose(TAG, "in checkSDcardSpace() sdcard ok");

            if (mStatus == 1134 || mStatus == 1132) {
                if (!Util.hasEnoughSpace(mContext,
                        Util.getPackageFullPath(mContext),
                        FlashConfig.getReleasePackageSize(mContext))) {
                    LogUtil.logVerbose(
                            TAG,
                            "in checkSDcardSpace() sdcard no enough space pre check download package");
                    sdcardOK = false;
                }
            } else if (mStatus == 1140 || mStatus == 1138) {
                if (!Util.hasEnoughSpace(mContext,
                        Util.getRecoveryPath(mContext),
                        FlashConfig.getRecoverySize(mContext))) {
                    LogUtil.logVerbose(TAG,
                            "in checkSDcardSpace() sdcard no enough space pre check download recovery");
                    sdcardOK = false;
                }
            } else if (mStatus == 1146 || mStatus == 1144) {
                if (!Util.hasEnoughSpace(mContext,
                        Util.getBootPath(mContext),
                        Long.parseLong(FlashConfig.getBootSize(mContext)))) {
                    LogUtil.logVerbose(TAG,
                            "in checkSDcardSpace() sdcard no enough space pre check download boot");
                    sdcardOK = false;
                }
            }

            // One message covers all three downloads, and the flow stops so updateUI does not
            // retry.
            if (sdcardOK == false) {
                showFailure(R.string.no_enough_space);
                mFlowActive = false;
            }
        }
        return sdcardOK;
    }

    /**
     * Moves an interrupted in-progress status back to the status that
     * starts its step again, stopping the running service task.
     */
    private void correctStatus() {
        // Statuses with no in-progress partner, such as 1115, 1150 or 1008, fall through
        // unchanged.
        mStatus = AppPreferences.getActivityStatus(mContext);
        LogUtil.logVerbose(TAG,
                "in correctStatus(), before correct status is :" + mStatus);

        switch (mStatus) {
        case 1114: {
                mStatus = 1113;
                cancelSignatureVerify();
                break;
            }
        case 1122: {
                mStatus = 1120;
                cancelDigestVerify();
                break;
            }
        case 1126: {
                mStatus = 1124;
                cancelDigestVerify();
                break;
            }
        case 1130: {
                mStatus = 1128;
                cancelDigestVerify();
                break;
            }
        // Example: a stored 1134 becomes 1132 and the running download is cancelled with the file
        // kept and not marked as paused. The next updateUI at 1132 then looks at the partial file
        // and starts the download again.
        case 1134: {
                mStatus = 1132;
                sendCancelDownloadIntent(false, false);
                break;
            }
        case 1140: {
                mStatus = 1138;
                sendCancelDownloadIntent(false, false);
                break;
            }
        case 1146: {
                mStatus = 1144;
                sendCancelDownloadIntent(false, false);
                break;
            }
        default: {
                break;
            }
        }
        // Written back even when unchanged, so the preference always matches mStatus after
        // onCreate.
        AppPreferences.setActivityStatus(mContext, mStatus);

        LogUtil.logVerbose(TAG,
                "in correctStatus(), after correct status is :"
                        + AppPreferences.getActivityStatus(mContext));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 carries a chosen local package path; results that are not OK, have no
        // data or lack the path extra leave the status alone.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if ((data != null)
                        && (data.getStringExtra("com.baidu.rom.flash.file.path") != null)) {
                    LogUtil.logVerbose(
                            TAG,
                            "rom package full path is:"
                                    + data.getStringExtra("com.baidu.rom.flash.file.path"));
                    AppPreferences.setLocalPackageFilePath(mContext,
                            data.getStringExtra("com.baidu.rom.flash.file.path"));
                    // Starts over at signature verification of the chosen file. mFlowFailed true
                    // lets Back leave the screen without a confirm dialog from this point.
                    mStatus = 1113;
                    AppPreferences.setActivityStatus(mContext, mStatus);
                    mFlowActive = true;
                    mFlowFailed = true;
                    updateUI();
                    StatService.onEvent(mContext, "Local package chosen",
                            data.getStringExtra("com.baidu.rom.flash.file.path"));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it calls setContentView, and initViews needs the inflated views for
        // findViewById.
        initTitleBar();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        mContext = this;
        // Unregistered again by clearState and onDestroy.
        ApplicationManager.getInstance().register(this);
        localSelect = AppPreferences.isPackageFromLocal(mContext);

        // correctStatus runs before the first updateUI, which comes in onResume. An interrupted
        // step is therefore restarted rather than treated as still running.
        initViews();
        correctStatus();
        // Loaded after correctStatus so the restored flag and progress text are ready for the
        // first updateUI in onResume.
        mContinueDownload = AppPreferences.isContinueDownload(mContext);
        mProgressText = AppPreferences.getPreDownloadedSize(mContext);
        mPercent = AppPreferences.getPercent(mContext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added, but onMenuOpened returns false, which keeps the menu from showing.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            mStatus = AppPreferences.getActivityStatus(mContext);
            // Status 1008 or a failed flow clears the stored state and lets the default Back
            // handling close the screen.
            if (mStatus == 1008 || mFlowFailed) {
                clearState();
                result = super.onKeyDown(keyCode, event);
            } else {
                switch (mStatus) {
                case 1113:
                case 1114:
                case 1120:
                case 1122:
                case 1124:
                case 1126:
                case 1128:
                case 1130: {
                    // back is ignored while verifying
                    return false;
                }
                default: {
                    break;
                }
                }
                MessageDialog confirmDlg;
                // Download statuses 1132 to 1146 ask to cancel the download, and any other status
                // asks to cancel the flash. For example, 1134 gives the download dialog and 1150
                // the flash dialog. Back is consumed either way.
                if (mStatus < 1132 || mStatus > 1146) {
                    confirmDlg = createCancelFlashDialog();
                } else {
                    confirmDlg = createCancelDownloadDialog();
                }
                confirmDlg.show();

                result = false;
            }
            break;
        }
        default: {
            result = super.onKeyDown(keyCode, event);
            break;
        }
        }
        return result;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (receiver == null) {
            receiver = new ROMDownloadingReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.baidu.rom.flash.download.complete");
            filter.addAction("com.baidu.rom.flash.download.progress");
            filter.addAction("com.baidu.rom.flash.signature.verify.complete");
            filter.addAction("com.baidu.rom.flash.signature.verify.progress");
            filter.addAction("com.baidu.rom.flash.digest.verify.progress");
            filter.addAction("com.baidu.rom.flash.digest.verify.complete");
            filter.addAction("com.baidu.rom.flash.flash.fail");
            filter.addAction("com.baidu.rom.flash.download.speed");
            // RECEIVER_NOT_EXPORTED, added in API 33, registers the receiver for this app's own
            // broadcasts only; older releases use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
            LogUtil.logVerbose(TAG,
                    "in rom downloading onresume create receiver");
        }
        // A failure stored by showFailure is redrawn and the flow kept inactive. updateUI then
        // returns early instead of restarting the failed step.
        boolean isFailed = AppPreferences.hasError(mContext);
        // A failure saved by showFailure is drawn again, and the flow stays inactive so updateUI
        // does not restart the failed step.
        if (isFailed) {
            showFailure(AppPreferences.getErrorTipId(mContext));
            mFlowActive = false;
        }
        updateUI();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.logVerbose(TAG, "on Stop().");
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, while the receiver is still known to this context.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
        // The static dialogs take the return value of OwnedDialogs.release with this instance as
        // owner.
        mRootInstallDialog = OwnedDialogs.release(mRootInstallDialog, this);
        mDownloadDialog = OwnedDialogs.release(mDownloadDialog, this);
        keyListener = null;
        LogUtil.logVerbose(TAG, "on Destory().");
    }

    /**
     * Asks FlashService to install; updateUI shows the restarting panel before calling it.
     */
    final void startInstall() {
        Intent service = new Intent(ROMDownloadingActivity.this,
                FlashService.class);
        service.setAction("com.baidu.rom.flash.install");
        startService(service);
    }

    final boolean checkFlashConditions() {
        // check root
        mFlowActive = false;
        mFlowFailed = true;
        if (!RootUtils.isSuAvailable()) {
            rooted = false;
            showNotRoot();
            return false;
        }
        rooted = true;

        if (!Util.isSdcardAvailable(mContext)) {
            // A missing card clears mFlowFailed, so Back still asks for confirmation instead of
            // leaving.
            mFlowFailed = false;
            showSdcardMissing();
            return false;
        }

        if (!Util.isRomFilesReady(mContext)) {
            showNoFlashFile();
            // Missing flash files end the flow: status 1008 makes Back clear the state and close.
            AppPreferences.setActivityStatus(mContext, 1008);
            return false;
        }

        // Only when all three checks pass does the flow become active and unfailed again.
        mFlowActive = true;
        mFlowFailed = false;
        return true;
    }

    /**
     * A fresh dialog is built on every call and not cached; the confirm and dismiss listeners each
     * receive this dialog.
     */
    final MessageDialog createCancelDownloadDialog() {
        MessageDialog dlg = new MessageDialog(mContext);
        dlg.setTitle(getString(R.string.sure_to_cancel_download));
        dlg.setMessage(getString(R.string.sure_to_cancel_download_info));
        dlg.setOkListener(new CancelDownloadListener(this, dlg));
        dlg.setCancelListener(new DialogDismissListener(this, dlg));
        return dlg;
    }

    /**
     * Shown by Back outside the download statuses; like the other builders, it creates a new
     * dialog every time.
     */
    final MessageDialog createCancelFlashDialog() {
        MessageDialog dlg = new MessageDialog(mContext);
        dlg.setTitle(getString(R.string.sure_to_cancel_flash_phone));
        dlg.setMessage(getString(R.string.sure_to_cancel_flash_phone_info));
        dlg.setOkListener(new CancelFlashConfirmListener(this, dlg));
        dlg.setCancelListener(new DownloadDialogCloseListener(this, dlg));
        return dlg;
    }

    /**
     * Builds the dialog that confirms the flash itself, with its own confirm and cancel listeners.
     */
    final MessageDialog createFlashConfirmDialog() {
        MessageDialog dlg = new MessageDialog(mContext);
        dlg.setTitle(getString(R.string.sure_to_flash_phone));
        dlg.setMessage(getString(R.string.sure_to_flash_phone_info));
        dlg.setOkListener(new FlashConfirmListener(this, dlg));
        dlg.setCancelListener(new FlashCancelListener(this, dlg));
        return dlg;
    }

    /**
     * Clearing the error flag stops onResume from drawing the saved failure again; the continue
     * and notification flags are reset as well.
     */
    final void clearState() {
        AppPreferences.setHasError(mContext, false);
        ApplicationManager.getInstance().unregister(this);
        AppPreferences.setContinueDownload(mContext, false);
        AppPreferences.setShowingNotification(mContext, false);
    }

    private void downloadRootApp() {
        String downloadPath = AppPreferences.getCurrentWorkspace(mContext)
                + "BaiduRoot.apk";
        File file = new File(downloadPath);
        // An existing file is reused only when the preference also marks it as downloaded, so a
        // partial file is downloaded again.
        if (file.exists()
                && AppPreferences.isAppDownloaded(mContext,
                        "BaiduRoot.apk")) {
            LogUtil.logVerbose(TAG,
                    "OneKeyRoot exist? " + file.exists()
                            + "file size: " + file.length());
            showInstallRootDialog();
        } else {
            // The progress dialog is static and built lazily, so a dialog left by this instance is
            // shown again rather than duplicated; the title is set after show.
            if (mDownloadDialog == null) {
                mDownloadDialog = createDownloadDialog();
            }
            mDownloadDialog.show();
            mDownloadDialog.setTitleText(mContext
                    .getString(R.string.download_rootapp));
            mDownloadDialog.showDetails();
            Util.startDownload(
                    mContext,
                    downloadPath,
                    "http://downloads.example/easyroot%2FBaiduRoot.apk",
                    true, false, false);
        }
    }

    final void showInstallRootDialog() {
        // The download progress dialog is dismissed first so only the install dialog is visible.
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
        if (mRootInstallDialog == null) {
            mRootInstallDialog = createInstallRootDialog();
        }
        mRootInstallDialog.show();
    }

    private DownloadProgressDialog createDownloadDialog() {
        DownloadProgressDialog dlg = new DownloadProgressDialog(this);
        dlg.setQuitListener(new DownloadingDismissListener(this,
                dlg));
        // Both dialog builders share the one static key listener and create it only if it is
        // missing.
        if (keyListener == null) {
            keyListener = new BackKeyListener(this);
        }
        dlg.setOnKeyListener(keyListener);
        return dlg;
    }

    /**
     * Built once and cached in the static field by showInstallRootDialog; its cancel button gets
     * its own text.
     */
    private MessageDialog createInstallRootDialog() {
        MessageDialog dlg = new MessageDialog(this);
        dlg.setTitle(mContext.getString(R.string.install_easyroot));
        dlg.setMessage(mContext
                .getString(R.string.install_easyroote_info));
        dlg.setOkListener(new InstallApkClickListener(this, dlg));
        dlg.setCancelListener(new RootDialogDismissListener(this,
                dlg));
        if (keyListener == null) {
            keyListener = new BackKeyListener(this);
        }
        dlg.setOnKeyListener(keyListener);
        dlg.setCancelText(mContext
                .getString(R.string.software_cancel_btn_text));
        return dlg;
    }

    /**
     * set title top center effect view
     *
     * @param view
     *            current effect view
     */
    private void setEffectView(final ImageView view) {
        int id;
        // Maps the effect view to a title bitmap, and localSelect picks the variant. For example,
        // effect_middle with localSelect true gives local_select_recovery. An unknown view gives
        // -1 and leaves the title image unchanged.
        switch (view.getId()) {
        case R.id.effect_left: {
            id = localSelect ? R.drawable.local_select_rom
                    : R.drawable.download_rom;
            break;
        }
        case R.id.effect_middle: {
            id = localSelect ? R.drawable.local_select_recovery
                    : R.drawable.download_recovery;
            break;
        }
        case R.id.effect_right: {
            id = localSelect ? R.drawable.local_select_flash
                    : R.drawable.flash_phone;
            break;
        }
        default: {
            id = -1;
            break;
        }
        }

        if (id != -1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            mTitlebarImage.setImageBitmap(bitmap);
        }

        // All three are hidden first, so only the given view ends up visible.
        mEffectLeftView.setVisibility(View.GONE);
        mEffectMiddleView.setVisibility(View.GONE);
        mEffectRightView.setVisibility(View.GONE);

        if (mEffectAnimation != null) {
            mEffectAnimation.stop();
        }
        view.setImageResource(R.anim.breath_effect);
        // The drawable is cast to AnimationDrawable, so breath_effect must be an animation-list
        // resource or a ClassCastException follows.
        mEffectAnimation = (AnimationDrawable) view.getDrawable();
        mEffectAnimation.start();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the named app if it has a launch intent. Otherwise, if the card and network checks
     * pass, it fetches or installs the root app. A failed check leaves only its message in the
     * root panel.
     */
    void launchPackage(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        } else if (checkSdcardForRoot() && checkNetworkForRoot()) {
            mRootFailedView
                    .setText(mContext.getString(R.string.phone_not_root));
            downloadRootApp();
        }
    }

    /*
     * Status codes: 1113-1116 signature check of a local package,
     * 1120-1130 digest checks, 1132-1146 downloads of package, recovery
     * and boot, 1148/1150 ready to flash, 1008 flow finished.
     */
    public void updateUI() {
        // Every call starts from the persisted status, so calls from lifecycle methods and
        // broadcasts see the same step.
        mStatus = AppPreferences.getActivityStatus(ROMDownloadingActivity.this.mContext);
        LogUtil.logVerbose(TAG,
                "in updateUI() Astatus is : " + mStatus);

        // An inactive flow does nothing more; only when su was missing last time are the flash
        // checks run again, and on success the install starts.
        if (!mFlowActive) {
            if (!rooted) {
                if (checkFlashConditions()) {
                    showRestarting();
                    startInstall();
                    StatService.onEvent(ROMDownloadingActivity.this.mContext,
                            "Flash dlg confirmed", "");
                }
            }
            return;
        }

        // Each start status saves its in-progress partner before it contacts the service, so a
        // repeated call lands in the progress case instead of starting the work twice. Progress
        // cases only repaint.
        switch (mStatus) {
        case 1113: {
                mProgress = 0;
                // checkSdcard has already shown the failure; the flow is also marked failed so
                // Back can leave.
                if (!checkSdcard()) {
                    mFlowActive = false;
                    mFlowFailed = true;
                    break;
                }
                mStatus = 1114;
                AppPreferences.setActivityStatus(mContext, mStatus);
                showVerifyState(1113);
                // Signature checks send an empty expected digest, and the package path is cleared
                // until 1115 sets it.
                startFlashAction(
                        "com.baidu.rom.flash.signature.verify",
                        AppPreferences.getLocalPackageFilePath(mContext), "");
                AppPreferences.setPackagePath(mContext, "");
                break;
            }

        case 1114: {
                progressBar.setProgress(mProgress);
                break;
            }

        case 1115: {
                hideAllDivs();
                LogUtil.logVerbose(TAG, "in signature success");
                // The verified local file becomes the package path for the later steps.
                AppPreferences.setPackagePath(mContext,
                        AppPreferences.getLocalPackageFilePath(mContext));
                showSignatureResult();
                break;
            }

        case 1116: {
                LogUtil.logVerbose(TAG,
                        "in updateUI()  verify package signature failed");
                // A failed signature ends the flow: 1008 makes Back clear the state and close.
                mStatus = 1008;
                AppPreferences.setActivityStatus(mContext, mStatus);
                showSignatureResult();
                break;
            }

        case 1120: {
                mProgress = 0;
                if (!checkSdcard()) {
                    mFlowActive = false;
                    mFlowFailed = true;
                    break;
                }
                mStatus = 1122;
                AppPreferences.setActivityStatus(mContext, mStatus);
                showVerifyState(1120);
                // Checks the package file against the ROM digest; the package path stays empty
                // while it runs.
                startFlashAction(
                        "com.baidu.rom.flash.digest.verify",
                        Util.getPackageFullPath(mContext), Util
                                .getRomDigest(mContext));
                AppPreferences.setPackagePath(mContext, "");
                break;
            }

        case 1122: {
                progressBar.setProgress(mProgress);
                break;
            }

        case 1124: {
                mProgress = 0;
                if (!checkSdcard()) {
                    mFlowActive = false;
                    mFlowFailed = true;
                    break;
                }
                mStatus = 1126;
                AppPreferences.setActivityStatus(mContext, mStatus);
                showVerifyState(1124);
                // Checks the recovery image against its configured digest.
                startFlashAction(
                        "com.baidu.rom.flash.digest.verify", Util.getRecoveryPath(mContext),
                        FlashConfig.getRecoveryDigest(mContext));
                break;
            }

        case 1126: {
                progressBar.setProgress(mProgress);
                break;
            }

        case 1128: {
                mProgress = 0;
                if (!checkSdcard()) {
                    mFlowActive = false;
                    mFlowFailed = true;
                    break;
                }
                mStatus = 1130;
                AppPreferences.setActivityStatus(mContext, mStatus);
                showVerifyState(1128);
                // Checks the boot image against its configured digest.
                startFlashAction(
                        "com.baidu.rom.flash.digest.verify", Util.getBootPath(mContext),
                        FlashConfig.getBootDigest(mContext));
                break;
            }

        case 1130: {
                progressBar.setProgress(mProgress);
                break;
            }

        case 1132: {
                String romPath = Util.getPackageFullPath(mContext);
                File file = new File(romPath);
                AppPreferences.setPackagePath(mContext, "");
                // A file of exactly the expected size skips the download and goes to digest
                // checking; the recursive call runs the 1120 case in the same pass. Example:
                // expected "1048576" with a 1048576-byte file goes to 1120. Long.parseLong throws
                // if the size string is not numeric.
                if (file.exists()
                        && file.length() == Long.parseLong(Util.getRomSize(this))) {
                    LogUtil.logVerbose(TAG,
                                    "in updateUI()  package already exists, then verify it");
                    mStatus = 1120;
                    AppPreferences.setActivityStatus(mContext, mStatus);
                    updateUI();
                } else {
                    // A file larger than expected is deleted and downloaded again; a smaller one
                    // is left in place.
                    if (file.exists() && file.length() > Long.parseLong(Util.getRomSize(this))) {
                        Util.deleteFile(romPath);
                    }

                    // Space is checked before the network, and each check shows its own failure
                    // and stops the flow.
                    if (checkSdcardSpace() && checkNetwork()) {
                        mProgress = 0;
                        mStatus = 1134;
                        AppPreferences.setActivityStatus(mContext, mStatus);
                        showRomDownload();
                        // With a continued download, no new intent is sent; the panel shows the
                        // saved progress instead.
                        if (!mContinueDownload) {
                            sendDownloadIntent(false);
                        }
                    } else {
                        mFlowActive = false;
                        LogUtil.logVerbose(TAG,
                                        "in updateUI()  network or sdcard failed");
                    }
                }
                break;
            }

        case 1134: {
                updateProgress(1134);
                break;
            }

        case 1138: {
                String recPath = Util.getRecoveryPath(mContext);
                File file = new File(recPath);
                if (file.exists()
                        && file.length() == FlashConfig.getRecoverySize(this)) {
                    mStatus = 1124;
                    AppPreferences.setActivityStatus(mContext, mStatus);
                    updateUI();
                } else {
                    if (file.exists() && file.length() > FlashConfig.getRecoverySize(this)) {
                        Util.deleteFile(recPath);
                    }

                    // On success the recovery download starts and a statistics event is sent; on
                    // failure the check has already shown the reason.
                    if (checkSdcardSpace() && checkNetwork()) {
                        mProgress = 0;
                        mStatus = 1140;
                        AppPreferences.setActivityStatus(mContext, mStatus);
                        showRecoveryDownload();
                        if (!mContinueDownload) {
                            sendDownloadIntent(false);
                        }
                        StatService.onEvent(mContext, "DL rec started", "");
                    } else {
                        mFlowActive = false;
                    }
                }
                break;
            }

        case 1140: {
                updateProgress(1140);
                break;
            }

        case 1144: {
                String bootPath = Util.getBootPath(mContext);
                File file = new File(bootPath);
                // Integer.parseInt throws NumberFormatException for a boot size string that is not
                // numeric or is above 2147483647.
                if (file.exists()
                        && file.length() == Integer.parseInt(FlashConfig
                                .getBootSize(this))) {
                    mStatus = 1128;
                    AppPreferences.setActivityStatus(mContext, mStatus);
                    updateUI();
                } else {
                    if (file.exists()
                            && file.length() > Integer.parseInt(FlashConfig
                                    .getBootSize(this))) {
                        Util.deleteFile(bootPath);
                    }

                    if (checkSdcardSpace() && checkNetwork()) {
                        mProgress = 0;
                        mStatus = 1146;
                        AppPreferences.setActivityStatus(mContext, mStatus);
                        showBootDownload();
                        // Unlike the package and recovery steps, the boot download always sends an
                        // intent, whatever mContinueDownload holds.
                        sendDownloadIntent(false);
                    } else {
                        mFlowActive = false;
                    }
                }
                break;
            }

        case 1146: {
                updateProgress(1146);
                break;
            }

        case 1148: {
                // Shows the root panel once and moves to 1150, so the next updateUI shows the
                // ready-to-flash panel.
                showAppRootDiv();
                mStatus = 1150;
                AppPreferences.setActivityStatus(mContext, mStatus);
                break;
            }

        case 1150: {
                showReadyToFlash();
                break;
            }

        // 1008 and unknown statuses change nothing.
        default: {
                break;
            }
        }

    }

    /**
     * Copies mProgress into mPercent and preferences and builds "current/total". The total comes
     * from a string size for 1134 and 1146 and a numeric size for 1140. Any other status leaves
     * the text ending in "/". The saved text is what onCreate restores.
     */
    public void updateProgress(int status) {
        progressBar.setProgress(mProgress);
        mPercent = mProgress;
        mPercentView.setText(mPercent + "%");
        AppPreferences.setPercent(mContext, mPercent);

        String total = "";
        switch (status) {
        case 1134: {
            total = Util.formatSizeString(Util.getRomSize(this));
            break;
        }

        case 1140: {
            total = Util.formatSize(FlashConfig.getRecoverySize(this));
            break;
        }

        case 1146: {
            total = Util.formatSizeString(FlashConfig.getBootSize(this));
            break;
        }

        default: {
            break;
        }
        }

        mProgressText = Util.formatSize(mCurrentSize) + "/" + total;
        mSizeView.setText(mProgressText);
        AppPreferences.setPreDownloadedSize(mContext, mProgressText);
    }

    /**
     * The show-progress extra is always true; the expected digest is empty for signature checks.
     */
    public void startFlashAction(String action, String path, String checksum) {
        Intent service = new Intent(ROMDownloadingActivity.this,
                FlashService.class);
        service.setAction(action);
        service.putExtra("com.baidu.rom.flash.file.path", path);
        service.putExtra("com.baidu.rom.flash.show.progress", true);
        service.putExtra("com.baidu.rom.flash.expected.digest", checksum);
        LogUtil.logVerbose(TAG, "filepath:"
                + path + " digest:" + checksum);
        startService(service);
    }

    /**
     * Accepts either status of a download pair. The package download is the only one that sets the
     * notification flag. An unknown status sends null for both the URI and the local file. Every
     * caller here passes false for isResume.
     */
    public void sendDownloadIntent(boolean isResume) {
        Intent service = new Intent(this, FlashService.class);
        service.setAction("com.baidu.rom.flash.download");
        String localFile = null;
        String requestUri;
        boolean showNotification = false;
        LogUtil.logVerbose(TAG,
                "in sendDownloadIntent() mAStatus is:" + mStatus);
        switch (mStatus) {
        case 1132:
        case 1134: {
            requestUri = Util.getRomUrl(this);
            localFile = Util.getPackageFullPath(mContext);
            showNotification = true;
            break;
        }

        case 1138:
        case 1140: {
            requestUri = FlashConfig.getRecoveryUri(this);
            localFile = Util.getRecoveryPath(mContext);
            break;
        }

        case 1144:
        case 1146: {
            requestUri = FlashConfig.getBootUri(mContext);
            localFile = Util.getBootPath(mContext);
            break;
        }

        default: {
            requestUri = null;
            break;
        }
        }

        LogUtil.logVerbose(TAG,
                "in sendDownloadIntent() file name is:" + localFile);
        LogUtil.logVerbose(TAG,
                "in sendDownloadIntent() uri name is:" + requestUri);
        service.putExtra("com.baidu.rom.flash.local.file.name", localFile);
        service.putExtra("com.baidu.rom.flash.request.uri", requestUri);
        service.putExtra("com.baidu.rom.flash.show.progress", true);
        service.putExtra("com.baidu.rom.flash.show.notification", showNotification);
        service.putExtra("com.baidu.rom.flash.resume.download", isResume);
        startService(service);
        AppPreferences.setShowingNotification(mContext, showNotification);
        AppPreferences.setNotificationStatus(mContext, 1000);
    }

    /**
     * correctStatus passes false twice: the file is kept and the cancel is not marked as a pause.
     */
    public void sendCancelDownloadIntent(boolean cancelAndDeleteFile,
            boolean byPaused) {
        Intent cancelDownload = new Intent(mContext, FlashService.class);
        cancelDownload
                .setAction("com.baidu.rom.flash.cancel.download");
        cancelDownload
                .putExtra("com.baidu.rom.flash.cancel.and.delete.file", cancelAndDeleteFile);
        cancelDownload.putExtra("com.baidu.rom.flash.cancel.by.paused", byPaused);
        startService(cancelDownload);
    }

    /**
     * Accepts start or in-progress statuses. Package signature and digest use the left effect;
     * recovery and boot use the middle one. Download controls are hidden so only the info text and
     * bar remain. An unknown status keeps the info text and the effect view.
     */
    public void showVerifyState(int status) {
        hideAllDivs();
        ImageView view = null;
        int resId;
        switch (status) {
        case 1113:
        case 1114: {
            resId = R.string.verify_baidu_rom_signature;
            view = mEffectLeftView;
            break;
        }
        case 1120:
        case 1122: {
            resId = R.string.verify_download_rom_digest;
            view = mEffectLeftView;
            break;
        }
        case 1124:
        case 1126: {
            view = mEffectMiddleView;
            resId = R.string.verify_download_recovery_digest;
            break;
        }
        case 1128:
        case 1130: {
            view = mEffectMiddleView;
            resId = R.string.verify_download_boot_digest;
            break;
        }
        default: {
            resId = -1;
            break;
        }
        }

        if (view != null) {
            setEffectView(view);
        }
        mDownloadDiv.setVisibility(View.VISIBLE);

        // hide
        mPercentView.setVisibility(View.GONE);
        mSizeView.setVisibility(View.GONE);
        mSpeedView.setVisibility(View.GONE);
        mPause.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mRestartNow.setVisibility(View.GONE);

        if (resId != -1) {
            mInfoView.setText(resId);
        }
        progressBar.setProgress(mProgress);
    }

    /**
     * Hides only the eight panels, not the controls inside the download panel; each show method
     * sets those controls again itself.
     */
    public void hideAllDivs() {
        mErrDiv.setVisibility(View.GONE);
        mSdcardDiv.setVisibility(View.GONE);
        mDownloadDiv.setVisibility(View.GONE);
        mLowBatteryDiv.setVisibility(View.GONE);
        mRestartingDiv.setVisibility(View.GONE);
        mAppRootDiv.setVisibility(View.GONE);
        mRootDiv.setVisibility(View.GONE);
        mVerifyErrDiv.setVisibility(View.GONE);
    }

    public void showFailure(int failResId) {
        hideAllDivs();
        ImageView view = null;
        // The status picks the effect view. For example, 1134 gives the left view, a package
        // failure statistics event and the download_failed title.
        switch (mStatus) {
        case 1113:
        case 1114:
        case 1120:
        case 1122: {
            view = mEffectLeftView;
            break;
        }

        case 1124:
        case 1126:
        case 1128:
        case 1130:
        case 1144:
        case 1146: {
            view = mEffectMiddleView;
            break;
        }

        case 1132:
        case 1134: {
            StatService.onEvent(mContext, "DL pkg failed",
                    mFailureLabel);
            view = mEffectLeftView;
            break;
        }

        case 1138:
        case 1140: {
            view = mEffectMiddleView;
            StatService.onEvent(mContext, "DL rec failed",
                    mFailureLabel);
            break;
        }

        default: {
            break;
        }
        }

        if (view != null) {
            setEffectView(view);
        }

        int textResId = getFailureTitleResId();
        if (textResId != -1) {
            mFailedInfoView.setText(textResId);
        }

        mFailedLabelView.setText(failResId);
        mErrDiv.setVisibility(View.VISIBLE);
        // The tip id and error flag are saved so onResume can draw this failure again; clearState
        // resets the flag.
        AppPreferences.setErrorTipId(mContext, failResId);
        AppPreferences.setHasError(mContext, true);
    }

    /**
     * Shows the phone-not-rooted panel; checkFlashConditions calls it when no su is found.
     */
    public void showNotRoot() {
        hideAllDivs();
        mRootFailedView.setText(R.string.phone_not_root);
        mRootDiv.setVisibility(View.VISIBLE);
    }

    public void showVerifyFailed() {
        hideAllDivs();
        int infoStrId;
        int labelStrId;
        // Only the digest statuses set texts; 1113 or 1114 leaves the old texts but still shows
        // the panel.
        switch (mStatus) {
        case 1120:
        case 1122: {
            infoStrId = R.string.verify_package_digest_failed_info;
            labelStrId = R.string.verify_package_digest_failed_tip;
            break;
        }
        case 1124:
        case 1126: {
            infoStrId = R.string.verify_recovery_digest_failed_info;
            labelStrId = R.string.verify_recovery_digest_failed_tip;
            break;
        }
        case 1128:
        case 1130: {
            infoStrId = R.string.verify_boot_digest_failed_info;
            labelStrId = R.string.verify_boot_digest_failed_tip;
            break;
        }
        default: {
            infoStrId = -1;
            labelStrId = -1;
            break;
        }
        }

        if (infoStrId != -1) {
            mVerifyFailedInfoView.setText(infoStrId);
            mVerifyFailedLabelView.setText(labelStrId);
        }
        mVerifyErrDiv.setVisibility(View.VISIBLE);
    }

    public void showSignatureResult() {
        hideAllDivs();
        setEffectView(mEffectLeftView);
        mSdcardDiv.setVisibility(View.VISIBLE);

        // Example: type 2 gives the type text plus the stored version, while other types show the
        // type text alone. Success offers the next step; failure offers cancelling the flash.
        if (mSignatureValid) {
            mPackageType = AppPreferences.getSignatureVerifiedRomType(mContext);
            mPackageVersion = AppPreferences.getSignatureVerifiedRomVersion(mContext);
            String typeText = getString(Util.getRomTypeRes(mPackageType));
            if ((mPackageType == 1) || (mPackageType == 2)) {
                typeText = typeText + mPackageVersion;
            }
            mSignatureSuccessView.setText(typeText);
            mSignatureFailedView.setVisibility(View.GONE);
            mSignatureFailDetailView.setVisibility(View.GONE);
            mSignatureSuccessView.setVisibility(View.VISIBLE);
            mSdDivCancelFlashPhone.setVisibility(View.GONE);
            mNextStep.setVisibility(View.VISIBLE);
        } else {
            mSignatureSuccessView.setVisibility(View.GONE);
            mSignatureFailedView.setText(mSignatureErrorResId);
            mSignatureFailedView.setVisibility(View.VISIBLE);
            mSignatureFailDetailView.setVisibility(View.VISIBLE);
            mNextStep.setVisibility(View.GONE);
            mSdDivCancelFlashPhone.setVisibility(View.VISIBLE);
        }
    }

    public void showBootDownload() {
        hideAllDivs();
        String romSize = "";
        String downloadInfo = "";
        // Only the boot statuses set the effect, size and info; any other status shows "0M/" with
        // an empty info line.
        switch (mStatus) {
        case 1144:
        case 1146: {
            setEffectView(mEffectMiddleView);
            romSize = Util.formatSizeString(FlashConfig.getBootSize(this));
            downloadInfo = getString(R.string.download_boot);
            break;
        }
        default: {
            break;
        }
        }

        progressBar.setProgress(mProgress);
        mSizeView.setText("0M/" + romSize);
        mPercentView.setText(mProgress + "%");
        mSpeedView.setText("0B/s");
        mInfoView.setText(downloadInfo);

        // set display
        mDownloadDiv.setVisibility(View.VISIBLE);
        mSizeView.setVisibility(View.VISIBLE);
        mSpeedView.setVisibility(View.VISIBLE);
        mPercentView.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mRestartNow.setVisibility(View.GONE);
    }

    public void showRomDownload() {
        hideAllDivs();
        setEffectView(mEffectLeftView);
        progressBar.setProgress(mProgress);
        String romSize = Util.formatSizeString(Util.getRomSize(this));
        mSizeView.setText("0M/" + romSize);
        mSpeedView.setText("0B/s");
        mPercentView.setText(mProgress + "%");

        int resourceId;
        // A stored value of 101 selects the stable label, and any other value the release label;
        // the display name follows it.
        if (AppPreferences.getPkgVerDl(mContext) == 101) {
            resourceId = R.string.stable_package_version;
        } else {
            resourceId = R.string.release_package_version;
        }
        mInfoView.setText(getString(resourceId)
                + Util.getRomDisplayName(this));

        // set display
        mDownloadDiv.setVisibility(View.VISIBLE);
        mSizeView.setVisibility(View.VISIBLE);
        mPercentView.setVisibility(View.VISIBLE);
        mSpeedView.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mRestartNow.setVisibility(View.GONE);

        // A continued download replaces the fresh values with the saved size text and percent and
        // relabels the pause button.
        if (mContinueDownload) {
            mPause.setText(R.string.continue_download);
            mSpeedView.setText("0B/s");
            mSizeView.setText(mProgressText);
            progressBar.setProgress(mPercent);
            mPercentView.setText(mPercent + "%");
        }
        LogUtil.logVerbose(TAG,
                "mContinueDownload is :" + mContinueDownload);
    }

    public void showRecoveryDownload() {
        hideAllDivs();
        setEffectView(mEffectMiddleView);
        progressBar.setProgress(mProgress);
        String romSize = Util.formatSize(FlashConfig
                .getRecoverySize(this));
        mSizeView.setText("0M/" + romSize);
        mSpeedView.setText("0B/s");
        mPercentView.setText(mProgress + "%");

        // set display
        mInfoView.setText(getString(R.string.download_recovery));
        mDownloadDiv.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);
        mSizeView.setVisibility(View.VISIBLE);
        mPercentView.setVisibility(View.VISIBLE);
        mSpeedView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mRestartNow.setVisibility(View.GONE);

        // Same continue handling as the package panel, using the saved size text and percent.
        if (mContinueDownload) {
            mPause.setText(R.string.continue_download);
            mSpeedView.setText("0B/s");
            mSizeView.setText(mProgressText);
            progressBar.setProgress(mPercent);
            mPercentView.setText(mPercent + "%");
        }
    }

    /**
     * The bar is full and only the restart button stays among the download controls.
     */
    public void showReadyToFlash() {
        hideAllDivs();
        setEffectView(mEffectRightView);
        progressBar.setProgress(100);

        // set display
        mInfoView.setText(R.string.everything_ready);
        mDownloadDiv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mInfoView.setVisibility(View.VISIBLE);
        mSizeView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mSpeedView.setVisibility(View.GONE);
        mPause.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mRestartNow.setVisibility(View.VISIBLE);

        // The low-battery warning is shown only when Util reports the battery low and discharging
        // for the 0.2 argument, and it is hidden otherwise.
        if (Util.isBatteryLowAndDischarging(mContext, 0.2)) {
            mLowBatteryDiv.setVisibility(View.VISIBLE);
        } else {
            mLowBatteryDiv.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the same action as stopDigestVerify; the only difference is the context, and mContext
     * is this same activity after onCreate.
     */
    public void cancelDigestVerify() {
        Intent cancelVerifyDigest = new Intent(mContext, FlashService.class);
        cancelVerifyDigest
                .setAction("com.baidu.rom.flash.cancel.digest.verify");
        startService(cancelVerifyDigest);
    }

    /**
     * correctStatus uses it to stop an interrupted signature check before the step starts again.
     */
    public void cancelSignatureVerify() {
        Intent cancelSignatureVerify = new Intent(mContext,
                FlashService.class);
        cancelSignatureVerify
                .setAction("com.baidu.rom.flash.cancel.signature.verify");
        startService(cancelSignatureVerify);
    }

    /**
     * Clears the saved error and flags before finishing, so a later screen does not draw this
     * flow's failure.
     */
    public void removeAndFinish() {
        LogUtil.logVerbose(TAG,
                "remove this activity from application manager");
        clearState();
        finish();
    }

    /**
     * Same cancel action as cancelDigestVerify, built with the activity itself as context.
     */
    public void stopDigestVerify() {
        Intent cancelVerifyDigest = new Intent(ROMDownloadingActivity.this,
                FlashService.class);
        cancelVerifyDigest
                .setAction("com.baidu.rom.flash.cancel.digest.verify");
        startService(cancelVerifyDigest);
    }
}
