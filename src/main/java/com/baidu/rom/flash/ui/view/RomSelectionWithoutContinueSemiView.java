/*
 * Screen offering two ways forward, downloading a package or picking one from storage, with no
 * option to keep the current version. work inflates the layout and routes both buttons and the
 * low-battery banner to one WithoutContinueClickListener. It then shows the banner and schedules a
 * warning when the battery check passes, and loads FlashConfig into romInfo. process only hides
 * the banner on the close broadcast, and only until continuable is cleared.
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

public class RomSelectionWithoutContinueSemiView extends SemiView {

    private Button downloadButton;
    private Button localButton;
    /**
     * Assigned at the end of work. The click listener reads it when the download button is
     * pressed, so work must run first.
     */
    FlashConfig romInfo;
    /**
     * Cleared by WithoutContinueConfirmListener once a download is confirmed; after that process
     * ignores every intent.
     */
    boolean continuable = true;
    /**
     * Rewritten by WithoutContinueClickListener whenever the version dialog is built.
     * WithoutContinueConfirmListener starts a download only if at least one of these is true.
     */
    boolean hasRelease = true;
    boolean hasStable = true;
    RelativeLayout batteryWarningView;

    /**
     * Shared by both buttons and the banner, and dispatched on view id.
     */
    private View.OnClickListener clickListener = new WithoutContinueClickListener(this);

    public RomSelectionWithoutContinueSemiView(Activity activity, LinearLayout container,
                                         ActionCallback selection) {
        super(activity, container, selection);
    }

    @Override
    public void work() {
        inflateLayout(R.layout.rom_selection_without_continue_semiview);
        downloadButton = (Button) activity.findViewById(R.id.download_rom_btn2);
        localButton = (Button) activity.findViewById(R.id.select_from_local_btn2);
        downloadButton.setOnClickListener(clickListener);
        localButton.setOnClickListener(clickListener);

        // The banner hides itself when tapped, the same as when the close broadcast arrives in
        // process.
        batteryWarningView = (RelativeLayout) activity.findViewById(R.id.low_battery_warning_div);
        batteryWarningView.setOnClickListener(clickListener);
        if (Util.isBatteryLowAndDischarging(context, 0.2)) {
            batteryWarningView.setVisibility(View.VISIBLE);
            Util.scheduleBatteryWarning(context);
        } else {
            batteryWarningView.setVisibility(View.GONE);
        }
        romInfo = FlashConfig.loadConfig(context);
    }

    @Override
    public void process(Intent intent) {
        LogUtil.logVerbose("RomSelectionWithoutContinue", "in process");
        // Nothing here sets it back to true, so once a download is confirmed this instance ignores
        // every later intent.
        if (continuable == false) {
            LogUtil.logVerbose("RomSelectionWithoutContinue", "no need to process intent.");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            LogUtil.logVerbose("RomSelectionWithoutContinue", "parameter action is null");
            return;
        }

        if ("com.baidu.rom.flash.batterywarning.close".equals(action)) {
            LogUtil.logVerbose("RomSelectionWithoutContinue", "on onReceive()  receive close battery warning intent");
            // if ok clicked, update battery warning view
            batteryWarningView.setVisibility(View.GONE);
        }
    }
}
