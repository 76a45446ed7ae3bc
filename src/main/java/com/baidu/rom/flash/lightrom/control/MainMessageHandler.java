/*
 * Handles messages for the UI side on the given looper, switching on msg.what: it resets progress,
 * logs config, uninstall and push results, marks downloads as finished, and sets the uninstall-all
 * and push-all preferences. Every branch works through the LightFlashService passed in, with its
 * appContext and preference helpers, and keeps no other state.
 */
package com.baidu.rom.flash.lightrom.control;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.lightrom.b.EventLogger;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.utils.AppPreferences;

/**
 * arg1 is read as result for every message, but only codes 11, 41 and 51 use it. Code 41 expects
 * msg.obj to be an ApplicationInfo, and code 51 expects a String.
 */
class MainMessageHandler extends Handler {
    final LightFlashService service;

    public MainMessageHandler(LightFlashService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ApplicationInfo info = null;
        final int result = msg.arg1;
        switch (msg.what) {
            case 10:
                // Reset progress
                service.reportProgress(0, 0, 1);
                break;

            case 11:
                // Log bd config download result
                if (result == 0) {
                    EventLogger.log("LightFlashService,MainHandler:", "download bd config failed");
                } else {
                    EventLogger.log("LightFlashService,MainHandler:", "download bd config succeed");
                }
                break;

            case 12:
                // Reset progress against total download size
                service.reportProgress(0, service.totalDownloadSize, 1);
                break;

            case 13:
            case 14:
                // Codes 13 and 14 share this path. Auto status 30 makes code 100 in
                // ServiceMessageHandler ignore later download changes.
                StatService.onEvent(service.appContext, "download_lightrom_succeed", "");
                LightRomPrefs.setAutoStatus(service.appContext, 30);
                service.cancelNotification(1);
                service.cancelNotification(2);
                service.sendUiUpdateBroadcast();
                break;
            case 41:
                info = (ApplicationInfo) msg.obj;
                if (result == 1) {
                    EventLogger.log("LightFlashService,MainHandler:", "uninstall succeed, " + info.packageName);
                } else {
                    EventLogger.log("LightFlashService,MainHandler:", "uninstall failed, " + info.packageName);
                }
                break;

            case 42:
                String uninstallAll = AppPreferences.getUninstallAll(service.appContext);
                // A stored value of exactly one space is the only one replaced with "1". Any other
                // value, including "1", is kept, so a repeated message changes nothing.
                if (" ".equals(uninstallAll)) {
                    AppPreferences.setUninstallAll(service.appContext, "1");
                }
                break;

            case 51:
                String pkgName = (String) msg.obj;
                if (result == 1) {
                    EventLogger.log("LightFlashService,MainHandler:", "push succeed, " + pkgName);
                } else {
                    EventLogger.log("LightFlashService,MainHandler:", "push failed, " + pkgName);
                }
                break;

            case 52:
                String pushAll = AppPreferences.getPushAll(service.appContext);
                if (" ".equals(pushAll)) {
                    AppPreferences.setPushAll(service.appContext, "1");
                }
                break;

            default:
                break;
        }
    }
}
