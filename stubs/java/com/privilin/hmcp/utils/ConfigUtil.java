/*
 * Stand-in for com.privilin.hmcp.utils.ConfigUtil of the cloud-game SDK (outside code that can't be
 * had). Screen size of the real display and the minimum bit rate / network speed a game needs.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ConfigUtil {

    /**
     * The lowest bit rate (kbit/s) a stream is still played at, and the lowest measured speed
     * (kbit/s) that can carry it.
     */
    public static final int MIN_ALLOWED_BIT_RATE = 1000;

    public static boolean isAllowedPlay(int speedOrBitRate) {
        return speedOrBitRate >= MIN_ALLOWED_BIT_RATE;
    }

    /**
     * The real size of the default display in pixels, system bars included.
     */
    public static void getScreenSize(Context context, Point out) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealSize(out);
    }

    public static int getScreenWidth(Context context) {
        Point point = new Point();
        getScreenSize(context, point);
        return point.x;
    }

    public static int getScreenHeight(Context context) {
        Point point = new Point();
        getScreenSize(context, point);
        return point.y;
    }
}
