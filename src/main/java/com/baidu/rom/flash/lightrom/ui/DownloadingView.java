/*
 * Waiting screen that checks root access in the background. show() starts a loading animation,
 * creates a main-looper handler and starts a RootCheckThread. After a delay the thread posts a
 * result code; the handler stores it in resultCode and calls hide(). hide() then records the
 * matching init status and signals the callback.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.utils.Util;

public class DownloadingView extends SemiView {
    /**
     * Static, so a new check thread is started only when none exists yet or the previous one has
     * finished.
     */
    private static RootCheckThread rootCheckThread;
    
    int resultCode;
    
    /**
     * Created in show() before the thread starts, because the thread sends its result through it.
     */
    Handler handler;

    public DownloadingView(Activity activity, LinearLayout container, ActionCallback callback) {
        super(activity, container, callback);
    }
    
    private void bindViews() {
        ImageView image = (ImageView) activity.findViewById(R.id.downloading_picture);
        TextView please = (TextView)activity.findViewById(R.id.please_wait);
        Util.startLoadingAnimation(context, image);
        please.setText(R.string.getapproot_please_wait);
    }

    @Override
    public void show() {
        super.show();
        inflateLayout(R.layout.downloading_semiview);
        
        bindViews();
        
        // The main looper makes handleMessage, and so hide(), run on the UI thread.
        handler = new RootCheckHandler(this, Looper.getMainLooper());
        
        if (rootCheckThread == null || !rootCheckThread.isAlive()) {
            rootCheckThread = new RootCheckThread(this);
            rootCheckThread.start();
        }

    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
    }

    @Override
    public void hide() {
        super.hide();
        // 0: rooted, 1: no su, 2: su present but not granted
        switch(resultCode) {
        case 0:
            LightRomPrefs.setInitStatus(context, 20);
            break;
        case 1:
            LightRomPrefs.setInitStatus(context, 11);
            break;
        case 2:
            LightRomPrefs.setInitStatus(context, 12);
            break;
        // Any other code leaves the stored status as it is, but the callback is still invoked.
        default:
            break;
        }
        callback.onAction();
    }

}
