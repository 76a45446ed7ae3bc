/*
 * Checks for a newer app version in the background. It fetches a JSON config over HTTP, builds an
 * UpdateInfo from it and, if that version code is above the installed one, posts it to the
 * activity's messageHandler as a Message whose obj is the UpdateInfo. Any failure along the way is
 * caught and logged, and no message is sent; this covers network, JSON and number-parsing errors.
 */
package com.baidu.rom.flash.ui.main;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import update.model.UpdateInfo;
import com.baidu.rom.flash.utils.HttpClientProvider;

/**
 * runnable task for checking latest version
 */
class CheckUpdateTask implements Runnable {
    private static final String TAG = "MainFlashActivity";
    private static final String UPDATE_CONFIG_URL = "http://config.example/update_config.json";

    final MainFlashActivity activity;

    CheckUpdateTask(MainFlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d(TAG, "checkUpdateApp method thread run");

        try {
            HttpClient httpClient = HttpClientProvider.getHttpClient();
            HttpGet httpGet = new HttpGet(UPDATE_CONFIG_URL);
            HttpResponse response = httpClient.execute(httpGet);
            // Only a 200 response is read; any other status ends the check without a message.
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = activity.readResponse(response.getEntity());
                Log.e(TAG, "result = " + result);
                JSONObject js = new JSONObject(result);

                // These results are discarded, but getInt and getString throw when a key is
                // missing or can't be read as that type, so these keys must be present for the
                // check to go on.
                js.getInt("auto_update");
                int forceUpdate = js.getInt("force_update");
                js.getInt("update_strategy");

                // The log text's ISO-8859-1 bytes are re-read as UTF-8 before use.
                String updateLog = new String(js.getString("update_log").getBytes("iso8859-1"),"utf-8");
                js.getString("update_date");
                String versionName = js.getString("version_name");
                String versionCode = js.getString("version_code");
                String url = js.getString("url");
                int size = js.getInt("size");

                Log.e(TAG, "versionCode = " + versionCode + " , url = " + url);
                // A non-numeric version code makes parseInt throw below, which the catch handles
                // by logging.
                if (!TextUtils.isEmpty(versionCode) && !TextUtils.isEmpty(url)) {
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.versionCode = Integer.parseInt(versionCode);
                    updateInfo.downloadUri = url;
                    updateInfo.versionName = versionName;
                    updateInfo.forceUpdate = forceUpdate == 1;
                    updateInfo.updateLog = updateLog;
                    updateInfo.size = size;
                    updateInfo.digest = js.optString("digest");

                    // Example: a config version code of 25 against an installed 24 posts the
                    // update; 24 or lower posts nothing.
                    if (updateInfo.versionCode > activity.getVersionCode(activity)) {
                        Message message = Message.obtain();
                        message.obj = updateInfo;
                        activity.messageHandler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : ", e);
        }
    }
}
