/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), which cannot be had.
 * Written from the app's calls. It sends nothing anywhere: it keeps in memory, in order, what the
 * app gives it (start, resume/pause, page starts/ends, events) so a test can read it back.
 */
package com.baidu.mobstat;

import android.content.Context;

import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    private static final String TAG = "StatService";

    public static final String RECORD_START = "start";
    public static final String RECORD_RESUME = "resume";
    public static final String RECORD_PAUSE = "pause";
    public static final String RECORD_PAGE_START = "page_start";
    public static final String RECORD_PAGE_END = "page_end";
    public static final String RECORD_EVENT = "event";

    private static final List<String> mRecords = new ArrayList<>();
    private static boolean mForTv;

    public static void setForTv(Context context, boolean forTv) {
        mForTv = forTv;
    }

    public static void start(Context context) {
        record(RECORD_START, "forTv=" + mForTv);
    }

    public static void onResume(Context context) {
        record(RECORD_RESUME, nameOf(context));
    }

    public static void onPause(Context context) {
        record(RECORD_PAUSE, nameOf(context));
    }

    public static void onPageStart(Context context, String pageName) {
        record(RECORD_PAGE_START, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record(RECORD_PAGE_END, pageName);
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        record(RECORD_EVENT, eventId + "|" + label + "|" + acc);
    }

    /**
     * Everything recorded so far, oldest first, each as "kind:value" (e.g. "page_start:MainFragment",
     * "event:start_game|开始游戏|1").
     */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(mRecords);
    }

    private static synchronized void record(String kind, String value) {
        String item = kind + ":" + value;
        mRecords.add(item);
        LogUtils.d(TAG, item);
    }

    private static String nameOf(Context context) {
        return context == null ? "" : context.getClass().getSimpleName();
    }
}
