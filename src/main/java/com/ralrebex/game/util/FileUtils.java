/*
 * Keeps a list of recently played games as JSON in the app cache directory, at most twenty entries
 * with the newest first, and also offers helpers that append key events to a file, copy input
 * streams to files and checksum the installed APK. Saving and removing run on the RxJava io
 * scheduler and hold RECENT_LOCK around each read-modify-write, reading through readRecentGameList
 * (Gson) and writing through saveRecentGameList2File. Both read methods deliver results to a
 * NetworkListener on the main thread, and the first one first converts the entries to GameItem
 * objects; neither read takes the lock. Every recent-game path finds its file through
 * getRecentGameFile, which also deletes the legacy file on each call.
 */
package com.ralrebex.game.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralrebex.game.model.CategoryDetailModel;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.GameItem;
import com.ralrebex.game.model.PopularGameModel;
import com.ralrebex.game.network.NetworkListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件读写相关工具类
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Name of the cache file that getKeyEventFile returns and saveKeyEvent appends to.
     */
    private static final String KEY_EVENT_FILE = "key_event_file";

    /**
     * Legacy file name: getRecentGameFile deletes any file with this name each time it runs.
     */
    private static final String RECENT_FILE_NAME = "recent_game";

    /** 只记录最近玩过的20款游戏 */
    private static final int MAX_SAVE_COUNT = 20;
    /**
     * Makes each read-modify-write of the recent file run alone, so a save and a remove running at
     * once on io threads cannot overwrite each other's changes.
     */
    private static final Object RECENT_LOCK = new Object();
    /**
     * Name of the cache file that currently holds the JSON-serialised PopularGameModel.
     */
    private static final String LATEST_RECENT_FILE_NAME = "recent_game_1";
    private static final String PATH_PLUGIN = "framework/ky_plugins/plugins";

    /**
     * 保存最近玩过的游戏
     *
     * @param context 上下文
     * @param gameDetail 游戏详情
     */
    public static void saveRecentGameRecord(Context context,
                                            GameDetailInfoModel.GameDetailInfoData gameDetail) {
        // The file is resolved on the calling thread, so the legacy-file deletion in
        // getRecentGameFile happens before any background work starts.
        final File recentFile = getRecentGameFile(context);
        // Runs on the io scheduler with no observer and emits nothing. Callers get no signal when
        // the write is done; saves and removes take a shared lock around the read and write.
        Observable.create(
                        (ObservableOnSubscribe<CategoryDetailModel>)
                                emitter -> {
                                    synchronized (RECENT_LOCK) {
                                    //当前操作是否成功
                                    boolean success = false;
                                    PopularGameModel recentModel = null;
                                    // Existence and length are checked inside the lock, so a
                                    // missing or zero-length file skips parsing and goes straight
                                    // to a fresh single-entry list.
                                    boolean recentFileExists = recentFile.exists();
                                    long length = recentFile.length();
                                    LogUtils.d(TAG, "exists = " + recentFileExists + ",length = " + length);
                                    if (recentFileExists && length > 0) {
                                        // readRecentGameList returns an empty model when reading
                                        // or parsing fails, so hasData() is false and the list is
                                        // rebuilt below rather than throwing here.
                                        recentModel = readRecentGameList(recentFile);
                                        //如果读取文件成功
                                        if (recentModel.hasData()) {
                                            List<GameDetailInfoModel.GameDetailInfoData> recentGameList = recentModel.getList();
                                            LogUtils.d(TAG, "list = " + recentGameList);
                                            //如果这个游戏已存在于列表中，则移除
                                            Iterator<GameDetailInfoModel.GameDetailInfoData> iterator = recentGameList.iterator();
                                            while (iterator.hasNext()) {
                                                GameDetailInfoModel.GameDetailInfoData gameInfo = iterator.next();
                                                // Matching relies on GameDetailInfoData.equals, and
                                                // the loop keeps going after a hit, so every entry
                                                // equal to the new game is removed, not only the
                                                // first one.
                                                if (gameInfo.equals(gameDetail)) {
                                                    iterator.remove();
                                                }
                                            }
                                            //将当前游戏加入到列表的最前面
                                            recentGameList.add(0, gameDetail);
                                            //如果数量超出指定数量，则删除超出的部分
                                            int count = recentGameList.size();
                                            // Trims from the end so the oldest entries go first.
                                            // Example: 21 entries means i starts at 21 and removes
                                            // index 20, then the loop stops at i = 20, leaving 20
                                            // entries.
                                            if (count > MAX_SAVE_COUNT) {
                                                for (int i = count; i > MAX_SAVE_COUNT; i--) {
                                                    recentGameList.remove(i - 1);
                                                }
                                            }
                                            success = true;
                                        }
                                    }
                                    // Reached when the file is missing, empty, unreadable or holds
                                    // no data. The stored list is then replaced by a list that
                                    // holds only this game.
                                    if (!success) {
                                        recentModel = new PopularGameModel();
                                        List<GameDetailInfoModel.GameDetailInfoData> list = new ArrayList<>();
                                        list.add(gameDetail);
                                        recentModel.setList(list);
                                    }
                                    // Rewrites the whole file with the updated list while the lock
                                    // is still held.
                                    saveRecentGameList2File(recentFile, recentModel);
                                    }
                                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * 删除最近游戏记录
     *
     * @param context 上下文
     * @param gameId 游戏id
     */
    public static void removeRecentGameRecord(Context context, long gameId) {
        // Existence and length are checked on the caller's thread before anything is scheduled, so
        // a missing or empty file means no background work and no write.
        final File recentFile = getRecentGameFile(context);
        boolean exists = recentFile.exists();
        long length = recentFile.length();
        if (exists && length > 0) {
            Observable.create(
                            (ObservableOnSubscribe<CategoryDetailModel>)
                                    emitter -> {
                                        synchronized (RECENT_LOCK) {
                                        boolean success = false;
                                        PopularGameModel recentModel = null;
                                        // The file is read again inside the lock, so the list
                                        // reflects any save that finished before this task got the
                                        // lock.
                                        recentModel = readRecentGameList(recentFile);
                                        //如果读取文件成功
                                        if (recentModel.hasData()) {
                                            List<GameDetailInfoModel.GameDetailInfoData> recentGameList = recentModel.getList();
                                            LogUtils.d(TAG, "list = " + recentGameList);
                                            //移除这个游戏
                                            Iterator<GameDetailInfoModel.GameDetailInfoData> iterator = recentGameList.iterator();
                                            while (iterator.hasNext()) {
                                                GameDetailInfoModel.GameDetailInfoData gameInfo = iterator.next();
                                                // Matches by id, not with equals as the save path
                                                // does, and break stops after the first match, so
                                                // only one entry with that id is removed.
                                                if (gameInfo.getId() == gameId) {
                                                    iterator.remove();
                                                    success = true;
                                                    LogUtils.d(TAG, "removed");
                                                    break;
                                                }
                                            }
                                        }
                                        // The file is written only when an entry was actually
                                        // removed; otherwise it stays as it was.
                                        if (success) {
                                            saveRecentGameList2File(recentFile, recentModel);
                                        }
                                        }
                                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * 读取最近游戏记录
     *
     * @param context 上下文
     * @param listener 网络监听器
     */
    public static void readRecentGameRecord1(Context context,
                                            final NetworkListener<CategoryDetailModel> listener) {
        final File recentFile = getRecentGameFile(context);
        // The model starts with empty CategoryDetailData, so every fallback path hands the
        // listener a non-null data object with no games.
        final CategoryDetailModel model = new CategoryDetailModel();
        model.setData(new CategoryDetailModel.CategoryDetailData());
        final boolean exists = recentFile.exists();
        final long length = recentFile.length();
        if (exists && length > 0) {
            Observable.create((ObservableOnSubscribe<CategoryDetailModel>) emitter -> {
                PopularGameModel recentModel = readRecentGameList(recentFile);
                if (recentModel.hasData()) {
                    List<GameDetailInfoModel.GameDetailInfoData> gameDetailList = recentModel.getList();
                    CategoryDetailModel.CategoryDetailData categoryDetailData = new CategoryDetailModel.CategoryDetailData();
                    List<GameItem> list =  new ArrayList<>();
                    // Each stored entry becomes a GameItem carrying its id, name and cover
                    // background image, and the list keeps its newest-first order.
                    for (GameDetailInfoModel.GameDetailInfoData gameDetailInfoData:gameDetailList) {
                        GameItem item = new GameItem();
                        item.setId(gameDetailInfoData.getId());
                        item.setName(gameDetailInfoData.getName());
                        item.setBackground(gameDetailInfoData.getCoverBgImg());
                        list.add(item);
                    }
                    categoryDetailData.setGameList(list);
                    model.setData(categoryDetailData);
                }
                // Emitted even when hasData() is false, in which case the listener receives the
                // empty data set up above.
                emitter.onNext(model);
                emitter.onComplete();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<CategoryDetailModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {}

                                @Override
                                public void onNext(CategoryDetailModel recentModel) {
                                    // The cancel check runs on the main thread just before
                                    // delivery, so a listener cancelled during the background read
                                    // receives nothing.
                                    if (null != listener && !listener.isCancel()) {
                                        listener.onSuccess(recentModel);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failure is reported through onSuccess with the prefilled
                                    // model, so listeners never get a separate error callback from
                                    // this method.
                                    if (null != listener && !listener.isCancel()) {
                                        listener.onSuccess(model);
                                    }
                                }

                                @Override
                                public void onComplete() {}
                            });
        }else {
            // With no usable file the listener is called right away on the caller's thread, not on
            // the main thread through Rx.
            if (null != listener && !listener.isCancel()) {
                listener.onSuccess(model);
            }
        }
    }

    /**
     * 读取最近游戏记录
     *
     * @param context 上下文
     * @param listener 网络监听器
     */
    public static void readRecentGameRecord2(Context context,
                                            final NetworkListener<PopularGameModel> listener) {
        final File recentFile = getRecentGameFile(context);
        final PopularGameModel model = new PopularGameModel();
        final boolean exists = recentFile.exists();
        final long length = recentFile.length();
        if (exists && length > 0) {
            // Returns the parsed PopularGameModel as it is, with no conversion, so an unreadable
            // file arrives as the empty model that readRecentGameList builds.
            Observable.create((ObservableOnSubscribe<PopularGameModel>) emitter -> {
                        PopularGameModel recentModel = readRecentGameList(recentFile);
                        emitter.onNext(recentModel);
                        emitter.onComplete();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<PopularGameModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {}

                                @Override
                                public void onNext(PopularGameModel recentModel) {
                                    if (null != listener && !listener.isCancel()) {
                                        listener.onSuccess(recentModel);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors are turned into success with a new, empty
                                    // PopularGameModel.
                                    if (null != listener && !listener.isCancel()) {
                                        listener.onSuccess(model);
                                    }
                                }

                                @Override
                                public void onComplete() {}
                            });
        }else {
            // A missing or empty file means the listener is called right away on the caller's
            // thread.
            if (null != listener && !listener.isCancel()) {
                listener.onSuccess(model);
            }
        }

    }
    /**
     * 获取保存历史游戏记录的文件
     *
     * @param context 上下文
     * @return 保存历史游戏记录的文件
     */
    public static File getRecentGameFile(Context context) {
        // Records live in the app cache directory, which Android may clear, so the recent list can
        // disappear between runs.
        File filesDir = context.getCacheDir();
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        //删除 RECENT_FILE_NAME 对应的文件
        File file = new File(filesDir, RECENT_FILE_NAME);
        // Removing the legacy file on every lookup means old-format data is never read, because
        // every recent-game method calls this first.
        if (file.exists()) {
            file.delete();
        }

        return new File(filesDir, LATEST_RECENT_FILE_NAME);
    }

    /**
     * 获取保存按键事件的文件
     *
     * @param context 上下文
     * @return 按键事件文件
     */
    public static File getKeyEventFile(Context context) {
        // Makes the cache directory if needed but never creates the file itself; saveKeyEvent does
        // that when it first writes.
        File filesDir = context.getCacheDir();
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return new File(filesDir, KEY_EVENT_FILE);
    }

    /**
     * 读取保存的最近游戏记录文件
     *
     * @return 读取到列表
     */
    public static PopularGameModel readRecentGameList(File recentFile) {
        PopularGameModel popularGameModel = new PopularGameModel();
        BufferedReader reader = null;
        try {
            // Lines are joined with no separator, which is fine for JSON because line breaks are
            // only whitespace between tokens.
            reader = new BufferedReader(new FileReader(recentFile));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            Gson gson = new Gson();

            // If reading or parsing throws, this assignment is skipped and the empty model built
            // above is returned, so callers can test hasData() instead of catching exceptions.
            popularGameModel = gson.fromJson(sb.toString(), PopularGameModel.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return popularGameModel;
    }

    /**
     * 保存最近游戏记录文件
     *
     * @param recentGetList 需要保存的内容
     */
    public static void saveRecentGameList2File(
            File recentFile, PopularGameModel recentGetList) {
        Gson gson = new Gson();
        String content = gson.toJson(recentGetList);
        BufferedWriter writer = null;
        try {
            // FileWriter opened without append truncates the file, so every save replaces the
            // whole stored list.
            writer = new BufferedWriter(new FileWriter(recentFile));
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes the installed APK path (ApplicationInfo.sourceDir) to MD5.md5sum, logs the path and
     * the result, and returns that result unchanged.
     */
    public static String getApkMd5(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String srcDir = applicationInfo.sourceDir;
        LogUtils.d(TAG, "source dir = " + srcDir);
        String md5 = MD5.md5sum(srcDir);
        LogUtils.d(TAG, "md5 = " + md5);
        return md5;
    }

    /**
     * 保存按键事件到文件中
     *
     * @param event 按键事件信息
     */
    public static synchronized void saveKeyEvent(Context context, String event) {
        // The method is static synchronized, so appends from different threads lock on the
        // FileUtils class and do not interleave.
        File file = getKeyEventFile(context);
        FileOutputStream fos = null;
        OutputStreamWriter out = null;
        try {
            // A new file is opened without append and an existing one with append, so events pile
            // up across calls until the file is removed.
            if (!file.exists()) {
                boolean created = file.createNewFile();
                if (created) {
                    LogUtils.i(TAG, "file not exists, create new file");
                }
                fos = new FileOutputStream(file);
            } else {
                LogUtils.i(TAG, "file exists");
                fos = new FileOutputStream(file, true);
            }
            // 指定编码格式
            out = new OutputStreamWriter(fos, "utf-8");
            // 写入事件后加上换行符
            out.write(event);
            // Each event ends with CRLF, so the file holds one event per line.
            out.write("\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes any existing target before copying, so a failed copy can leave the target missing or
     * half written; the caller's input stream is closed in every case.
     */
    public static void writeFile(InputStream is, File target) {

        FileOutputStream fos = null;
        try {
            if (target.exists()) {
                target.delete();
            }

            fos = new FileOutputStream(target);

            // Copies in 2 KB chunks. Both streams are closed whether or not the copy succeeds.
            byte[] bytes = new byte[2 * 1024];
            int len;

            while ((len = is.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }

            if (is != null) {
                is.close();
            }

            if (fos != null) {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            LogUtils.printStackTrace(TAG, e);
        } catch (IOException e) {
            LogUtils.printStackTrace(TAG, e);
        } finally {
            close(is);
            close(fos);
        }
    }

    /**
     * Returns true only when the whole stream was copied and flushed. A null stream or an empty
     * path returns false at once, before any directory or file is touched.
     */
    public static boolean writeFile2(InputStream is, String savePath) {
        if (null == is) {
            return false;
        }

        if (TextUtils.isEmpty(savePath)) {
            return false;
        }

        OutputStream os = null;
        File targetFile = new File(savePath);
        File parentFile = targetFile.getParentFile();
        // Makes missing parent directories so that the FileOutputStream below can create the
        // target file.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        if (targetFile.exists()) {
            targetFile.delete();
        }

        // Reads and writes in 8 KB chunks through a buffered stream, and the flush pushes the last
        // partial buffer to disk before true is returned.
        byte[] buf = new byte[DOWNLOAD_FILE_BUFFER_SIZE];
        int len;
        try {
            os = new BufferedOutputStream(new FileOutputStream(targetFile));
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed even on success, so callers must not reuse it after this
            // call.
            close(is);
            close(os);
        }

        return false;
    }

    /**
     * Shared close helper for the copy methods: null is ignored and an IOException while closing
     * is printed, not thrown.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Buffer size in bytes for writeFile2; 8 * 1024 gives 8192-byte reads.
     */
    private static final int DOWNLOAD_FILE_BUFFER_SIZE = 8 * 1024;
    private static final String GAME_PLUGIN_FILE_NAME = "hmCloudGame.apk";
}
