/*
 * Screen for when no su binary is found. show() checks for su again and, if it is present, goes
 * straight to hide(). Otherwise it inflates the layout, creates the download helper and binds the
 * help button. Download broadcasts relayed by the activity update the helper's progress, and
 * completion either offers installation or writes an error into failedText. hide() resets the init
 * status and hands control back through the callback.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.RootDownloadHelper;
import com.baidu.rom.flash.utils.RootUtils;
import com.baidu.rom.flash.utils.Util;

public class PhoneNotRootView extends SemiView {

    /**
     * Package-visible so PhoneRootHelpClickListener can write install-flow errors into it.
     */
    TextView failedText;

    /**
     * Created only on the no-su path of show(). It stays null when su was found.
     */
    RootDownloadHelper downloader;

    private Button helpButton;

    public PhoneNotRootView(Activity activity, LinearLayout container, ActionCallback callback) {
        super(activity, container, callback);
    }

    private void bindViews() {
        failedText = (TextView) activity.findViewById(R.id.phone_root_failed);

        helpButton = (Button) activity.findViewById(R.id.root_failed_help);
        helpButton.setOnClickListener(new PhoneRootHelpClickListener(this));
    }

    @Override
    public void show() {
        super.show();

        if (RootUtils.isSuAvailable()) {
            // In this path no layout is inflated and bindViews is skipped.
            hide();
        } else {
            inflateLayout(R.layout.phone_not_root_semiview);
            downloader = new RootDownloadHelper(activity);
            bindViews();
        }
    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
        String action = intent.getAction();
        if ("com.baidu.rom.flash.download.progress".equals(action)) {
            int progress = intent.getIntExtra("com.baidu.rom.flash.intent.progress", 0);
            long current = intent.getLongExtra("com.baidu.rom.flash.intent.current.size", 0);
            long total = intent.getLongExtra("com.baidu.rom.flash.intent.total.size", 0);

            downloader.updateProgress(progress, current, total);
        } else if ("com.baidu.rom.flash.download.complete".equals(action)) {
            downloader.dismissDialog();
            int resultCode = intent.getIntExtra("com.baidu.rom.flash.intent.result",
                    1);
            if (resultCode == 0) {
                AppPreferences.setRootAppDownload(context, true);
                downloader.showInstallDialog("BaiduRoot.apk");
            } else {
                int errorCode = intent.getIntExtra("com.baidu.rom.flash.intent.result.extra",
                        4);
                int id = Util.getErrorStringRes(errorCode);
                // The error code defaults to 4. A code with no string resource falls back to the
                // network message.
                if (id == -1) {
                    id = R.string.network_unstable;
                }

                // Unlike AppNotRootView, the error goes into the screen text rather than a toast.
                failedText.setText(context.getString(id));
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
        LightRomPrefs.setInitStatus(context, 10);
        callback.onAction();
    }

}
