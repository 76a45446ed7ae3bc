/*
 * Screen step shown when the phone can't be flashed. work() inflates its layout, wires the help
 * button, fills the text with a reason chosen from the stored failure code and sets the shared
 * flash status to 1001. Choosing the reason also sends a statistics event tagged with the device
 * model.
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

public class NotSupportPhoneView extends SemiView {
    private Button helpButton;
    private TextView notSupportText;
    private View.OnClickListener clickListener = new NotSupportHelpClickListener(
            this);

    public NotSupportPhoneView(Activity activity, LinearLayout parent,
            ActionCallback action) {
        super(activity, parent, action);
    }

    @Override
    public void work() {
        LogUtil.logVerbose("NotSupportPhone", "in work()");
        inflateLayout(R.layout.phone_not_support_semiview);
        notSupportText = (TextView) activity
                .findViewById(R.id.not_supoort_tv);
        helpButton = (Button) activity.findViewById(R.id.not_support_help);
        helpButton.setOnClickListener(clickListener);

        String msg = getNotSupportMessage();
        notSupportText.setText(msg);
        // 1001 is the same status PhoneRootFailedView sets when it shows its own failure layout.
        flashStatus.setValue(1001);
    }

    public String getNotSupportMessage() {
        String msg = null;
        // The second argument, 101, matches no case below, so if it comes back the generic
        // unsupported-model text is used. Codes 110 and 120 put the stored error message into a
        // format string; 130 uses a fixed string.
        int code = AppPreferences.getFailedCode(context, 101);
        switch (code) {
        case 110:
            msg = String.format(context.getString(R.string.version_too_low),
                    AppPreferences.getErrorMessage(context));
            break;
        case 120:
            msg = String.format(context.getString(R.string.version_too_high),
                    AppPreferences.getErrorMessage(context));
            break;
        case 130:
            msg = context.getString(R.string.version_rom_not_support);
            break;
        default:
            msg = context.getString(R.string.do_not_support_phone_type);
        }
        // The event label is the device model joined directly to the message, with no separator
        // between them.
        StatService.onEvent(context, "Phone not support",
                Util.readBuildProperty("ro.product.model") + msg);
        return msg;
    }
}
