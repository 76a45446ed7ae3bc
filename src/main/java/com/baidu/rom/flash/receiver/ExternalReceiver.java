/*
 * Handles two broadcasts. A notification-click action brings up the launcher activity in a new
 * task and can remove the status notification. A date change re-posts that notification when the
 * preferences say it should be shown and its stored status is not 1000.
 */
package com.baidu.rom.flash.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.rom.flash.ui.WelcomeActivity;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

public class ExternalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks run before anything else, because the action is compared with equals below
        // and a null action would throw.
        if (intent == null || intent.getAction() == null) {
            LogUtil.logVerbose("ExternalReceiver", "invalid intent");
            return;
        }

        String action = intent.getAction();
        LogUtil.logVerbose("ExternalReceiver", "receive action: " + action);

        if (action.equals("com.baidu.rom.flash.notification.clicked")) {
            Intent startIntent = new Intent(context, WelcomeActivity.class);
            // A receiver has no activity task of its own, so starting an activity from its context
            // needs FLAG_ACTIVITY_NEW_TASK.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(startIntent);

            // The extra defaults to false, so the notification stays unless the sender asks for
            // its removal.
            if (intent.getBooleanExtra("com.baidu.rom.flash.clean.notification", false)) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancelling needs the same tag and id pair that the date-change branch posts
                // with.
                manager.cancel("com.baidu.rom.flash", 1);
            }

        } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {

            int notificationStatus = AppPreferences
                    .getNotificationStatus(context);
            // A stored status of 1000 stops the re-post even when the showing flag is on.
            if (AppPreferences.isShowingNotification(context)
                    && 1000 != notificationStatus) {

                Notification notification = Util.buildStatusNotification(context);
                if (null != notification) {
                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify("com.baidu.rom.flash", 1,
                            notification);
                } else {
                    // When the builder returns null nothing is posted, yet the success line below
                    // is still logged.
                    LogUtil.logVerbose("ExternalReceiver", "get notification is null.");
                }

                LogUtil.logVerbose("ExternalReceiver", "modify date changed ok.");
            }
        }
    }
}
