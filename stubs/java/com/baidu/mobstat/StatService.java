/*
 * Stand-in for the vendor analytics SDK's StatService, which can't be had here. It keeps the
 * channel and the events it is given and writes each to the log; it sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    private static final String TAG = "StatService";
    private static String appChannel;
    private static final List<String> events = new ArrayList<String>();

    public static void setAppChannel(String channel) {
        appChannel = channel;
        Log.i(TAG, "channel " + channel);
    }

    public static String getAppChannel() {
        return appChannel;
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " " + label);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    private static synchronized void record(String entry) {
        events.add(entry);
        Log.i(TAG, entry);
    }
}
