/*
 * A variant of LoadingView for a different layout, in which only one of the three dots is visible
 * at a time: first, second, third, then first again. Each step lasts 400 ms, so one cycle takes
 * 1200 ms. It keeps its own dots, handler and tasks, which shadow the parent's private ones, and
 * it overrides the parent's initData, initView, showLoading, hideLoading and layout-params
 * methods. The overlay width follows the screen orientation, and the loading badge is sized from
 * the longer screen side.
 */
package com.example.saas_ui.UIcode.Loading;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ConfigUtil;
import com.ralrebex.game.util.LogUtils;

public class MiguLoadingView extends LoadingView {
    private static final String TAG = "MiguLoadingView";
    /**
     * Same 400 ms step as the parent; the shorter three-step cycle comes from the tasks below.
     */
    private static final int DELAY_MILLIS = 400;
    private View dotFirst;
    private View dotSecond;
    private View dotThird;
    private LinearLayout linearLayout;
    private LinearLayout miguloadinglinearLayout;
    private TextView tvLoading;
    /**
     * Separate from the parent's private handler; every dot task in this class posts on this one.
     */
    private Handler mHandler;
    private MiguLoadingView.HideAllDotsTask mHideAllDotsTask;
    private MiguLoadingView.ShowFirstDotTask mShowFirstDotTask;
    private MiguLoadingView.ShowSecondDotTask mShowSecondDotTask;
    private MiguLoadingView.ShowThirdDotTask mShowThirdDotTask;

    public MiguLoadingView(ViewGroup mGameBox, Context context, ScreenOrientation screenOrientation) {
        super(mGameBox, context, screenOrientation);
    }

    protected void initData() {
        LogUtils.i(TAG, "==initData==");
        // Binds to the calling thread's Looper, so this must run on a thread that has one.
        mHandler = new Handler();
    }

    /**
     * Must run before initAddViewLayoutParams, which reads linearLayout and
     * miguloadinglinearLayout found here.
     */
    protected void initView() {
        LogUtils.i(TAG, "==initView==");
        mRootLayout = View.inflate(mContext, R.layout.privilin_hmcp_layout_miguloading, null);
        dotFirst = mRootLayout.findViewById(R.id.dotFirst);
        dotSecond = mRootLayout.findViewById(R.id.dotSecond);
        dotThird = mRootLayout.findViewById(R.id.dotThird);
        linearLayout = (LinearLayout) mRootLayout.findViewById(R.id.linearLayout);
        miguloadinglinearLayout = (LinearLayout) mRootLayout.findViewById(R.id.miguloadinglinearLayout);
        tvLoading = (TextView) mRootLayout.findViewById(R.id.tvLoading);
        // Assigns the parent's tip view, without which showLoopTipsView shows nothing.
        tvLoopTips = (TextView) mRootLayout.findViewById(R.id.tvTips);
        // The loading label starts hidden in this layout.
        tvLoading.setVisibility(View.GONE);
    }

    /**
     * Resets the dots to the first one alone, so a restart after hideLoading begins from a known
     * state whichever dot the chain stopped on.
     */
    private void doAnimation() {
        LogUtils.i(TAG, "==doAnimation==");
        if (dotFirst != null) {
            dotFirst.setVisibility(View.VISIBLE);
            dotSecond.setVisibility(View.INVISIBLE);
            dotThird.setVisibility(View.INVISIBLE);
        }
        if (mHandler != null) {
            if (mShowSecondDotTask == null) {
                mShowSecondDotTask = new MiguLoadingView.ShowSecondDotTask();
            }
            mHandler.postDelayed(mShowSecondDotTask, DELAY_MILLIS);
        }
    }

    /**
     * Same order as the parent, but it calls this class's own doAnimation, because a private
     * method is not overridden.
     */
    public void showLoading() {
        LogUtils.i(TAG, "==showLoading==");
        doAnimation();
        showHmcpView(false);
        showLoopTipsView();
    }

    public void hideLoading() {
        LogUtils.i(TAG, "==hideLoading==");
        if (mHandler != null) {
            // Clears every pending dot task on this class's handler; the tip runnable lives on the
            // inherited handler and is cancelled by hideLoopTipsView.
            mHandler.removeCallbacksAndMessages(null);
            LogUtils.i(TAG, "==removeCallbacks==");
        }
        hideHmcpView(false);
        hideLoopTipsView();
    }

    protected void initAddViewLayoutParams() {
        int mWidth = ConfigUtil.getScreenWidth(mContext);
        int mHeight = ConfigUtil.getScreenHeight(mContext);
        // Portrait uses the shorter screen side as the width and landscape uses the longer,
        // however ConfigUtil reports the current width and height.
        if (ScreenOrientation.PORTRAIT == mOrientation) {
            LogUtils.i(TAG, "ScreenOrientation.PORTRAIT==mOrientation");
            mAddViewLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mAddViewLayoutParams.gravity = Gravity.CENTER;
            // For a 1080 by 1920 screen this gives 1080 in portrait; the height stays
            // MATCH_PARENT.
            mAddViewLayoutParams.width = mWidth > mHeight ? mHeight : mWidth;

        } else {
            LogUtils.i(TAG, "ScreenOrientation.PORTRAIT!=mOrientation");
            mAddViewLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mAddViewLayoutParams.gravity = Gravity.CENTER;
            // For the same 1080 by 1920 screen this gives 1920 in landscape.
            mAddViewLayoutParams.width = mWidth > mHeight ? mWidth : mHeight;

        }
        // Badge sizes come from the longer side and each cast truncates. For 1920 this gives
        // linearSize 186 (1920 / 10.32 = 186.04), imageSize 55 (186 / 3.35 = 55.5) and padding 58
        // (186 / 3.2 = 58.1).
        int mScreenSizeMax = mWidth <= mHeight ? mHeight : mWidth;
        int linearSize = (int) (mScreenSizeMax / 10.32);
        int imageSize = (int) (linearSize / 3.35);
        int padding = (int) (linearSize / 3.2);
        // Makes the badge square, linearSize on each side, by writing into the view's existing
        // layout params.
        linearLayout.getLayoutParams().width = linearSize;
        linearLayout.getLayoutParams().height = linearSize;
        // Insets the content from the right by imageSize and from the bottom by padding; left and
        // top stay 0.
        miguloadinglinearLayout.setPadding(0, 0, imageSize, padding);
        LogUtils.i(TAG, "mAddViewLayoutParams.width =" + mAddViewLayoutParams.width);
    }

    /**
     * Restarts the cycle. It is first created by ShowThirdDotTask and reposts the second-dot task
     * that doAnimation created.
     */
    private class ShowFirstDotTask implements Runnable {

        @Override
        public void run() {
            LogUtils.i(TAG, "==mShowFirstDotTask==");
            if (dotFirst != null) {
                dotFirst.setVisibility(View.VISIBLE);
                dotSecond.setVisibility(View.INVISIBLE);
                dotThird.setVisibility(View.INVISIBLE);
            }
            if (mHandler != null && mShowSecondDotTask != null) {
                mHandler.postDelayed(mShowSecondDotTask, DELAY_MILLIS);
            }
        }
    }

    /**
     * Shows only the middle dot and lazily creates the third-dot task.
     */
    private class ShowSecondDotTask implements Runnable {

        @Override
        public void run() {
            if (dotSecond != null) {
                dotFirst.setVisibility(View.INVISIBLE);
                dotSecond.setVisibility(View.VISIBLE);
                dotThird.setVisibility(View.INVISIBLE);
            }
            if (mHandler != null) {
                if (mShowThirdDotTask == null) {
                    mShowThirdDotTask = new MiguLoadingView.ShowThirdDotTask();
                }
                mHandler.postDelayed(mShowThirdDotTask, DELAY_MILLIS);
            }
        }
    }

    /**
     * Shows only the last dot, then loops straight back to the first after 400 ms, with no blank
     * step as in the parent.
     */
    private class ShowThirdDotTask implements Runnable {

        @Override
        public void run() {
            if (dotThird != null) {
                dotFirst.setVisibility(View.INVISIBLE);
                dotSecond.setVisibility(View.INVISIBLE);
                dotThird.setVisibility(View.VISIBLE);
            }
            if (mHandler != null) {
                if (mShowFirstDotTask == null) {
                    mShowFirstDotTask = new MiguLoadingView.ShowFirstDotTask();
                }
                mHandler.postDelayed(mShowFirstDotTask, DELAY_MILLIS);
            }
        }
    }

    private class HideAllDotsTask implements Runnable {

        @Override
        public void run() {
            if (dotFirst != null) {
                dotFirst.setVisibility(View.INVISIBLE);
            }
            if (dotSecond != null) {
                dotSecond.setVisibility(View.INVISIBLE);
            }
            if (dotThird != null) {
                dotThird.setVisibility(View.INVISIBLE);
            }
            if (mHandler != null) {
                if (mShowFirstDotTask == null) {
                    mShowFirstDotTask = new MiguLoadingView.ShowFirstDotTask();
                }
                mHandler.postDelayed(mShowFirstDotTask, DELAY_MILLIS);
            }
        }
    }
}
