/*
 * Measures network speed in TEST_LOOP_COUNT rounds. Each round downloads the test URL mTestCount
 * times, one after another, into one cache file. While the downloads run, a main-looper Handler
 * samples the device's total received bytes once a second. After the last download, sampling
 * stops, Statistics turns the round's results into strings, uploadInfo sends them, and the next
 * round is scheduled 15 seconds later. The flags mTesting, mCancelled and mTestTotalSpeed decide
 * whether each step goes on.
 */
package com.ralrebex.game.network.test;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TestNetworkSpeedHelper {

    private static final String TAG = "TestNetworkSpeedHelper";
    private static final String SAVE_FILE_NAME = "test_download_speed";
    /**
     * The delay runs from sending one round's upload to starting the next round.
     */
    private static final int INTERVAL_NEXT_LOOP = 15 * 1000;
    private static final int MSG_WHAT_START_NEXT_LOOP = 200;
    private static final int MSG_WHAT_START_NEXT_CALCULATE = 201;
    /**
     * startTest sets the round to 1 and uploadInfo advances it up to this value, so one startTest
     * runs two rounds.
     */
    private static final int TEST_LOOP_COUNT = 2;
    private Context mContext;
    private Handler mHandler;
    private String mUrl;
    private String mSavePath;
    private int mCurrentCount;
    private int mCurrentLoop;
    private int mTestCount;
    private static final int TEST_MAX_COUNT = 10;
    private static final int TEST_MIN_COUNT = 1;
    private ArrayList<DownloadResult> mDownloadResults;
    // 上次记录的总接收流量
    private long mLastRxBytes;
    /**
     * Zero means there is no baseline yet, so the next sample only records one.
     */
    private long mLastTimestamp;
    private boolean mCancelled;
    // 保存每次测试流量的记录
    private ArrayList<Double> mTotalSpeedList;
    /**
     * Keeps the one-second sampling chain going. uploadInfo clears it, and the next tick then
     * neither samples nor reschedules.
     */
    private boolean mTestTotalSpeed;
    /**
     * Blocks a second startTest. It is cleared after the last round's upload, or when a download
     * finishes after a cancel.
     */
    private boolean mTesting;
    public final static int REASON_REQUEST_FAILED = 100;
    public final static int REASON_BODY_IS_NULL = 101;
    public final static int REASON_BODY_LENGTH_IS_ZERO = 102;
    public final static int REASON_SAVE_FILE_FAILED = 103;

    /**
     * 参数检验：测试下载速度的地址不能为空
     *
     * @param context
     * @param testDownloadSpeedPath
     * @param count
     */
    public TestNetworkSpeedHelper(Context context, String testDownloadSpeedPath, int count) {
        if (TextUtils.isEmpty(testDownloadSpeedPath)) {
            throw new IllegalArgumentException("test network, test url is empty");
        }
        // 参数判断，不允许输入大于TEST_MAX_COUNT 和 小于 TEST_MIN_COUNT 的数字
        if (count < TEST_MIN_COUNT) {
            count = TEST_MIN_COUNT;
        }
        if (count > TEST_MAX_COUNT) {
            count = TEST_MAX_COUNT;
        }
        mContext = context;
        mUrl = testDownloadSpeedPath;
        mTestCount = count;
        // 测试下载文件的保存路径
        mSavePath = new File(context.getCacheDir(), SAVE_FILE_NAME).getAbsolutePath();
        mDownloadResults = new ArrayList<>();
        mTotalSpeedList = new ArrayList<>();
        // The handler runs on the main looper, so rounds that follow and all samples after the
        // first run on the main thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_START_NEXT_LOOP:
                        start();
                        break;
                    case MSG_WHAT_START_NEXT_CALCULATE:
                        startCalculateSpeed();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 开始
     */
    public void startTest() {
        LogUtils.d(TAG, "startTest, mTesting = " + mTesting);
        if (mTesting) {
            return;
        }
        mTesting = true;
        mCurrentLoop = 1;
        start();
    }

    private void start() {
        // Clearing at the start of each round means each upload covers only that round's data.
        clearData();
        if (mCancelled) {
            return;
        }
        // 开始测试流量
        mLastTimestamp = 0;
        mTestTotalSpeed = true;
        startCalculateSpeed();
        // 开始进行下载
        mCurrentCount = 1;	// 下载从index 1开始
        downloadFile();
    }

    private void clearData() {
        mDownloadResults.clear();
        mTotalSpeedList.clear();
    }

    /**
     * 开始计算流量
     */
    private void startCalculateSpeed() {
        LogUtils.d(TAG, String.format("startCalculateSpeed,mCancelled = %s, mTestTotalSpeed = %s", mCancelled, mTestTotalSpeed));
        if (mCancelled || !mTestTotalSpeed) {
            return;
        }
        // TrafficStats counts bytes received on the whole device since boot, so other apps'
        // traffic counts in the samples too.
        long rxBytes = TrafficStats.getTotalRxBytes();
        long curTimestamp = System.currentTimeMillis();
        if (mLastTimestamp != 0) {
            long interval = curTimestamp - mLastTimestamp;
            // 计算在间隔时间内流量的变化
            double speed = 1.0 * (rxBytes - mLastRxBytes) / interval;
            speed = speed * 1000;
            double speedKB = speed / 1024D;
            mTotalSpeedList.add(speedKB);
            LogUtils.d(TAG, String.format("test network speed, interval = %s, rxBytes = %s, speed = %s KB/s",
                    interval, rxBytes - mLastRxBytes, speedKB));
        }
        mLastRxBytes = rxBytes;
        mLastTimestamp = curTimestamp;
        // 1秒后再次计算
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_NEXT_CALCULATE, 1000);
    }

    private void downloadFile() {
        LogUtils.d(TAG, String.format("downloadFile,mCancelled = %s", mCancelled));
        if (mCancelled) {
            return;
        }
        NetworkImp.getInstance().downloadFile(mUrl, mSavePath, new NetworkListener<DownloadResult>() {
            @Override
            public void onSuccess(DownloadResult result) {
                LogUtils.d(TAG, String.format("test %s, download result = %s", mCurrentCount, result));
                // A download that finishes after cancel is discarded and ends the test.
                if (mCancelled) {
                    mTesting = false;
                    return;
                }
                // 保存下载结果
                mDownloadResults.add(result);
                mCurrentCount++;
                if (mCurrentCount > mTestCount) {
                    uploadInfo();
                } else {
                    // The next download starts only from this callback, so the downloads never
                    // overlap.
                    downloadFile();
                }

            }

            @Override
            public void onFail(String errorMessage) {

            }
        });
    }

    private void uploadInfo() {
        // 关闭流量计算
        mTestTotalSpeed = false;
        String downloadSpeedResult = Statistics.getDownloadResult(mDownloadResults);
        String totalSpeedStatisticsResult = Statistics.getTotalSpeedResult(mTotalSpeedList);
        LogUtils.d(TAG, String.format("upload info, mCurrentLoop = %s, downloadSpeedResult = %s, totalSpeedStatisticsResult = %s",
                mCurrentLoop, downloadSpeedResult, totalSpeedStatisticsResult));
        // 调用上传接口
        NetworkImp network = NetworkImp.getInstance();
        HashMap<String, String> params = network.getTestSpeedParams(mContext, "", totalSpeedStatisticsResult, downloadSpeedResult);
        network.uploadInfo(network.getUploadInfoUrl(), params, new NetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                LogUtils.d(TAG, "upload test network speed success");
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.d(TAG, "upload test network speed failed");
            }
        });
        // 延时开始下一轮测试
        if (mCurrentLoop < TEST_LOOP_COUNT) {
            mCurrentLoop++;
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_NEXT_LOOP, INTERVAL_NEXT_LOOP);
        } else {
            mTesting = false;
        }
    }

    /**
     * Removing every pending message stops both the next round and the sampling chain. A download
     * already in progress still finishes and sees mCancelled. mCancelled is never cleared, so this
     * helper starts no further rounds.
     */
    public void cancel() {
        mCancelled = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
