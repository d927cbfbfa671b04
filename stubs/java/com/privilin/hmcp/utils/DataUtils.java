/*
 * Stand-in for com.privilin.hmcp.utils.DataUtils of the cloud-game SDK (outside code that can't be
 * had). The SDK's SharedPreferences store: downloaded file paths keyed by their URL
 * (FileDownloadUtil, HmcpUIManager), the analytics device id (CountlyUtil), launch counts
 * (ClearBackgroundProcessUtils).
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtils {

    private static final String PREFERENCES_NAME = "hmcp_sdk_data";

    private static DataUtils sInstance;

    private final Context mContext;

    private final SharedPreferences mPreferences;

    private DataUtils(Context appContext) {
        mContext = appContext;
        mPreferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context.
     */
    public static synchronized DataUtils getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DataUtils(appContext);
        }
        return sInstance;
    }

    public String getPreferences(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getPreferences(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putPreferences(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
