/*
 * Base for the step screens swapped into a shared container. It holds the activity, its
 * application context, the container and the callback to invoke when a step finishes. Subclasses
 * call inflateLayout from show(). show, onBroadcast and hide do nothing here.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.rom.flash.ui.common.ActionCallback;

public class SemiView {

    protected Context context;

    protected Activity activity;

    protected LinearLayout container;

    protected ActionCallback callback;

    protected LinearLayout contentLayout;

    public SemiView(Activity activity, LinearLayout container, ActionCallback callback) {
        this.activity = activity;
        this.container = container;
        this.context = activity.getApplicationContext();
        this.callback = callback;
    }

    public void show() {

    }

    protected void inflateLayout(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentLayout = (LinearLayout) inflater
                .inflate(layoutId, null);
        // Match-parent params are set explicitly because inflating with a null parent drops the
        // layout root's own params.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.MATCH_PARENT));
        //need to delete the old content and add new.
        View oldLayout = container.getChildAt(1);
        // Only the child at index 1 is removed, so a child at index 0 stays and the new content is
        // appended after it.
        if (oldLayout != null) {
            container.removeView(oldLayout);
        }
        container.addView(contentLayout);
    }

    public void onBroadcast(Intent intent) {

    }
    
    public void hide() {
        
    }

}
