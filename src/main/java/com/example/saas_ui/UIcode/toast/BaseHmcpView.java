/*
 * Gives floating views shown over a container a shared lifecycle. A constructor stores the
 * container and context, creates a Handler, and calls the subclass hooks initData, initView and
 * initAddViewLayoutParams in that order. It then adds the inflated root to the container as GONE.
 * Subclasses call showHmcpView and hideHmcpView to switch its visibility. They can optionally post
 * a delayed hide on the shared Handler, and every new show or hide cancels that hide first.
 */
package com.example.saas_ui.UIcode.toast;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.ralrebex.game.util.LogUtils;

/**
 * 主要定义了通用的如何设置View的属性的方法，如 set  VISIBLE ，隐藏 View等通用的方法和一些属性，
 * 用来减少子类对于 View 的一些通用的方法
 */
public abstract class BaseHmcpView {
    private static final String TAG = BaseHmcpView.class.getSimpleName();

    /**
     * 默认的 Toast 自动隐藏时长
     */
    private static final int AUTO_HIDE_TOAST_TIME = 5 * 1000;

    /**
     * View 显示和隐藏的动画时长
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * 屏幕方向
     */
    protected ScreenOrientation mOrientation;
    /**
     * 添加子 View 的容器
     */
    protected ViewGroup mAnchorView;
    /**
     * 添加到父 View 上的一些控制子 View 的父布局属性的 类，主要用于定义子 View 的 layout 属性
     */
    protected FrameLayout.LayoutParams mAddViewLayoutParams;
    /**
     * 利用 handler 进行定时器的定时作用
     */
    protected Handler mHandler;
    /**
     * mContext 作为上下文
     */
    protected Context mContext;
    /**
     * 子类需要显示的 View
     */
    protected View mRootLayout;

    /**
     * 播放器状态监听
     */
    protected HmcpPlayerListener mListener;

    /**
     * Leaves mOrientation and mListener null, so subclasses built with this constructor must not
     * rely on either field.
     */
    public BaseHmcpView(ViewGroup anchorView, Context context) {
        LogUtils.i(TAG, "==BaseHmcpView===");
        init(anchorView, context);
    }

    public BaseHmcpView(ViewGroup anchorView, Context context, ScreenOrientation orientation) {
        LogUtils.i(TAG, "==BaseHmcpView===");
        // Set before init, so the subclass hooks can already read mOrientation.
        this.mOrientation = orientation;
        init(anchorView, context);
    }

    public BaseHmcpView(ViewGroup anchorView, Context context, ScreenOrientation orientation, HmcpPlayerListener listener) {
        LogUtils.i(TAG, "==BaseHmcpView===");
        this.mOrientation = orientation;
        this.mListener = listener;
        init(anchorView, context);
    }

    /**
     * 类初始化是执行的方法，主要做一些 View 的初始化工作
     *
     * @param anchorView 添加子 View 的容器
     * @param context    上下文
     */
    private void init(ViewGroup anchorView, Context context) {
        LogUtils.i(TAG, "==init===");
        mAnchorView = anchorView;
        mContext = context;
        // new Handler() binds to the Looper of the calling thread, so a view must be constructed
        // on a thread that has one, and the delayed hide later runs on that thread.
        mHandler = new Handler();
        // The hooks run inside the superclass constructor, before any subclass field initializers,
        // so fields they set must have no initializers or those would overwrite them afterwards.
        // initView must create mRootLayout before a layout-params hook touches its children.
        initData();
        initView();
        initAddViewLayoutParams();
        // The root is attached only when all three are non-null; otherwise it stays detached and
        // later show calls change the visibility of a view that is not on screen. It starts GONE
        // so nothing appears until a show call.
        if (mAnchorView != null && mRootLayout != null && mAddViewLayoutParams != null) {
            mAnchorView.addView(mRootLayout, mAddViewLayoutParams);
            mRootLayout.setVisibility(View.GONE);
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initAddViewLayoutParams();

    /**
     * Shows without scheduling an auto-hide, though the two-argument overload still cancels any
     * hide already pending.
     */
    protected void showHmcpView(boolean isNeedAnim) {
        LogUtils.i(TAG, "==showHmcpView==set  VISIBLE===has animation==" + isNeedAnim);
        showHmcpView(isNeedAnim, false);
    }

    protected void showHmcpView(boolean isNeedAnim, boolean isAutoHide) {
        LogUtils.i(TAG, "==showHmcpView==set  VISIBLE===has animation==" + isNeedAnim + "==auto hide ==" + isAutoHide);
        // Cancelling first makes a repeated show restart the 5000 ms window, instead of letting an
        // earlier timer hide the new content.
        cancelAutoHide();
        if (mRootLayout != null) {
            mRootLayout.setVisibility(View.VISIBLE);
        }
        // doAlphaAnimation(true) only sets VISIBLE again, so isNeedAnim changes nothing on show.
        if (isNeedAnim) {
            doAlphaAnimation(true);
        }
        if (isAutoHide) {
            autoHide();
        }
    }

    protected void hideHmcpView(boolean isNeedAnim) {
        LogUtils.i(TAG, "==hideHmcpView==set  GONE===");
        cancelAutoHide();
        // The flag picks the final state: true leaves the root INVISIBLE, keeping its space in the
        // layout, and false makes it GONE.
        if (isNeedAnim) {
            doAlphaAnimation(false);
        } else {
            dismiss();
        }
    }

    /**
     * 切换显示状态（不播放动画）
     *
     * @param isVisible true 表示设为可见，false 表示设为不可见（INVISIBLE）
     */
    private void doAlphaAnimation(boolean isVisible) {
        if (mRootLayout != null) {
            if (isVisible) {
                mRootLayout.setVisibility(View.VISIBLE);
            } else {
                mRootLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 将布局设为 GONE
     */
    private void dismiss() {
        if (mRootLayout != null) {
            mRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 延时自动隐藏
     */
    private void autoHide() {
        LogUtils.i(TAG, "==autoHide===");
        if (mHandler != null) {
            // After AUTO_HIDE_TOAST_TIME (5 * 1000 = 5000 ms), the task calls hideHmcpView(true),
            // which cancels everything on mHandler and leaves the root INVISIBLE.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideHmcpView(true);
                    LogUtils.i(TAG, "==autoHide===hide==");
                }
            }, AUTO_HIDE_TOAST_TIME);
        }
    }

    protected void cancelAutoHide() {
        LogUtils.i(TAG, "==cancelAutoHide===");
        if (mHandler != null) {
            // A null token removes every callback and message on this Handler, not only the
            // auto-hide task, so anything else posted on the inherited mHandler is dropped by each
            // show and hide.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
