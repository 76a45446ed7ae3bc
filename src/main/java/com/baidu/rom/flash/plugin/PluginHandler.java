/*
 * Runs on the looper it is given; PluginPage passes the main looper, so it can touch views.
 * Message 500 is posted by PluginLoader once page.plugins is filled. It wraps that list in a new
 * PluginAdapter and swaps the progress bar for the list.
 */
package com.baidu.rom.flash.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class PluginHandler extends Handler {
    final PluginPage page;

    PluginHandler(PluginPage page, Looper looper) {
        super(looper);
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 500:
                page.adapter = new PluginAdapter(page.activity,
                        page.plugins);
                page.listView.setAdapter(page.adapter);
                page.progressBar.setVisibility(View.GONE);
                page.listView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
}
