/*
 * Lazily resolves and caches the app's version name and a distribution channel string behind a
 * process-wide singleton. The channel is looked up in order: the "stat_channel" key of the private
 * "channel" preferences, then the raw channel resource, then the literal "guanwang". A value found
 * by either of the last two steps is written back to preferences, so later launches skip the
 * resource read.
 */
package com.baidu.rom.flash.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.baidu.rom.flash.R;

import java.io.IOException;
import java.io.InputStream;

public class ChannelManager {
    /**
     * Created on the first getInstance call; the Context passed then is kept for the life of the
     * process, and Contexts passed later are ignored.
     */
    private static ChannelManager instance = null;
    private Context context;
    private String versionName;
    private String channel = null;
    private String deviceId = null;

    private int retryCount = 0;
    private String statChannel = null;

    private ChannelManager(Context context) {
        this.context = context;
    }

    public static ChannelManager getInstance(Context context) {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager(context);
                }
            }
        }
        return instance;
    }

    public String getVersionName() {
        if (this.versionName == null) {
            this.versionName = DeviceInfoUtil.getPackageVersionName(this.context,
                    this.context.getPackageName());
        }

        return this.versionName;
    }

    public String getChannel() {
        if (this.statChannel == null) {
            synchronized (ChannelManager.class) {
                SharedPreferences sp = this.context.getSharedPreferences("channel",
                        Context.MODE_PRIVATE);
                this.statChannel = sp.getString("stat_channel", null);
                if (this.statChannel == null) {
                    this.statChannel = readChannelFromRaw(this.context);
                    if (this.statChannel == null) {
                        this.statChannel = "guanwang";
                    }

                    // commit() writes synchronously, so the stored channel is persisted before
                    // getChannel returns.
                    sp.edit().putString("stat_channel", this.statChannel).commit();
                }
            }
        }
        return this.statChannel;
    }

    public static String readChannelFromRaw(Context context) {
        InputStream is = null;
        String result = null;
        byte[] bytes = new byte[4096];
        try {
            is = context.getResources().openRawResource(R.raw.channel);
            // A single read of up to 4096 bytes is taken as the whole channel text; an empty
            // resource leaves result null, so getChannel falls back to its default.
            int len = is.read(bytes);

            if (len > 0) {
                result = new String(bytes, 0, len, "UTF-8");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
