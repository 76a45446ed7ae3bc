/*
 * Builds a JSON report of device, app and optional ReportState values and hands it to
 * ClientInfoManager.saveAndSubmit. reportDefault sends the body without state fields.
 * reportWithStatus fills a ReportState from the context and passes it to reportWithInfo, which
 * sends the body with those fields to a second collection URL. The three static methods are
 * synchronized on the class, so reports are built and submitted one at a time.
 */
package com.baidu.rom.flash.lightrom.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ubc.ClientInfoManager;
import com.baidu.rom.flash.utils.ChannelManager;
import com.baidu.rom.flash.utils.DeviceInfoUtil;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UsageReporter {

    private Context context = null;
    /**
     * Consumed by buildRequestBody, which clears it after one use.
     */
    private ReportState state = null;

    public UsageReporter(Context context) {
        this.context = context;
    }

    public UsageReporter(Context context, ReportState state) {
        this.context = context;
        this.state = state;
    }

    public synchronized static void reportDefault(Context context) {
        ClientInfoManager clientInfoManager = new ClientInfoManager(context);
        UsageReporter usageReporter = new UsageReporter(context);
        // The body is built before saveAndSubmit runs, so an IOException while writing the JSON
        // means nothing is submitted; the exception is only printed.
        try {
            clientInfoManager.saveAndSubmit("http://collect.example/appflash/collect_data?type_id=1", usageReporter.buildRequestBody());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public synchronized static void reportWithStatus(Context context, int status) {
        ReportState state = new ReportState(context);
        state.state = status;
        reportWithInfo(context, state);
    }

    public synchronized static void reportWithInfo(Context context, ReportState state) {
        ClientInfoManager clientInfoManager = new ClientInfoManager(context);
        UsageReporter usageReporter = new UsageReporter(context, state);
        try {
            clientInfoManager.saveAndSubmit("http://collect.example/appflash/collect_data?type_id=3", usageReporter.buildRequestBody());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public String buildRequestBody() throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("appdownload_prefs", Context.MODE_PRIVATE);

        // JSON key names come from string resources, so changing those strings changes the field
        // names the server receives.
        final String brand      = context.getString(R.string.post_body_attr_brand);
        final String device     = context.getString(R.string.post_body_attr_device);
        final String androidver = context.getString(R.string.post_body_attr_androidver);
        final String devicever  = context.getString(R.string.post_body_attr_devicever);
        final String imei       = context.getString(R.string.post_body_attr_imei);
        final String channel    = context.getString(R.string.post_body_attr_channel);
        final String mbuid      = context.getString(R.string.post_body_attr_mbuid);
        final String appver     = context.getString(R.string.post_body_attr_appver);
        final String mbtime     = context.getString(R.string.post_body_attr_mbtime);

        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        ChannelManager cmgr = ChannelManager.getInstance(context);
        jsonWriter.beginObject();
        jsonWriter.name(brand).value(Build.BRAND);
        jsonWriter.name(device).value(Build.MODEL);
        jsonWriter.name(androidver).value(Build.VERSION.RELEASE);
        jsonWriter.name(devicever).value(Build.DISPLAY);
        String phone_imei = DeviceInfoUtil.getImei(context);
        jsonWriter.name(imei).value(phone_imei);

        final String key_phone_uuid = "phone_uuid";
        // The id is generated once by DeviceInfoUtil.getCuid and stored in appdownload_prefs.
        // Later reports reuse the stored value, so it stays the same across calls.
        String phone_uuid = prefs.getString(key_phone_uuid, null);
        if (phone_uuid != null) {
            jsonWriter.name(mbuid).value(phone_uuid);
        } else {
            phone_uuid = DeviceInfoUtil.getCuid(context);
            jsonWriter.name(mbuid).value(phone_uuid);
            prefs.edit().putString(key_phone_uuid, phone_uuid).commit();
        }
        jsonWriter.name(appver).value(cmgr.getVersionName());
        // Uses the device's default time zone and a 24-hour clock, and the output carries no zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        jsonWriter.name(mbtime).value(formatter.format(date));
        jsonWriter.name(channel).value(cmgr.getChannel());
        // These fields are present only when a ReportState was supplied, which means for
        // reportWithInfo and reportWithStatus.
        if (state != null) {
            jsonWriter.name("isrooted").value(state.rooted);
            jsonWriter.name("ispushall").value(state.pushAll);
            jsonWriter.name("isuninstallall").value(state.uninstallAll);
            jsonWriter.name("state").value(state.state);
        }
        // Clearing state means a second call on the same reporter omits the four state fields.
        state = null;
        jsonWriter.endObject();
        jsonWriter.close();

        return stringWriter.toString();
    }

}
