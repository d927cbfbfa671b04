/*
 * Before a cloud game starts, asks the system to kill background processes of other apps to free
 * memory. The constructor stores the context, this app's package name and the ActivityManager in
 * static fields shared by all instances. cleanBackgroundProcess then runs one cleaning pass on a
 * new thread, and the isCleaning flag makes overlapping calls return at once. Each pass rebuilds
 * the package list: on API 21 and above from the last day's usage stats, falling back to a fixed
 * list and possibly a usage-access dialog posted to the static handler; on older versions from
 * running processes whose importance exceeds 100. Available memory is logged in megabytes before
 * and after.
 */
package com.privilin.hmcp.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.privilin.hmcp.saas_ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 云游戏开启前清理可疑的占用资源较多的进程
 */
public class ClearBackgroundProcessUtils {
    private final static String TAG = ClearBackgroundProcessUtils.class
            .getSimpleName();
    private static Context mContext;
    private static ActivityManager mActivityManager;
    private static String HMPkgName;
    private static List<String> backgroundProcessList;
    private static boolean isCleaning;
    /**
     * On pre-21 devices only processes with importance strictly above this are collected: one with
     * importance 200 is included, one with 100 is not.
     */
    private static final int importanceThreshold = 100;

    private static final int MsgShowAlertDialog = 1;
    /**
     * The usage-access dialog appears only when the stored launch count equals this value exactly,
     * so 19 or 21 launches show nothing.
     */
    public static final int LaunchTimeThreshold = 20;
    /**
     * 云游戏开启前需清理的可疑进程
     */
    public static final String[] DefaultProcessList = {
            // 下载服务
            "com.tencent.android.qqdownloader",
            "com.qihoo.appstore",
            "com.baidu.appsearch",
            "com.xiaomi.market",
            "com.huawei.appmarket",
            // 浏览器
            "com.UCMobile",
            "com.tencent.mtt",
            "com.baidu.browser.apps",
            "com.qihoo.browser",
            "com.ijinshan.browser_fast",
            // 视频
            "com.qiyi.video",
            "com.letv.android.client",
            "com.tencent.qqlive",
            "com.hunantv.imgo.activity",
            "com.youku.phone",
            // 音乐
            "com.tencent.qqmusic",
            "com.netease.cloudmusic",
            "com.kugou.android",
            "cn.kuwo.player"
    };

    /**
     * All fields are static. Each new instance replaces the context and package name for every
     * caller. The list and isCleaning are set up once and kept across instances.
     */
    public ClearBackgroundProcessUtils(Context context) {
        mContext = context;
        HMPkgName = mContext.getPackageName();
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (backgroundProcessList == null) {
            backgroundProcessList = new ArrayList<>();
            isCleaning = false;
        }
    }

    public void cleanBackgroundProcess() {
        // Locks on the shared list, so the constructor must have run once before this call; the
        // check and set together stop a second call from starting a pass while one is running.
        synchronized (backgroundProcessList) {
            if (isCleaning) {
                return;
            }
            isCleaning = true;
        }

        new Thread() {
            @Override
            public void run() {
                // While isCleaning is true no other pass can rebuild or iterate the list, so this
                // thread has it to itself.
                refreshProcessInfoList();
                long m1 = getAvailMemory(mContext);
                Log.d(TAG, "----------- cbx before memory info : " + m1);
                int killed = 0;
                for (String app : backgroundProcessList) {
                    mActivityManager.killBackgroundProcesses(app);
                    // Counts requests, not confirmed kills: the system may leave a process alive,
                    // so the logged number is the count of packages asked for.
                    killed++;
                }
                long m2 = getAvailMemory(mContext);
                Log.d(TAG, "----------- cbx after memory info : " + m2 + "(" + killed + " processes cleared).");
                synchronized (backgroundProcessList) {
                    // Reset under the same lock as the check, so a later call can start a new
                    // pass.
                    isCleaning = false;
                }
            }
        }.start();
    }

    private void refreshProcessInfoList() {
        // Cleared each pass, so a package from an earlier pass is asked to stop again only if it
        // is found again.
        backgroundProcessList.clear();
        if (Build.VERSION.SDK_INT >= 21) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            long end = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            // The window covers the last day, for example from 10:00 yesterday to 10:00 today,
            // queried with monthly buckets.
            long start = calendar.getTimeInMillis();

            UsageStatsManager usageStatsManager = (UsageStatsManager)
                    mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> statsList = usageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_MONTHLY, start, end);

            // The query returns nothing when usage access is not granted, and the fixed list is
            // then used instead.
            if (statsList == null || statsList.isEmpty()) {
                // The prompt goes through the static handler because this code runs on the worker
                // thread, and it is offered only if a settings screen can grant the access.
                if (hasAccessOption() && getLaunchTime() == LaunchTimeThreshold) {
                    Message msg = new Message();
                    msg.what = MsgShowAlertDialog;
                    mHandler.sendMessage(msg);
                }
                backgroundProcessList.addAll(Arrays.asList(DefaultProcessList));
            } else {
                for (UsageStats usageStats : statsList) {
                    // Skips this app so it does not kill itself; every other package seen in the
                    // stats is added, whether or not it is running now.
                    if (usageStats.getPackageName().equals(HMPkgName)) {
                        continue;
                    }
                    backgroundProcessList.add(usageStats.getPackageName());
                }
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> backgroundProcessInfo =
                    mActivityManager.getRunningAppProcesses();
            // A null result leaves the list empty, so the pass kills nothing.
            if (backgroundProcessInfo == null) {
                Log.d(TAG, "background process info list is null!");
                return;
            }

            for (ActivityManager.RunningAppProcessInfo info : backgroundProcessInfo) {
                String[] pkgList = info.pkgList;
                if (info.importance > importanceThreshold) {
                    // Every package sharing a qualifying process is added, except this app's own.
                    for (String app : pkgList) {
                        if (app.equals(HMPkgName)) {
                            continue;
                        }
                        backgroundProcessList.add(app);
                    }
                }
            }
        }
    }

    private long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts bytes to whole megabytes by integer division: 1,572,864,000 bytes gives 1500.
        return mi.availMem / (1024 * 1024);
    }

    private boolean hasAccessOption() {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when some activity handles the usage access settings action; without one the
        // dialog's button would have nowhere to go.
        return list.size() > 0;
    }

    private int getLaunchTime() {
        Log.d(TAG, "cbx getLaunchTime: " + DataUtils.getSharedInstance(mContext).
                getPreferences("launchTimes", 0));
        // Reads the stored launch count, which defaults to 0 when nothing has been saved.
        return DataUtils.getSharedInstance(mContext).getPreferences("launchTimes", 0);
    }

    /**
     * Built once, when the class loads, and shared by all instances; it reads the static mContext,
     * so the dialog uses the context from the most recent constructor call.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MsgShowAlertDialog:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getResources().getString(R.string.privilin_hmcp_clean_alert_title))
                            .setMessage(String.format(mContext.getResources()
                                            .getString(R.string.privilin_hmcp_clean_alert_message),
                                    getAppName(mContext)))
                            .setNegativeButton(mContext.getResources().getString(R.string.privilin_hmcp_clean_alert_ng), null)
                            .setPositiveButton(mContext.getResources().getString(R.string.privilin_hmcp_clean_alert_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Any failure to open the settings screen is logged
                                            // and swallowed, so the click does not propagate an
                                            // exception.
                                            try {
                                                mContext.startActivity(
                                                        new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                                            } catch (Exception e) {
                                                Log.e(TAG, "start activity ACTION_USAGE_ACCESS_SETTINGS failed!");
                                                e.printStackTrace();
                                            }
                                        }
                                    }).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Resolves the app's label resource and returns null if the package lookup fails;
     * String.format then prints that null as the text null in the dialog message.
     */
    public static String getAppName(Context mContext) {
        try {
            return mContext.getResources().getString(
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
