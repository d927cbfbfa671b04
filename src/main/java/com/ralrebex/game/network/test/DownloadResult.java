/*
 * Immutable result of one speed-test download, created only through the success and failure
 * factories.
 */
package com.ralrebex.game.network.test;

/**
 * 一次测速下载的结果：成功时带下载速度（KB/s），失败时带原因码（TestNetworkSpeedHelper.REASON_*）
 */
public class DownloadResult {

    private boolean mSuccess;
    private float mDownloadSpeed;
    private int mReasonCode;

    /**
     * Private, so every instance is either a success with a speed or a failure with a reason code.
     */
    private DownloadResult(boolean success, float downloadSpeed, int reasonCode) {
        mSuccess = success;
        mDownloadSpeed = downloadSpeed;
        mReasonCode = reasonCode;
    }

    public static DownloadResult getFailureResult(int reasonCode) {
        // Speed is 0 for a failure, so it means nothing unless isSuccess() is true.
        return new DownloadResult(false, 0, reasonCode);
    }

    /**
     * @param downloadSpeed 下载速度，单位KB/s
     */
    public static DownloadResult getSuccessResult(float downloadSpeed) {
        // The reason code is 0 for a success. Read getReasonCode() only when isSuccess() is false.
        return new DownloadResult(true, downloadSpeed, 0);
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public float getDownloadSpeed() {
        return mDownloadSpeed;
    }

    public int getReasonCode() {
        return mReasonCode;
    }

    @Override
    public String toString() {
        return "DownloadResult{" +
                "success=" + mSuccess +
                ", downloadSpeed=" + mDownloadSpeed +
                ", reasonCode=" + mReasonCode +
                '}';
    }
}
