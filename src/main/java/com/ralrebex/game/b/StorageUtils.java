/*
 * Picks a download directory, preferring external app storage, and tries to create it before
 * returning.
 */
package com.ralrebex.game.b;

import android.content.Context;
import android.os.Environment;

import com.ralrebex.game.util.LogUtils;

import java.io.File;

/**
 * 存储目录
 */
public class StorageUtils {
    private static final String TAG = "StorageUtils";

    private static final String DOWNLOAD_DIR = "download";

    /**
     * 下载目录：优先用应用在外部存储的下载目录，外部存储不可用时用内部存储的download目录
     */
    public static File getDownloadDir(Context context) {
        File dir = null;
        // External storage is used only when it is mounted read-write.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        // getExternalFilesDir can also return null when storage is mounted, so that case falls
        // back to internal storage too.
        if (dir == null) {
            dir = new File(context.getFilesDir(), DOWNLOAD_DIR);
        }
        // A failure to create the directory is only logged. The returned directory may therefore
        // not exist, and writes into it will fail.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogUtils.e(TAG, "can not create download dir " + dir);
        }
        return dir;
    }
}
