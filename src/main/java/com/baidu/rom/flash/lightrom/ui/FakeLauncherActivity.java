/*
 * Activity that finishes itself inside onCreate, so it closes at once and shows no content.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 创建后立即结束的空页面
 */
public class FakeLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.finish();
    }

}
