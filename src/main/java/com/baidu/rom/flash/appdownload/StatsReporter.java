package com.baidu.rom.flash.appdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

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
    private StatsData callback = null;
    private Context context = null;

    public StatsReporter(Context context, StatsData callback) {
        this.context = context;
        this.callback = callback;
    }

    public synchronized static void sendStats(Context context, StatsData callback) {
        ClientInfoManager clientInfoManager = new ClientInfoManager(context);
        StatsReporter postTask = new StatsReporter(context, callback);
        try {
            clientInfoManager.saveAndSubmit(APPFLASH_COLLECT_DATA_URL, postTask.buildPostBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized static void sendStatsItem(Context context, String sname, String packageName, String docid, int action) {
        sendStats(context, new StatsData(sname, packageName, docid, action));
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
        com.a.a.b jsonWriter = new com.a.a.b(strWriter);
        ChannelManager channelManager = ChannelManager.getInstance(context);
        jsonWriter.a();
        jsonWriter.a(brandAttr).b(Build.BRAND);
        jsonWriter.a(deviceAttr).b(Build.MODEL);
        jsonWriter.a(androidAttr).b(Build.VERSION.RELEASE);
        jsonWriter.a(devicever).b(Build.DISPLAY);
        String imeiString = DeviceInfoUtil.getImei(context);
        jsonWriter.a(imeiAttr).b(imeiString);
        String uuid = sharedPreferences.getString("phone_uuid", null);
        if (uuid != null) {
            mbidAttr = uuid;
        } else {
            mbidAttr = DeviceInfoUtil.getCuid(context);
            sharedPreferences.edit().putString("phone_uuid", mbidAttr).commit();
        }
        jsonWriter.a(mbuidAttr).b(mbidAttr);
        String versionName = channelManager.getVersionName();
        jsonWriter.a(appverAttr).b(versionName);
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        jsonWriter.a(mbtimeAttr).b(timeStamp);
        jsonWriter.a(channelAttr).b(channelManager.getChannel());
        if (callback != null) {
            jsonWriter.a("sname").b(callback.appName);
            jsonWriter.a("packname").b(callback.packageName);
            jsonWriter.a("docid").b(callback.docId);
            jsonWriter.a("action").a(callback.action);
        }
        callback = null;
        jsonWriter.b();
        jsonWriter.close();
        return strWriter.toString();
    }
}
