package com.ralrebex.game.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 插件的so库：从安装包里解压到插件目录（plugin/<插件名>/lib/<abi>/xxx.so）
 */
public class PluginUtil {

    private static final String TAG = PluginUtil.class.getName();

    private static final String PLUGIN_DIR = "plugin";
    private static final String LIB_DIR = "lib";
    private static final String SO_SUFFIX = ".so";
    /**
     * 解压完成后写入的标记文件，内容是安装包的路径、大小和修改时间；安装包变了就要重新解压
     */
    private static final String EXTRACT_STAMP = ".extract_stamp";

    /**
     * @return so库的父目录，下面每个子目录是一个abi
     */
    public static String getPluginSoParentPath(Context context, String pluginName) {
        // getDir creates its base directory when it is missing; pluginName is used as a single
        // path component exactly as given.
        File pluginDir = new File(context.getDir(PLUGIN_DIR, Context.MODE_PRIVATE), pluginName);
        return new File(pluginDir, LIB_DIR).getAbsolutePath();
    }

    /**
     * 当前安装包的so是否已经解压过
     */
    public static boolean hasExtractSo(Context context, String pluginName) {
        File parent = new File(getPluginSoParentPath(context, pluginName));
        File stampFile = new File(parent, EXTRACT_STAMP);
        if (!stampFile.isFile()) {
            return false;
        }
        String stamp = readStamp(stampFile);
        // A stamp that is empty or could not be read (readStamp returns null) counts as not
        // extracted. Any change to the APK's size or modification time makes the two strings
        // differ.
        boolean extracted = !TextUtils.isEmpty(stamp) && stamp.equals(getApkStamp(context));
        LogUtils.d(TAG, "hasExtractSo, plugin = " + pluginName + ", extracted = " + extracted);
        return extracted;
    }

    /**
     * 把安装包里lib/<abi>/下的so解压到插件目录，先清掉旧的
     *
     * @throws IOException 安装包读不了或写文件失败
     */
    public static void saveSoFromApk(Context context, String pluginName) throws IOException {
        File parent = new File(getPluginSoParentPath(context, pluginName));
        // Deleting the whole tree also removes the old stamp, so hasExtractSo stays false until
        // this run finishes.
        deleteFile(parent);
        // mkdirs returns false if the directory still exists, so a deleteFile that could not
        // delete everything makes this throw.
        if (!parent.mkdirs()) {
            throw new IOException("can not create " + parent);
        }
        String apkPath = context.getApplicationInfo().sourceDir;
        LogUtils.d(TAG, "saveSoFromApk, apk = " + apkPath + ", to " + parent);
        int count = 0;
        ZipFile zipFile = new ZipFile(apkPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // 只要lib/<abi>/<文件名>.so，不要更深的目录
                String[] parts = name.split("/");
                if (entry.isDirectory() || parts.length != 3 || !LIB_DIR.equals(parts[0])
                        || !parts[2].endsWith(SO_SUFFIX)) {
                    continue;
                }
                // ABI directories are created on demand, so only ABIs that actually have .so
                // entries in the APK appear under parent.
                File abiDir = new File(parent, parts[1]);
                if (!abiDir.isDirectory() && !abiDir.mkdirs()) {
                    throw new IOException("can not create " + abiDir);
                }
                InputStream in = zipFile.getInputStream(entry);
                try {
                    copy(in, new File(abiDir, parts[2]));
                } finally {
                    IOUtils.closeQuietly(in);
                }
                count++;
            }
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
        // Reached only after every entry has been copied and the zip has been closed; any
        // exception before this point skips the stamp.
        writeStamp(new File(parent, EXTRACT_STAMP), getApkStamp(context));
        LogUtils.d(TAG, "saveSoFromApk, extracted " + count + " so files");
    }

    /**
     * The result has the form "<sourceDir>|<length in bytes>|<lastModified in ms>", so an update
     * or reinstall of the APK produces a different value.
     */
    private static String getApkStamp(Context context) {
        File apk = new File(context.getApplicationInfo().sourceDir);
        return apk.getAbsolutePath() + "|" + apk.length() + "|" + apk.lastModified();
    }

    /**
     * 先写临时文件再改名，中途失败不会留下半个so
     */
    private static void copy(InputStream in, File target) throws IOException {
        // The temporary file sits next to the target, so the rename happens within one directory.
        File tmp = new File(target.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            IOUtils.closeQuietly(out);
        }
        // If the rename fails, the temporary file is removed and the caller gets an IOException,
        // which aborts saveSoFromApk before the stamp is written.
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("can not rename " + tmp + " to " + target);
        }
    }

    private static void writeStamp(File stampFile, String stamp) throws IOException {
        OutputStream out = new FileOutputStream(stampFile);
        try {
            out.write(stamp.getBytes("UTF-8"));
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private static String readStamp(File stampFile) {
        InputStream in = null;
        try {
            in = new FileInputStream(stampFile);
            // The buffer is sized from the file length, and the loop runs because read may return
            // fewer bytes than asked for. If the file ends early, only the bytes actually read are
            // decoded.
            byte[] data = new byte[(int) stampFile.length()];
            int read = 0;
            while (read < data.length) {
                int len = in.read(data, read, data.length - read);
                if (len < 0) {
                    break;
                }
                read += len;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            LogUtils.d(TAG, "readStamp failed: " + e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Works depth first: children are deleted before their directory, because a directory that is
     * not empty cannot be deleted. Failures are only logged, not thrown.
     */
    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        if (file.exists() && !file.delete()) {
            LogUtils.w(TAG, "can not delete " + file);
        }
    }
}
