/*
 * Collects information about installed packages and running tasks into JSON arrays, and reports
 * whether this process is in the foreground. getAppList and getTopRunningAppList each build a
 * JSONArray of objects, dropping an entry only when putting a field into it throws.
 * getTopRunningAppList and getTopRunningAppInfo share getRunningTasks, which returns an empty list
 * instead of null. isSelfAtforeground finds this pid among the running processes and turns its
 * importance into one of three int codes.
 */
package com.ralrebex.info;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed and running apps.
 */
class AppUtils {
    private static final String TAG = "AppUtils";

    /** isSelfAtforeground: this process is in the foreground */
    static final int SELF_FOREGROUND = 1;
    /** isSelfAtforeground: this process runs but not in the foreground */
    static final int SELF_BACKGROUND = 0;
    /** isSelfAtforeground: the process list could not be read */
    static final int SELF_UNKNOWN = -1;

    /**
     * The installed packages visible to this app: [{"packageName", "appName", "versionName",
     * "versionCode", "system"}].
     */
    static JSONArray getAppList(Context context) {
        JSONArray list = new JSONArray();
        PackageManager pm = context.getPackageManager();
        // Flags 0 ask for no extra PackageInfo data; only the basic fields are read below.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            try {
                JSONObject app = new JSONObject();
                app.put("packageName", info.packageName);
                app.put("versionName", info.versionName == null ? "" : info.versionName);
                app.put("versionCode", info.versionCode);
                // When applicationInfo is null, the object has no appName or system key.
                if (info.applicationInfo != null) {
                    app.put("appName", String.valueOf(info.applicationInfo.loadLabel(pm)));
                    // The value is true when the FLAG_SYSTEM bit is set.
                    app.put("system", (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                }
                list.put(app);
            } catch (JSONException e) {
                Log.w(TAG, "getAppList: " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Up to number running tasks, top first: [{"packageName", "className"}]. From Android 5 on
     * the system returns only this app's own tasks.
     */
    static JSONArray getTopRunningAppList(Context context, int number) {
        JSONArray list = new JSONArray();
        for (ActivityManager.RunningTaskInfo task : getRunningTasks(context, number)) {
            // Tasks without a top activity are skipped, so the array can hold fewer than number
            // entries.
            if (task.topActivity == null) {
                continue;
            }
            try {
                JSONObject app = new JSONObject();
                app.put("packageName", task.topActivity.getPackageName());
                app.put("className", task.topActivity.getClassName());
                list.put(app);
            } catch (JSONException e) {
                Log.w(TAG, "getTopRunningAppList: " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * The top running task, or null when there is none.
     */
    static ActivityManager.RunningTaskInfo getTopRunningAppInfo(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(context, 1);
        // The task list puts the most recent task first, so asking for one task gives the top
        // task.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * SELF_FOREGROUND, SELF_BACKGROUND or SELF_UNKNOWN.
     */
    static int isSelfAtforeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A missing ActivityManager and a null process list both give SELF_UNKNOWN.
        if (processes == null) {
            return SELF_UNKNOWN;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // Only IMPORTANCE_FOREGROUND counts as foreground; every other importance level,
                // such as visible, gives SELF_BACKGROUND.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        ? SELF_FOREGROUND : SELF_BACKGROUND;
            }
        }
        // Reached when this pid is not in the list.
        return SELF_UNKNOWN;
    }

    @SuppressWarnings("deprecation")
    private static List<ActivityManager.RunningTaskInfo> getRunningTasks(Context context, int number) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = null;
        // A number of zero or less returns an empty list without asking the system.
        if (am != null && number > 0) {
            tasks = am.getRunningTasks(number);
        }
        return tasks == null ? new ArrayList<ActivityManager.RunningTaskInfo>() : tasks;
    }
}
