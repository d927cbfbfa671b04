/*
 * Stand-in for com.privilin.hmcp.utils.FileDownloadUtil of the cloud-game SDK (outside code that
 * can't be had). Downloads the intro image of a game into the cache; the local path is kept in
 * DataUtils under the image URL (HmcpUIManager reads it there).
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralrebex.game.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadUtil {

    private static final String TAG = "FileDownloadUtil";

    private static final String DIR_NAME = "hmcp_images";

    /**
     * True when the image of url is already on disk. Otherwise starts its download on a worker
     * thread and returns false; a later call finds it.
     */
    public boolean downloadImage(Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final DataUtils dataUtils = DataUtils.getSharedInstance(context);
        String path = dataUtils.getPreferences(url, "");
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return true;
        }
        final File dir = new File(context.getCacheDir(), DIR_NAME);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, Integer.toHexString(url.hashCode()) + ".img");
                if (download(url, file)) {
                    dataUtils.putPreferences(url, file.getAbsolutePath());
                }
            }
        }, TAG).start();
        return false;
    }

    private boolean download(String url, File file) {
        HttpURLConnection connection = null;
        File temp = new File(file.getPath() + ".part");
        try {
            if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                return false;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "download " + url + ": HTTP " + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            LogUtils.e(TAG, "download " + url + ": " + e.toString());
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
