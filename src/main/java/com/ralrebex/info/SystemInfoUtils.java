/*
 * Collects device, CPU, memory, storage, screen and clock details from Build, system services,
 * /proc and /sys files and StatFs. Each method reads fresh values at call time and no state is
 * cached between calls. Text values pass through orEmpty and the numeric readers fall back to 0,
 * so a missing file, a refused permission or an unmounted volume gives "" or 0. The class is
 * package-private, so only code in the same package calls it.
 */
package com.ralrebex.info;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * System, CPU, memory, storage and screen details. Strings are never null: "" where unknown.
 */
class SystemInfoUtils {
    private static final String TAG = "SystemInfoUtils";

    private static final String CPU_INFO_FILE = "/proc/cpuinfo";
    private static final String CPU_FREQ_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static String getBrand() {
        return orEmpty(Build.BRAND);
    }

    static String getManufacturer() {
        return orEmpty(Build.MANUFACTURER);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    static String getSerialNumber() {
        // Build.getSerial exists only from API 26 (O) and can throw, which is caught below; older
        // releases read the Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return orEmpty(Build.getSerial());
            } catch (SecurityException e) {
                // needs READ_PHONE_STATE (or a privileged app from Android 10 on)
                return "";
            }
        }
        return orEmpty(Build.SERIAL);
    }

    static String getModel() {
        return orEmpty(Build.MODEL);
    }

    @SuppressLint("HardwareIds")
    static String getAndroidID(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : orEmpty(tm.getDeviceId());
        } catch (Exception e) {
            // no telephony, no permission, or not allowed for apps from Android 10 on
            return "";
        }
    }

    static String getSystemVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    /**
     * The value of the /proc/cpuinfo field with the given name (e.g. "Hardware"), or "".
     */
    static String getCpuInfo(String name) {
        if (name == null) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(CPU_INFO_FILE))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // The text before the first colon is trimmed and compared, ignoring case, with the
                // trimmed name, and the first matching line wins: for "processor" on a multi-core
                // device only the first core's value "0" comes back. Lines with no colon, or
                // starting with one, are skipped.
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name.trim())) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "getCpuInfo: " + e.getMessage());
        }
        return "";
    }

    static int getNumberOfCPUCores() {
        // Counts the processors available to the runtime at the moment of the call.
        return Runtime.getRuntime().availableProcessors();
    }

    /** kHz, 0 when unknown */
    static int getMaxCpuFreq() {
        return readInt(CPU_FREQ_DIR + "cpuinfo_max_freq");
    }

    /** kHz, 0 when unknown */
    static int getMinCpuFreq() {
        return readInt(CPU_FREQ_DIR + "cpuinfo_min_freq");
    }

    /** kHz, 0 when unknown */
    static int getCurrentCpuFreq() {
        return readInt(CPU_FREQ_DIR + "scaling_cur_freq");
    }

    /**
     * The ABIs the device supports, preferred first, joined by separator (e.g. "arm64-v8a,armeabi-v7a").
     */
    @SuppressWarnings("deprecation")
    static String getCPU_ABI(String separator) {
        // Before API 21 only the two legacy fields exist, and either may be null or empty, which
        // the loop skips.
        String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        StringBuilder builder = new StringBuilder();
        if (abis != null) {
            for (String abi : abis) {
                if (abi == null || abi.isEmpty()) {
                    continue;
                }
                // The separator goes only between non-empty entries, so {"arm64-v8a", "",
                // "armeabi"} with "," gives "arm64-v8a,armeabi"; a null separator joins them with
                // nothing.
                if (builder.length() > 0 && separator != null) {
                    builder.append(separator);
                }
                builder.append(abi);
            }
        }
        return builder.toString();
    }

    static long getTotalMemoryBytes(Context context) {
        // Bytes; this is 0 when there is no ActivityManager, because getMemoryInfo then returns an
        // unfilled MemoryInfo.
        return getMemoryInfo(context).totalMem;
    }

    static long getAvailMemoryBytes(Context context) {
        return getMemoryInfo(context).availMem;
    }

    static long getTotalInternalStorageSize(Context context) {
        return getStorageSize(context.getFilesDir(), true);
    }

    static long getAvailableInternalStorageSize(Context context) {
        return getStorageSize(context.getFilesDir(), false);
    }

    static long getTotalExternalStorageSize(Context context) {
        // getExternalFilesDir returns null when shared storage isn't available, and getStorageSize
        // reports that as 0.
        return getStorageSize(context.getExternalFilesDir(null), true);
    }

    static long getAvailableExternalStorageSize(Context context) {
        return getStorageSize(context.getExternalFilesDir(null), false);
    }

    /**
     * {width, height} of the whole display in pixels.
     */
    static int[] getScreenPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealMetrics, available from API 17, covers the full display; otherwise the
            // resource metrics are used, and these can leave out areas such as system bars.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    static String getBootUpTime() {
        // elapsedRealtime counts milliseconds since boot, sleep included, so subtracting it from
        // now gives the boot moment: now 10:00:00 with 3,600,000 ms elapsed gives 09:00:00.
        return formatTime(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    private static String formatTime(long millis) {
        // A new formatter is made on each call because a shared SimpleDateFormat would need
        // synchronising across threads; the output uses the default time zone and locale.
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date(millis));
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** bytes of the file system holding dir, 0 when there is none */
    private static long getStorageSize(File dir, boolean total) {
        if (dir == null) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(dir.getPath());
            // Block count times block size: 1,000 available blocks of 4,096 bytes give 4,096,000.
            // The total uses every block, while the available figure counts only the blocks open
            // to apps.
            return (total ? statFs.getBlockCountLong() : statFs.getAvailableBlocksLong()) * statFs.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "getStorageSize: " + e.getMessage());
            return 0;
        }
    }

    private static int readInt(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // The file holds one number, e.g. 1804800 in kHz; a missing file, an empty file or
            // text that is not a number gives 0, the same as unknown.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
