/*
 * Holds what each step screen needs: the activity, the container, an application context, the
 * completion callback and the shared ConfigCache. Subclasses override work to build the screen and
 * process to react to intents; here both do nothing.
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.ConfigCache;

/**
 * Base of the semi views; a subclass puts its own layout into the container.
 */
public class SemiView {

    protected LinearLayout contentView;
    protected Activity activity;
    protected LinearLayout container;
    protected Context context;
    protected ActionCallback selection;
    protected ConfigCache flashStatus;

    public SemiView(Activity activity, LinearLayout container,
                 ActionCallback selection) {
        this.activity = activity;
        this.container = container;
        // The application context is what subclasses use for inflating, strings and broadcasts.
        context = activity.getApplicationContext();
        this.selection = selection;
        flashStatus = ConfigCache.getInstance(context);
    }

    public void work() {
    }
    
    protected void inflateLayout(int id) {
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(id, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // remove previous content view
        View oldView = container.getChildAt(1);
        if (oldView != null) {
            container.removeView(oldView);
        }
        container.addView(contentView);
    }

    public void process(Intent data) {
    }
}
