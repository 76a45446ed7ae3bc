/*
 * Keeps a list of live activities so exitApp can finish all of them and end the process.
 * Activities register in onCreate and unregister in onDestroy. getInstance builds the shared
 * instance lazily under a lock.
 */
package com.baidu.rom.flash.ui;

import android.app.Activity;
import android.app.Application;

import com.baidu.rom.flash.ui.main.MainFlashActivity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ApplicationManager extends Application {
    private static ApplicationManager instance = null;

    private static Object lock = new Object();

    private List activities;

    private ApplicationManager() {
        activities = new LinkedList();
    }

    public static ApplicationManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ApplicationManager();
            }
            return instance;
        }
    }

    public void register(Activity activity) {
        // A duplicate registration is ignored, so each activity appears once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }

    }

    public void exitApp() {
        Activity activity = null;
        // finish runs in the loop's update step, so each activity is finished right after it is
        // fetched.
        for (Iterator iterator = activities.iterator(); iterator.hasNext(); activity.finish()) {
            activity = (Activity) iterator.next();
        }

        if (MainFlashActivity.updateDialogShowing) {
            MainFlashActivity.updateDialogShowing = false;
        }
        // Ends the process after the finish calls and the flag reset.
        System.exit(0);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }
}
