package com.ralrebex.game.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.info.InfoApi;

import java.io.File;
import java.util.HashMap;

/**
 * Buffers key events as pipe-separated text lines, flushes them to a file in batches, and uploads
 * that file.
 */
public class DataAnalyseUtils {
    private static final String TAG = "DataAnalyseUtils";

    public static String deviceInformation = "";
    private static StringBuffer stringBuffer = new StringBuffer();

    /**
     * Each record is deviceInformation|eventName|keyCode|action|isLongPress|model|mac followed by
     * two fixed fields, and ends with CRLF.
     */
    public static void collectKeyEvent(final Context context, String eventName, int keyCode, int action, boolean isLongPress) {
        LogUtils.i(TAG, "collectKeyEvent");
        final StringBuilder builder = new StringBuilder(deviceInformation);
        LogUtils.i(TAG, "collectKeyEvent deviceInformation = " + deviceInformation);
        builder.append("|");
        builder.append(eventName);
        builder.append("|");
        builder.append(keyCode);
        builder.append("|");
        builder.append(action);
        builder.append("|");
        builder.append(isLongPress);
        builder.append("|");
        builder.append(Build.MODEL);
        builder.append("|");
        // The wired MAC is used first; the Wi-Fi MAC is read only when the eth0 MAC is empty.
        builder.append(TextUtils.isEmpty(InfoApi.getEth0Mac()) ? InfoApi.getWlan0Mac(context) : InfoApi.getEth0Mac());
        builder.append("|");
        builder.append("dangbei");
        builder.append("|");
        builder.append("release");

        LogUtils.i(TAG, builder.toString());
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
        }
        stringBuffer.append(builder.toString());
        stringBuffer.append("\r\n");
        // The threshold is 10 KiB (10,240 bytes) in the default charset, counted in bytes rather
        // than chars.
        if (stringBuffer.toString().getBytes().length >= 1024 * 10) {
            // Copies and clears the buffer on the calling thread, so the writer thread gets a
            // fixed copy and new events start in an empty buffer.
            final String tempString = stringBuffer.toString();
            stringBuffer.setLength(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.saveKeyEvent(context, tempString);
                }
            }).start();
        }
    }

    public static void saveKeyEvent2File(final Context context) {
        LogUtils.i(TAG, "saveKeyEvent2File");
        if (stringBuffer != null && stringBuffer.length() > 0) {
            // Copied and cleared on the calling thread, as in collectKeyEvent, so a key pressed
            // while the writer runs is neither lost nor appended to a nulled buffer.
            final String tempString = stringBuffer.toString();
            stringBuffer.setLength(0);
            //数据写入到文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The buffer is written to the file before the upload, so the file also holds
                    // events below the 10 KiB threshold.
                    FileUtils.saveKeyEvent(context, tempString);
                    uploadKeyEvent(context);
                }
            }).start();

        }
    }

    public static void uploadKeyEvent(final Context context) {
        LogUtils.i(TAG, "uploadKeyEvent");
        final File file = FileUtils.getKeyEventFile(context);
        // Nothing is sent when the file is missing or empty.
        if (file.exists() && file.length() > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "game");
            NetworkImp.getInstance().uploadFile(NetworkImp.getInstance().getUploadFileUrl(), map, file, new NetworkListener<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    //删除文件
                    LogUtils.i(TAG, "UPLOAD FILE SUCCESS");
                    try {
                        // The file is deleted only after a successful upload. On failure it stays
                        // on disk and is sent again by the next upload.
                        if (file.delete()) {
                            LogUtils.i(TAG, "DELETE FILE SUCCESS");
                        } else {
                            LogUtils.i(TAG, "DELETE FILE FAIL");
                        }
                    } catch (Exception e) {
                        LogUtils.printStackTrace(TAG, e);
                    }
                }

                @Override
                public void onFail(String failMsg) {
                    LogUtils.i(TAG, "UPLOAD FILE FAIL : " + failMsg);
                }
            });
        }
    }
}
