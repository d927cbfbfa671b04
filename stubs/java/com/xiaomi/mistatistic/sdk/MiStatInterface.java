/*
 * Stand-in for Xiaomi statistics (com.xiaomi.mistatistic.sdk.MiStatInterface), which cannot be had.
 * Written from the app's calls. It sends nothing anywhere: it keeps in memory what it is given
 * (initialisation with its channel, upload policy) so a test can read it back.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MiStatInterface {
    private static final String TAG = "MiStatInterface";

    public static final String RECORD_INITIALIZE = "initialize";
    public static final String RECORD_UPLOAD_POLICY = "upload_policy";

    private static final List<String> mRecords = new ArrayList<>();

    public static void initialize(Context context, String appId, String appKey, String channel) {
        record(RECORD_INITIALIZE, appId + "|" + channel);
    }

    public static void setUploadPolicy(int policy, long interval) {
        record(RECORD_UPLOAD_POLICY, policy + "|" + interval);
    }

    /**
     * Everything recorded so far, oldest first, each as "kind:value" (e.g. "initialize:appId|mi").
     */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(mRecords);
    }

    private static synchronized void record(String kind, String value) {
        String item = kind + ":" + value;
        mRecords.add(item);
        LogUtils.d(TAG, item);
    }
}
