/*
 * Background fetch for DownloadConfigView. It gathers device properties into a JSON request, posts
 * it base64-encoded, decodes the base64 reply and maps the reply's status to a result code,
 * storing config through FlashConfig. When a final code is reached or retries run out, it
 * broadcasts the code for DownloadConfigView.process() and clears DownloadConfigView.updateThread;
 * otherwise it runs again.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Intent;
import android.net.ParseException;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.ChannelManager;
import com.baidu.rom.flash.utils.HttpClientProvider;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.Util;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class FlashInfoFetchThread extends Thread {

    final DownloadConfigView owner;
    /**
     * Checked and decremented once per attempt, so 3 allows up to four attempts before a failure
     * is reported.
     */
    private int retryCount = 3;

    FlashInfoFetchThread(DownloadConfigView view) {
        owner = view;
    }

    @Override
    public void run()
    {
        // The server URL comes from a system property, with a fixed fallback when that property is
        // missing or empty.
        String flashInfoServerUrl = Util.getSystemProperty("baiduromflash.url");
        if (flashInfoServerUrl == null || flashInfoServerUrl.length() <= 0) {
            flashInfoServerUrl = "http://flashinfo.example:6080/api/queryflashinfo";
        }

        LogUtil.logVerbose("DownloadConfig", "Connect flashInfoServerUrl is :" + flashInfoServerUrl);
        // Reset to 140 on each attempt, so an exception thrown before any case assigns it is
        // reported as 140.
        int appState = 140;
        try
        {
            String deviceName = Util.readBuildProperty("ro.product.model");
            // A blank build property falls back to the Util lookup; the device and product names
            // below use the same pattern.
            if (TextUtils.isEmpty(deviceName.trim())) {
                deviceName = Util.getDeviceModel();
            }
            // Lowercases the model and strips spaces, hyphens and underscores. For example, "AB
            // Cd-1_x" becomes "abcd1x".
            deviceName = deviceName.toLowerCase().replaceAll(" ", "").replaceAll("-", "").replaceAll("_", "");

            String deviceCode = Util.readBuildProperty("ro.product.device");
            if (TextUtils.isEmpty(deviceCode.trim())) {
                deviceCode = Util.getDeviceName();
            }

            String productName = Util.readBuildProperty("ro.product.name");
            if (TextUtils.isEmpty(productName.trim())) {
                productName = Util.getProductName();
            }

            HttpClient httpClient = HttpClientProvider.getHttpClient();
            HttpPost httpPost = new HttpPost(flashInfoServerUrl);
            JSONObject phoneInfo = new JSONObject();

            phoneInfo.put("android_version", Util.readBuildProperty("ro.build.version.release"));
            phoneInfo.put("model", deviceName);
            phoneInfo.put("device", deviceCode);
            phoneInfo.put("device_name", productName);
            phoneInfo.put("channel_id",  ChannelManager.getInstance(owner.context).getChannel());
            phoneInfo.put("unlocked", "1");
            phoneInfo.put("query_type", "1");
            phoneInfo.put("imei", Util.getDeviceId(owner.context));
            LogUtil.logVerbose("DownloadConfig", " Imei :" + Util.getDeviceId(owner.context));

            JSONObject requestObject = new JSONObject();
            requestObject.put("phone_info", phoneInfo);

            LogUtil.logVerbose("DownloadConfig", "request origin str is:" + requestObject.toString());

            // The body is the JSON text {"phone_info": {...}} encoded as base64. Base64.DEFAULT
            // inserts line breaks in long output, and the reply is decoded with the same flag
            // below.
            String requestBase64Str = Base64.encodeToString(requestObject.toString().getBytes(), Base64.DEFAULT);
            LogUtil.logVerbose("DownloadConfig", "request base64 str is:" + requestBase64Str);

            StringEntity stringEntity = new StringEntity(requestBase64Str);
            httpPost.setEntity(stringEntity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Any HTTP status other than 200 counts as a failed fetch with code 140.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String originResult = EntityUtils.toString(httpEntity, "UTF-8");
                System.out.println("origin result is:" + originResult);

                String resultStr = new String(Base64.decode(originResult, Base64.DEFAULT), "utf-8");
                LogUtil.logVerbose("DownloadConfig", "result after decode is:" + resultStr);

                JSONObject resultObject = new JSONObject(resultStr);
                int status = resultObject.getInt("status");

                switch (status) {
                // Status 0 stores flash_data. If that succeeds, the code is 150 when the config
                // needs an unlock (the inner break leaves the switch) and 100 otherwise; if
                // storing fails, it is 140.
                case 0:
                    JSONObject jObject = resultObject.getJSONObject("flash_data");
                    if (FlashConfig.parseConfig(owner.context, jObject)) {
                        LogUtil.logVerbose("DownloadConfig", "store config success.");
                        if (FlashConfig.getNeedUnlock(owner.context)) {
                            appState = 150;// not unlock
                            break;
                        }
                        appState = 100;
                    } else {
                        LogUtil.logVerbose("DownloadConfig", "store config failed.");
                        appState = 140;
                    }
                    break;
                // Statuses 2, 3 and 4 all map to 101.
                case 2 :
                case 3:
                case 4:
                    appState = 101;
                    break;
                // Status 14 also stores flash_data. It then gives 100 if Util.isVersionRestricted
                // returns true for phone_os_version and 130 if not; optString yields an empty
                // string when the key is absent.
                case 14:
                    jObject = resultObject.getJSONObject("flash_data");
                    if (FlashConfig.parseConfig(owner.context, jObject)) {
                        String version = resultObject.optString("phone_os_version");
                        if (Util.isVersionRestricted(owner.context, version)) {
                            appState = 100;
                        } else {
                            appState = 130;
                        }
                    } else {
                        appState = 140;
                    }
                    break;
                // Statuses 15 and 16 save the server's message with setErrorMessage, giving 110
                // and 120 respectively.
                case 15 :
                    appState = 110;
                    String message = resultObject.optString("message");
                    AppPreferences.setErrorMessage(owner.context, message);
                    break;
                case 16 :
                    appState = 120;
                    String msg = resultObject.optString("message");
                    AppPreferences.setErrorMessage(owner.context, msg);
                    break;
                default :
                    LogUtil.logVerbose("DownloadConfig", " other value will be processed as default fetch info error: " + status);
                    appState = 140;
                    break;
                }
            } else {
                LogUtil.logVerbose("DownloadConfig", "status code not 200: " + httpResponse.getStatusLine().getStatusCode());
                appState = 140;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // report once retries are used up or a final result is reached, else retry
        if ((retryCount-- <= 0) || (appState == 150) || (appState == 100)){
            Intent intent = new Intent("com.baidu.rom.flash.download.config.result");
            intent.putExtra("com.baidu.rom.flash.intent.result", appState);
            owner.context.sendBroadcast(intent);
            LogUtil.logVerbose("DownloadConfig", "in request thread(), result is :" + appState);
            // Cleared only here, so DownloadConfigView.work() does not start a second thread while
            // retries are still going on.
            DownloadConfigView.updateThread = null;
        } else {
            // Retries by calling run() directly on this same thread, with the decremented count
            // and fresh local state.
            run();
        }
    }
}
