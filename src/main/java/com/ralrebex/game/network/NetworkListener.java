package com.ralrebex.game.network;

/**
 * @ClassName NetworkListener
 * @Description 网络请求结果监听
 */
public abstract class NetworkListener<T> {

    /**
     * 是否取消了请求
     */
    private boolean isCancel;

    /**
     * 取消请求
     */
    public void cancel() {
        // Only sets a flag; nothing in this class stops a request already running, so the code
        // handling the result has to check isCancel itself.
        this.isCancel = true;
    }

    /**
     * 是否取消了请求
     *
     * @return
     */
    public boolean isCancel() {
        return isCancel;
    }

    /**
     * 结果返回成功
     *
     * @param t
     */
    public abstract void onSuccess(T t);

    /**
     * 请求失败
     *
     * @param errorMessage
     */
    public abstract void onFail(String errorMessage);
}
