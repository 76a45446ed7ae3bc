/*
 * MainPage subclass that lists plugins and reacts to intents about the root app. initialize
 * inflates the layout, shows the progress bar in place of the list and starts PluginLoader on a
 * new thread; PluginHandler later attaches the adapter on the main thread. handleIntent handles
 * three actions. The no-root broadcast from NoRootDialog starts a root-app launch or download
 * through the RootDownloadHelper kept in installer. The download progress and completion actions
 * report back to that same helper.
 */
package com.baidu.rom.flash.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.main.MainPage;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.RootDownloadHelper;
import com.baidu.rom.flash.utils.Util;

import java.util.ArrayList;

public class PluginPage extends MainPage {

    /**
     * Filled by PluginLoader on a worker thread and read by PluginHandler on the main thread.
     */
    ArrayList plugins;
    PluginAdapter adapter;
    ListView listView;
    View progressBar;
    /**
     * Field initializers run after super(activity) returns, so activity here is whatever the
     * MainPage constructor stored.
     */
    Handler handler = new PluginHandler(this, activity.getMainLooper());

    private RootDownloadHelper installer;

    public PluginPage(Activity activity) {
        super(activity);
    }

    private void initViews() {
        listView = (ListView) view.findViewById(R.id.plugins_gridview);
        progressBar = view.findViewById(R.id.plugins_progressbar);
        // The list stays hidden until message 500 reports that the plugins are loaded.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadPlugins() {
        new Thread(new PluginLoader(this)).start();
    }

    @Override
    public void initialize() {
        inflateLayout(R.layout.mainsubview_plugin);
        // initViews needs the inflated view, and it runs before loadPlugins so that PluginHandler
        // finds listView and progressBar already set.
        initViews();
        loadPlugins();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("broadcast_no_root".equals(action)) {
                    // A new helper replaces any earlier one, so later progress and completion
                    // intents go to the latest flow.
                    installer = new RootDownloadHelper(activity);
                    boolean launched = installer.launchApp(
                            "com.baidu.easyroot");
                    // Installing is tried only when the root app could not be launched. States 1,
                    // 2 and 3 each show their own error toast; other states show nothing.
                    if (!launched) {
                        int state = installer
                                .startInstallFlow(
                                        "BaiduRoot.apk",
                                        "http://downloads.example/easyroot%2FBaiduRoot.apk");
                        switch (state) {
                            case 1: {
                                Toast.makeText(activity,
                                        R.string.network_unuse,
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                            case 2: {
                                Toast.makeText(activity,
                                        R.string.sdcard_err_cannot_find,
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                            case 3: {
                                Toast.makeText(activity,
                                        R.string.phone_not_root,
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } else if ("com.baidu.rom.flash.download.progress".equals(action)) {
                    // Progress is ignored until a no-root broadcast has created installer on this
                    // page.
                    if (installer != null) {
                        int progress = intent.getIntExtra(
                                "com.baidu.rom.flash.intent.progress", 0);
                        long currentSize = intent.getLongExtra(
                                "com.baidu.rom.flash.intent.current.size", 0);
                        long totalSize = intent.getLongExtra(
                                "com.baidu.rom.flash.intent.total.size", 0);
                        installer.updateProgress(progress, currentSize,
                                totalSize);
                    }
                } else if ("com.baidu.rom.flash.download.complete".equals(action)) {
                    if (installer != null) {
                        installer.dismissDialog();

                        // A missing result extra defaults to 1, so it is handled as a failure.
                        int result = intent.getIntExtra(
                                "com.baidu.rom.flash.intent.result", 1); //error

                        if (result == 0) {//success
                            AppPreferences.setRootAppDownload(activity, true);
                            installer
                                    .showInstallDialog("BaiduRoot.apk");
                        } else {
                            // The detail code defaults to 4 when it is absent, and a -1 from the
                            // lookup falls back to the unstable-network message.
                            int errorRes = Util
                                    .getErrorStringRes(intent
                                            .getIntExtra(
                                                    "com.baidu.rom.flash.intent.result.extra",
                                                    4));

                            if (errorRes == -1) {
                                errorRes = R.string.network_unstable;
                            }

                            Toast.makeText(activity, errorRes,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public View createView() {
        // Returns null; this page builds its view in initialize through inflateLayout.
        return null;
    }
}
