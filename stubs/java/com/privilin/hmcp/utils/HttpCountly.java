/*
 * Stand-in for com.privilin.hmcp.utils.HttpCountly of the cloud-game SDK (outside code that can't be
 * had). Posts CountlyUtil's analytics events to the analytics server given to CountlyUtil.init,
 * one request per event, on a worker thread.
 */
package com.privilin.hmcp.utils;

import android.content.Context;

import com.ralrebex.game.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpCountly {

    private static final String TAG = "HttpCountly";

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final String mServerUrl;

    private final String mAppKey;

    private final String mPackageName;

    public HttpCountly(Context context, String serverUrl, String appKey) {
        mServerUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        mAppKey = appKey;
        mPackageName = context.getPackageName();
    }

    /**
     * Sends one event: POST <server>/i with the form fields app_key, device_id, timestamp and
     * events = [{"key": eventName, "count": count, "segmentation": {the map}}].
     */
    public void postEventData(String eventName, Map eventData, int count) {
        final String body;
        try {
            JSONObject event = new JSONObject();
            event.put("key", eventName);
            event.put("count", count);
            JSONObject segmentation = new JSONObject();
            String deviceId = "";
            if (eventData != null) {
                for (Object key : eventData.keySet()) {
                    segmentation.put(String.valueOf(key), String.valueOf(eventData.get(key)));
                }
                if (eventData.get("deviceID") != null) {
                    deviceId = String.valueOf(eventData.get("deviceID"));
                }
            }
            event.put("segmentation", segmentation);
            JSONArray events = new JSONArray();
            events.put(event);
            body = "app_key=" + URLEncoder.encode(mAppKey, "UTF-8")
                    + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&app_package=" + URLEncoder.encode(mPackageName, "UTF-8")
                    + "&timestamp=" + System.currentTimeMillis()
                    + "&events=" + URLEncoder.encode(events.toString(), "UTF-8");
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            LogUtils.e(TAG, "postEventData: " + e.toString());
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(body);
            }
        });
    }

    private void post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mServerUrl + "/i").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            LogUtils.d(TAG, "post event: HTTP " + code);
        } catch (Exception e) {
            LogUtils.e(TAG, "post event: " + e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
