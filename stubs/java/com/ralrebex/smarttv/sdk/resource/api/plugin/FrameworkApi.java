/*
 * Stand-in for the TV launcher plugin framework's FrameworkApi
 * (com.ralrebex.smarttv.sdk.resource.api.plugin), the host program that opens other plugins, which
 * cannot be had. Written from its callers. This app runs as a standalone APK, so no host is there
 * to open a plugin: every request is logged and a waiting caller is told it failed.
 */
package com.ralrebex.smarttv.sdk.resource.api.plugin;

import android.content.Context;

import com.ralrebex.game.util.LogUtils;

import java.io.Serializable;
import java.util.HashMap;

public class FrameworkApi {
    private static final String TAG = "FrameworkApi";

    public static final int CODE_NO_HOST = -1;

    private static FrameworkApi INSTANCE;

    public static synchronized FrameworkApi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FrameworkApi();
        }
        return INSTANCE;
    }

    public void openPluginForWait(Context context, String pluginId, HashMap<String, Serializable> params,
                                  int requestCode, IOpenPluginListener listener) {
        LogUtils.w(TAG, "openPluginForWait " + pluginId + " " + params + ": no plugin host");
        if (listener != null) {
            listener.onFail(pluginId, CODE_NO_HOST, "no plugin host");
        }
    }

    public void openPluginForResult(Context context, String pluginId, HashMap<String, Serializable> params,
                                    int requestCode) {
        LogUtils.w(TAG, "openPluginForResult " + pluginId + " " + params + ": no plugin host");
    }
}
