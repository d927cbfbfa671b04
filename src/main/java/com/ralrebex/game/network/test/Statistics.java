/*
 * Turns speed-test samples into '|'-separated report strings, with '*' joining several values
 * inside one field and every speed printed through one shared "#.00" format. getTotalSpeedResult
 * summarises per-second traffic samples as max, min, average and at most ten spread-out samples.
 * getDownloadResult splits download results into successes and failures, and its two helpers
 * append the fields for each group in a fixed order.
 */
package com.ralrebex.game.network.test;

import com.ralrebex.game.util.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Statistics {

    private static final String TAG = "Statistics";
    private static final String SPLIT = "|";
    private static final String SPLIT_FIELD = "*";
    private static final String EMPTY_FIELD = "0";
    private static final int UPLOAD_COUNT = 10;
    private static final String DOWNLOAD_EMPTY_RESULT = "0|0|0|0|0|0";
    private static final String TOTAL_SPEED_EMPTY_RESULT = "0|0|0|0";
    /**
     * For example, 3.0 prints as "3.00" and 0.5 as ".50", because '#' prints no leading zero.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.00");

    /**
     * 获取流量速度测试的统计结果
     *
     * @param speedList
     * @return
     */
    public static String getTotalSpeedResult(List<Double> speedList) {
        // Null or empty input gives four zero fields and never reaches the get(0) below.
        if (speedList == null || speedList.size() <= 0) {
            return TOTAL_SPEED_EMPTY_RESULT;
        }
        // 最大值
        double maxCount = speedList.get(0);
        // 最小值
        double minCount = speedList.get(0);
        // 速度总和
        double totalCount = 0;
        for (double d : speedList) {
            if (d > maxCount) {
                maxCount = d;
            }
            if (d < minCount) {
                minCount = d;
            }

            totalCount += d;
        }
        int count = speedList.size();
        // 平均值
        double averageCount = totalCount / count;
        // The output has the form "max|min|avg|samples". For example, [1, 3, 2] gives
        // "3.00|1.00|2.00|1.00*3.00*2.00".
        StringBuilder result = new StringBuilder();
        result.append(decimalFormat.format(maxCount)).append(SPLIT);
        result.append(decimalFormat.format(minCount)).append(SPLIT);
        result.append(decimalFormat.format(averageCount)).append(SPLIT);
        // 最多只取10个数据
        int interval = 1;
        // Integer division sets the step. With 25 samples the step is 2, the loop takes indexes 0,
        // 2 … 18, and it stops after ten, so the later samples are left out. With 10 or fewer,
        // every sample is taken.
        if (count > UPLOAD_COUNT) {
            interval = count / UPLOAD_COUNT;
            LogUtils.d(TAG, String.format("interval = %s", interval));
        }
        for (int i = 0, printCount = 0; i < count && printCount < UPLOAD_COUNT; i += interval, printCount++) {
            // Index 0 is always the first one taken, so only later values get a '*' in front.
            if (i != 0) {
                result.append(SPLIT_FIELD);
            }
            result.append(decimalFormat.format(speedList.get(i)));
        }
        return result.toString();
    }

    /**
     * The output has the form "total|okCount|okSpeeds|okAverage|failCount|failCodes". For example,
     * two successes at 100 and 200 plus one failure with code 101 give
     * "3|2|100.00*200.00|150.00|1|101".
     */
    public static String getDownloadResult(List<DownloadResult> results) {
        if (results == null || results.size() <= 0) {
            return DOWNLOAD_EMPTY_RESULT;
        }
        ArrayList<DownloadResult> successList = new ArrayList<>();
        ArrayList<DownloadResult> failureList = new ArrayList<>();
        for (DownloadResult result : results) {
            if (result.isSuccess()) {
                successList.add(result);
            } else {
                failureList.add(result);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(results.size()).append(SPLIT);
        addSuccessStr(successList, stringBuilder);
        addFailureStr(failureList, stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * 加入成功字段
     *
     * @param successList
     * @param stringBuilder
     */
    private static void addSuccessStr(List<DownloadResult> successList, StringBuilder stringBuilder) {
        int count = successList.size();
        stringBuilder.append(count).append(SPLIT);
        // Speeds are summed as floats while they are printed, and the average is added after the
        // list.
        if (count > 1) {
            float averageSpeed = 0;
            float totalSpeed = 0;
            float downloadSpeed;
            for (int i = 0; i < count; i++) {
                downloadSpeed = successList.get(i).getDownloadSpeed();
                totalSpeed += downloadSpeed;
                if (i != 0) {
                    stringBuilder.append(SPLIT_FIELD);
                }
                stringBuilder.append(decimalFormat.format(downloadSpeed));
            }
            stringBuilder.append(SPLIT);
            averageSpeed = totalSpeed / count;
            stringBuilder.append(decimalFormat.format(averageSpeed)).append(SPLIT);
        } else if (count == 1) {
            float downloadSpeed = successList.get(0).getDownloadSpeed();
            stringBuilder.append(decimalFormat.format(downloadSpeed)).append(SPLIT);
            stringBuilder.append(decimalFormat.format(downloadSpeed)).append(SPLIT);
        } else {
            // With no successes, this part is "0|0|0|". Every branch ends with '|', so the failure
            // fields follow directly.
            stringBuilder.append(EMPTY_FIELD).append(SPLIT);
            stringBuilder.append(EMPTY_FIELD).append(SPLIT);
        }
    }

    /**
     * 加入失败字段
     *
     * @param failureList
     * @param stringBuilder
     */
    private static void addFailureStr(List<DownloadResult> failureList, StringBuilder stringBuilder) {
        // The failure part ends the string, so it appends no trailing '|'. With no failures it is
        // "0|0".
        int count = failureList.size();
        stringBuilder.append(count).append(SPLIT);
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    stringBuilder.append(SPLIT_FIELD);
                }
                stringBuilder.append(failureList.get(i).getReasonCode());
            }
        } else if (count == 1) {
            stringBuilder.append(failureList.get(0).getReasonCode());
        } else {
            stringBuilder.append(EMPTY_FIELD);
        }
    }
}
