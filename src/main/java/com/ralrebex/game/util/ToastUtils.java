/*
 * Shows a short toast near the top centre of the screen from any thread, re-posting itself to the
 * main looper when called from another thread and using the application context.
 */
package com.ralrebex.game.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 在屏幕上方显示的短提示
 */
public class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     * 距屏幕顶部的距离，单位dp
     */
    private static final int TOP_OFFSET_DP = 60;

    public static void showTopToast(final Context context, final String message) {
        if (context == null) {
            LogUtils.w(TAG, "showTopToast, context is null, message = " + message);
            return;
        }
        // 网络或SDK回调可能不在主线程，Toast只能在有Looper的线程创建
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The post repeats the whole call on the main thread; the null check has already
            // passed, so that second run goes straight to showing the toast.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showTopToast(context, message);
                }
            });
            return;
        }
        // The application context keeps the toast from holding on to an Activity; the given
        // context is used only when the application context is null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
        // The y offset is 60 dp converted to pixels, for example 60 * 2.75 + 0.5 rounds to 165 px
        // at density 2.75.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ImageUtils.dp2px(appContext, TOP_OFFSET_DP));
        toast.show();
    }
}
