package com.baidu.rom.flash.appdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.JsonWriter;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ubc.ClientInfoManager;
import com.baidu.rom.flash.utils.ChannelManager;
import com.baidu.rom.flash.utils.DeviceInfoUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatsReporter {
    private static final String APPFLASH_COLLECT_DATA_URL = "http://collect.example/appflash/collect_data?type_id=4";
    private StatsData stats = null;
    private Context context = null;

    public StatsReporter(Context context, StatsData stats) {
        this.context = context;
        this.stats = stats;
    }

    public synchronized static void sendStats(Context context, StatsData stats) {
        ClientInfoManager clientInfoManager = new ClientInfoManager(context);
        StatsReporter reporter = new StatsReporter(context, stats);
        try {
            clientInfoManager.saveAndSubmit(APPFLASH_COLLECT_DATA_URL, reporter.buildPostBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized static void sendStatsItem(Context context, String appName, String packageName, String docId, int action) {
        sendStats(context, new StatsData(appName, packageName, docId, action));
    }

    public String buildPostBody() throws IOException {
        String mbidAttr = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "appdownload_prefs", Context.MODE_PRIVATE);
        String brandAttr = context.getString(R.string.post_body_attr_brand);
        String deviceAttr = context.getString(R.string.post_body_attr_device);
        String androidAttr = context.getString(R.string.post_body_attr_androidver);
        String devicever = context.getString(R.string.post_body_attr_devicever);
        String imeiAttr = context.getString(R.string.post_body_attr_imei);
        String channelAttr = context.getString(R.string.post_body_attr_channel);
        String mbuidAttr = context.getString(R.string.post_body_attr_mbuid);
        String appverAttr = context.getString(R.string.post_body_attr_appver);
        String mbtimeAttr = context.getString(R.string.post_body_attr_mbtime);
        StringWriter strWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(strWriter);
        ChannelManager channelManager = ChannelManager.getInstance(context);
        jsonWriter.beginObject();
        jsonWriter.name(brandAttr).value(Build.BRAND);
        jsonWriter.name(deviceAttr).value(Build.MODEL);
        jsonWriter.name(androidAttr).value(Build.VERSION.RELEASE);
        jsonWriter.name(devicever).value(Build.DISPLAY);
        String imeiString = DeviceInfoUtil.getImei(context);
        jsonWriter.name(imeiAttr).value(imeiString);
        String uuid = sharedPreferences.getString("phone_uuid", null);
        if (uuid != null) {
            mbidAttr = uuid;
        } else {
            mbidAttr = DeviceInfoUtil.getCuid(context);
            sharedPreferences.edit().putString("phone_uuid", mbidAttr).commit();
        }
        jsonWriter.name(mbuidAttr).value(mbidAttr);
        String versionName = channelManager.getVersionName();
        jsonWriter.name(appverAttr).value(versionName);
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        jsonWriter.name(mbtimeAttr).value(timeStamp);
        jsonWriter.name(channelAttr).value(channelManager.getChannel());
        if (stats != null) {
            jsonWriter.name("sname").value(stats.appName);
            jsonWriter.name("packname").value(stats.packageName);
            jsonWriter.name("docid").value(stats.docId);
            jsonWriter.name("action").value(stats.action);
        }
        stats = null;
        jsonWriter.endObject();
        jsonWriter.close();
        return strWriter.toString();
    }
}
