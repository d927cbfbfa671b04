/*
 * Stand-in for the TV launcher plugin framework's debug console
 * (com.ralrebex.smarttv.sdk.resource.api.debug.Console), which cannot be had. Written from its
 * callers: it writes to the app's log.
 */
package com.ralrebex.smarttv.sdk.resource.api.debug;

import com.ralrebex.game.util.LogUtils;

public class Console {
    private static final String TAG = "Console";

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void printStackTrace(Exception exception) {
        LogUtils.printStackTrace(TAG, exception);
    }
}
