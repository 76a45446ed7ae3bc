/*
 * Screen offering three ways forward: download a package, pick one from storage, or keep the
 * current version. work inflates the layout and routes all three buttons and the low-battery
 * banner to one ContinueClickListener. It then shows the banner and schedules a warning when the
 * battery check passes, and loads FlashConfig into romInfo. The listener and its dialogs read and
 * write the package-private fields directly. process only reacts to the battery-close broadcast,
 * and only until continuable is cleared.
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

public class RomSelectionWithContinueSemiView extends SemiView {

    private Button downloadButton;
    private Button localButton;
    private Button keepButton;
    /**
     * Assigned at the end of work and null until then, yet the click listener dereferences it.
     */
    FlashConfig romInfo;
    /**
     * Cleared by the confirm listeners once the user commits; after that process ignores every
     * intent.
     */
    boolean continuable = true;
    /**
     * hasRelease and hasStable are set each time the version dialog is built.
     * ContinueConfirmListener reads them to decide whether to start a download.
     */
    boolean hasRelease = true;
    boolean hasStable = true;
    RelativeLayout batteryWarningView;

    /**
     * A single listener shared by every clickable view here, told apart by view id.
     */
    private View.OnClickListener clickListener = new ContinueClickListener(this);

    public RomSelectionWithContinueSemiView(Activity activity, LinearLayout container,
                                         ActionCallback selection) {
        super(activity, container, selection);
    }

    @Override
    public void work() {
        inflateLayout(R.layout.rom_selection_with_continue_semiview);
        // process update keep current version
        downloadButton = (Button) activity.findViewById(R.id.download_rom_btn);
        localButton = (Button) activity.findViewById(R.id.select_from_local_btn);
        keepButton = (Button) activity.findViewById(R.id.keep_on_step_btn);
        downloadButton.setOnClickListener(clickListener);
        localButton.setOnClickListener(clickListener);
        keepButton.setOnClickListener(clickListener);

        // The banner hides itself when tapped, the same as when the close broadcast arrives in
        // process.
        batteryWarningView = (RelativeLayout) activity.findViewById(R.id.low_battery_warning_div);
        batteryWarningView.setOnClickListener(clickListener);
        // 0.2 is passed through to the battery check. When the check returns true the banner shows
        // and a warning is scheduled, which ContinueClickListener later cancels.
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
        LogUtil.logVerbose("RomSelectionWithContinue", "in process");
        if (continuable == false) {
            LogUtil.logVerbose("RomSelectionWithContinue", "no need to process intent.");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            LogUtil.logVerbose("RomSelectionWithContinue", "parameter action is null");
            return;
        }

        if ("com.baidu.rom.flash.batterywarning.close".equals(action)) {
            LogUtil.logVerbose("RomSelectionWithContinue", "on onReceive()  receive close battery warning intent");
            // if ok clicked, update battery warning view
            batteryWarningView.setVisibility(View.GONE);
        }
    }
}
