/*
 * Stand-in for the channel reader library's ChannelReader (com.channel.reader.util), which cannot
 * be had. Written from the app's calls: it reads the distribution channel from the application's
 * <meta-data android:name="CHANNEL"> in the manifest.
 */
package com.channel.reader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrebex.game.util.LogUtils;

public class ChannelReader {
    private static final String TAG = "ChannelReader";

    public static final String META_DATA_CHANNEL = "CHANNEL";

    /**
     * Returns null when the manifest declares no channel or the package can't be read.
     */
    public static ChannelInfo getChannelInfo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object channel = metaData == null ? null : metaData.get(META_DATA_CHANNEL);
            if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                LogUtils.d(TAG, "channel = " + channel);
                return new ChannelInfo(channel.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printStackTrace(TAG, e);
        }
        LogUtils.w(TAG, "no channel in the manifest");
        return null;
    }
}
