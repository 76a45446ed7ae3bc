/*
 * Builds the bootloader-unlock screen. work() inflates need_unlock, binds the lock and unlock
 * buttons to one BootloaderUnlockClickListener and fills the title with the device model.
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.ui.common.ActionCallback;

public class BootloaderUnlockView extends SemiView {
    private Button lockButton;
    private Button unlockButton;
    private TextView titleView;

    private View.OnClickListener clickListener = new BootloaderUnlockClickListener(this);

    public BootloaderUnlockView(Activity act, LinearLayout layout, ActionCallback target) {
        super(act, layout, target);
    }

    /**
     * Must run after inflateLayout, because findViewById can only find these views once the
     * need_unlock layout is in the activity.
     */
    private void bindButtons() {
        lockButton = (Button) activity.findViewById(R.id.lockBtn);
        lockButton.setOnClickListener(clickListener);
        unlockButton = (Button) activity.findViewById(R.id.unlockBtn);
        unlockButton.setOnClickListener(clickListener);
        titleView = (TextView) activity.findViewById(R.id.needUnlockTitle);
        // need_unlock is a format string that takes the model name from FlashConfig.
        titleView.setText(String.format(context.getString(R.string.need_unlock), FlashConfig.getYiModel(context)));
    }

    @Override
    public void work() {
        inflateLayout(R.layout.need_unlock);
        bindButtons();
    }
}
