/*
 * Describes one plugin row by its string, drawable and action codes, which PluginLoader fills in
 * after construction. launch dispatches on the action. Actions 1 and 2 open PluginSpecActivity
 * with the action as an extra, but only when su is available and the device is rooted; otherwise
 * NoRootDialog is shown. Action 3 opens SettingActivity, and any other value does nothing.
 */
package com.baidu.rom.flash.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.rom.flash.ui.SettingActivity;
import com.baidu.rom.flash.utils.RootUtils;

public class PluginItem {

    public int titleRes;
    public int iconRes;
    public int action;
    public int subtitleRes;

    private Activity activity;
    private int index;

    public PluginItem(Activity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    private void showNoRootDialog(Context context) {
        new NoRootDialog(this, context).show();
    }

    public void launch(Context context) {

        Intent intent = null;
        switch (action) {
            case 1:
            case 2:
                if (RootUtils.isSuAvailable() && RootUtils.isRooted()) {
                    // launch intent
                    intent = new Intent(context, PluginSpecActivity.class);
                    intent.putExtra("intent_extra_action", action);

                } else {
                    showNoRootDialog(context);
                }
                break;
            case 3:
                // The intent names its target through the application context, but it is started
                // from the caller's context further down.
                intent = new Intent(context.getApplicationContext(), SettingActivity.class);
                break;

            default:
                break;
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

}
