/*
 * A TextView that shows the current time and, while attached to a window, refreshes it on the main
 * thread at each minute boundary. mTicker re-posts itself until onDetachedFromWindow sets
 * mTickerStopped; onAttachedToWindow clears that flag and starts a new chain. A ContentObserver on
 * the 12/24-hour setting, registered in the constructor, switches the format and redraws the time.
 * It stays registered until unregisterContentObserver is called, even after the view is detached.
 */
package com.ralrebex.game.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.ralrebex.game.util.LogUtils;

import java.util.Calendar;

/**
 * 显示当前时间的时钟，每到整分钟刷新一次，跟随系统的12/24小时制设置
 */
public class CustomDigitalClock extends TextView {
    private static final String TAG = "CustomDigitalClock";

    private static final String FORMAT_24 = "HH:mm";
    private static final String FORMAT_12 = "h:mm aa";
    private static final long ONE_MINUTE = 60 * 1000;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mFormat;
    /**
     * Starts as true, so no tick runs before the first attach.
     */
    private boolean mTickerStopped = true;
    private ContentObserver mFormatChangeObserver;

    private Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mTickerStopped) {
                return;
            }
            updateTime();
            // 对齐到下一个整分钟
            long now = SystemClock.uptimeMillis();
            // The wall clock gives the milliseconds left in the current minute, and these are
            // added to uptime because postAtTime uses the uptime clock. Example: at 12:00:45.300
            // there are 14700 ms left, so the next tick falls on 12:01:00.
            long next = now + (ONE_MINUTE - System.currentTimeMillis() % ONE_MINUTE);
            mHandler.postAtTime(mTicker, next);
        }
    };

    public CustomDigitalClock(Context context) {
        super(context);
        mFormatChangeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                LogUtils.d(TAG, "time format changed");
                setFormat();
                updateTime();
            }
        };
        getContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.TIME_12_24), true, mFormatChangeObserver);
        setFormat();
        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTickerStopped = false;
        // Removing any pending tick first means that attaching again does not leave two chains
        // running.
        mHandler.removeCallbacks(mTicker);
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        mHandler.removeCallbacks(mTicker);
    }

    /**
     * 注销12/24小时制设置的监听，页面销毁时调用
     */
    public void unregisterContentObserver() {
        if (mFormatChangeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
            mFormatChangeObserver = null;
        }
    }

    private void setFormat() {
        // Re-read on every settings change, so the text switches between "HH:mm" and "h:mm aa"
        // without recreating the view.
        mFormat = DateFormat.is24HourFormat(getContext()) ? FORMAT_24 : FORMAT_12;
    }

    private void updateTime() {
        setText(DateFormat.format(mFormat, Calendar.getInstance()));
    }
}
