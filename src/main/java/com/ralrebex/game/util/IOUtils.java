/*
 * Closes any Closeable without passing a null or an IOException from close back to the caller; the
 * exception is only logged at debug level.
 */
package com.ralrebex.game.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流操作工具
 */
public class IOUtils {

    private static final String TAG = "IOUtils";

    /**
     * 关闭流，null和关闭时的异常都忽略
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtils.d(TAG, "closeQuietly, " + e);
        }
    }
}
