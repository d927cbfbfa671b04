/*
 * Downloads a new APK on a background thread and then opens the system installer. doInBackground
 * chooses the URL, streams the body into a temporary file, publishes percentage progress and
 * renames the file to the final name only after a complete download. The temporary file is removed
 * on every exit path. Back on the main thread, onPostExecute maps the result to onDownloadError,
 * onDownloadSuccess or onInstallFail; a cancelled task reports through onCancelled instead.
 * mApkFile is set in the background and then read by install().
 */
package com.ralrebex.game.f;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ralrebex.game.b.StorageUtils;
import com.ralrebex.game.c.PatchInfo;
import com.ralrebex.game.util.IOUtils;
import com.ralrebex.game.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新安装包到下载目录（cloudGame.apk），完成后打开系统安装界面。
 * 参数是安装包地址，为空时用PatchData.apkUrl；回调都在主线程。
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "DownloadTask";

    public static final String APK_FILE_NAME = "cloudGame.apk";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";
    /**
     * 15 seconds, used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15 * 1000;

    private Context mContext;
    private PatchInfo.PatchData mPatchData;
    private DownloadListener mListener;
    private File mApkFile;

    public interface DownloadListener {
        /**
         * @param progress progress[0]为下载百分比（0-100）
         */
        void onProgressUpdate(Integer... progress);

        void onDownloadSuccess();

        void onInstallFail();

        void onDownloadError();

        void onDownloadCancel();
    }

    public DownloadTask(Context context, PatchInfo.PatchData patchData, DownloadListener listener) {
        // Only the application context is kept, so a long download does not hold an Activity.
        mContext = context.getApplicationContext();
        mPatchData = patchData;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // The first execute() argument wins. A missing, null or empty one falls back to the patch
        // data's apkUrl.
        String apkUrl = urls != null && urls.length > 0 ? urls[0] : null;
        if (TextUtils.isEmpty(apkUrl) && mPatchData != null) {
            apkUrl = mPatchData.apkUrl;
        }
        if (TextUtils.isEmpty(apkUrl)) {
            LogUtils.e(TAG, "apk url is empty");
            return false;
        }
        // The fixed name means each successful download replaces the previous APK.
        mApkFile = new File(StorageUtils.getDownloadDir(mContext), APK_FILE_NAME);
        // 先写临时文件，下载完整后再改名，避免留下不完整的安装包
        File tmpFile = new File(mApkFile.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            LogUtils.d(TAG, "download apk from " + apkUrl);
            connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "server returned HTTP " + connection.getResponseCode());
                return false;
            }
            // 服务器没给长度时为-1，这时不报进度
            long fileLength = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[8192];
            long total = 0;
            int lastProgress = -1;
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Checked once per chunk read. Returning here leaves cleanup to the finally block,
                // and AsyncTask then calls onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    LogUtils.d(TAG, "download cancelled");
                    return false;
                }
                output.write(buffer, 0, count);
                total += count;
                if (fileLength > 0) {
                    // The multiplication is done in long. For example, 5,000,000 of 20,000,000
                    // bytes gives 25.
                    int progress = (int) (total * 100 / fileLength);
                    // Progress is published only when the percentage changes, which gives at most
                    // one update per percent.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        publishProgress(progress);
                    }
                }
            }
            // Closing before the rename ensures every byte is written. Setting output to null
            // stops the finally block from closing it again.
            output.close();
            output = null;
            // How renameTo behaves when the target exists depends on the platform, so the old APK
            // is removed first.
            if (mApkFile.exists()) {
                mApkFile.delete();
            }
            if (!tmpFile.renameTo(mApkFile)) {
                LogUtils.e(TAG, "can not rename " + tmpFile + " to " + mApkFile);
                return false;
            }
            LogUtils.d(TAG, "download complete, " + total + " bytes");
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "download failed: " + e);
            return false;
        } finally {
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename the temporary file no longer exists. On every failure or
            // cancel path it is deleted here.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (mListener != null) {
            mListener.onProgressUpdate(progress);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mListener == null) {
            return;
        }
        // Treats a null result the same as false.
        if (success == null || !success) {
            mListener.onDownloadError();
            return;
        }
        // 安装界面打开之后才算成功，调用方在onDownloadSuccess里会结束进程
        if (install()) {
            mListener.onDownloadSuccess();
        } else {
            mListener.onInstallFail();
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        if (mListener != null) {
            mListener.onDownloadCancel();
        }
    }

    /**
     * 打开系统安装界面；Android 7.0起要通过FileProvider（<包名>.fileprovider）给出文件
     */
    private boolean install() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the context is the application context, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws when no matching FileProvider is declared. The catch below
                // turns that into onInstallFail.
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + FILE_PROVIDER_SUFFIX, mApkFile);
                // Lets the installer read the content URI. A file URI, used before Android 7.0,
                // needs no grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(mApkFile);
            }
            intent.setDataAndType(uri, APK_MIME_TYPE);
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "install failed: " + e);
            return false;
        }
    }
}
