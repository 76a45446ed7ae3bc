/*
 * Shows the splash screen and then hands off to the main screen through a worker thread. onCreate
 * sets the layout, fetches the AdsConfig instance used to load the online picture, and logs the
 * app version. Each onResume starts a fresh SplashThread, and onPause drops it, so only the newest
 * thread may open MainFlashActivity. SplashHandler applies the chosen background on the UI thread.
 */
package com.baidu.rom.flash.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.AdsConfig;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

public class WelcomeActivity extends Activity {

    final static String logTag = WelcomeActivity.class.getSimpleName();
    RelativeLayout background;
    /**
     * Milliseconds that SplashThread sleeps after its setup, before opening the main screen.
     */
    int delayMillis = 2000;
    AdsConfig drawableLoader = null;
    /**
     * Static so that SplashThread can set it and SplashHandler can read it; it outlives any single
     * activity instance.
     */
    static Drawable onlineDrawable = null;
    private final String downloadFlagKey = "welcome_download_flag";
    /**
     * Created on the UI thread while the activity is constructed, so its messages run on the main
     * looper, where views may be changed.
     */
    Handler handler = new SplashHandler(this);
    /**
     * The splash thread of the last onResume. onPause clears it, so a thread whose screen was
     * left opens nothing; the next onResume starts a new one.
     */
    volatile SplashThread splashThread;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        background = (RelativeLayout) findViewById(R.id.welcomepageBg);
        drawableLoader = AdsConfig.getInstance(getApplicationContext());
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        ApplicationManager.getInstance().register(this);
        LogUtil.logVerbose(logTag, "in welcome oncreate");
        
        LogUtil.logVerbose(logTag, new StringBuilder()
                .append("current application version is ")
                .append(Util.getAppVersionCode(this)).toString());
        
        // The version code, turned into a string, is sent as the event label.
        StatService.onEvent(this, "App version", new StringBuilder().append("")
                .append(Util.getAppVersionCode(this)).toString());
    }

    protected void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
    }

    public void onPause() {
        super.onPause();
        splashThread = null;
        StatService.onPause(this);
    }

    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        LogUtil.logVerbose(logTag, "in welcome resume");
        splashThread = new SplashThread(this);
        splashThread.start();
    }
}
