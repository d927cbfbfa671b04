/*
 * Shows a full-screen loading overlay with three dots that light up in turn, plus the rotating
 * tips from the parent class. showLoading lights the first dot and starts a chain of Runnables on
 * this class's handler, each posting the next after 400 ms. The dots show as first, then first and
 * second, then all three, then none, repeating every 1600 ms. hideLoading clears every message on
 * that handler, hides the overlay and stops the tips.
 */
package com.example.saas_ui.UIcode.Loading;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ConfigUtil;
import com.ralrebex.game.util.LogUtils;

public class LoadingView extends BaseHmcpViewWithLoopTips {
    private static final String TAG = "LoadingView";
    /**
     * Length in milliseconds of one step of the dot chain; four steps make one cycle.
     */
    private static final int DELAY_MILLIS = 400;
    private View dotFirst;
    private View dotSecond;
    private View dotThird;
    /**
     * Private to this class and separate from the inherited handler that the tip rotation posts
     * on. Clearing this one leaves the tip runnable in place; hideLoopTipsView removes that one.
     */
    private Handler mHandler;
    /**
     * Each task is created lazily by the task before it in the chain and is reused on later
     * cycles.
     */
    private HideAllDotsTask mHideAllDotsTask;
    private ShowFirstDotTask mShowFirstDotTask;
    private ShowSecondDotTask mShowSecondDotTask;
    private ShowThirdDotTask mShowThirdDotTask;

    public LoadingView(ViewGroup mGameBox, Context context) {
        super(mGameBox, context);
    }

    public LoadingView(ViewGroup mGameBox, Context context, ScreenOrientation screenOrientation) {
        super(mGameBox, context, screenOrientation);
    }

    protected void initData(){
        LogUtils.i(TAG, "==initData==");
        // new Handler() binds to the calling thread's Looper and throws if there is none, so this
        // must run on a thread that has one; the dot tasks then run on that thread.
        mHandler = new Handler();
    }

    protected void initView(){
        LogUtils.i(TAG, "==initView==");
        mRootLayout = View.inflate(mContext, R.layout.privilin_hmcp_layout_loading, null);
        dotFirst = mRootLayout.findViewById(R.id.dotFirst);
        dotSecond = mRootLayout.findViewById(R.id.dotSecond);
        dotThird = mRootLayout.findViewById(R.id.dotThird);
        // tvLoopTips is the parent's field; assigning it here is what lets showLoopTipsView
        // display anything.
        tvLoopTips = (TextView) mRootLayout.findViewById(R.id.tvTips);
    }

    /**
     * Starts the chain at the first dot. Each call posts another second-dot task without removing
     * pending ones, so it is hideLoading that stops the chain.
     */
    private void doAnimation() {
        LogUtils.i(TAG, "==doAnimation==");
        if (dotFirst != null) {
            dotFirst.setVisibility(View.VISIBLE);
        }
        if (mHandler != null) {
            if (mShowSecondDotTask == null) {
                mShowSecondDotTask = new ShowSecondDotTask();
            }
            mHandler.postDelayed(mShowSecondDotTask, DELAY_MILLIS);
        }
    }

    public void showLoading() {
        LogUtils.i(TAG, "==showLoading==");
        doAnimation();
        // The overlay is shown after the first dot is already visible and the first delayed step
        // is queued.
        showHmcpView(false);
        showLoopTipsView();
    }

    public void hideLoading() {
        LogUtils.i(TAG, "==hideLoading==");
        if (mHandler != null) {
            // A null token removes every pending callback and message, which halts the dot chain
            // at whatever step it reached; the dots keep their current visibility.
            mHandler.removeCallbacksAndMessages(null);
            LogUtils.i(TAG, "==removeCallbacks==");
        }
        hideHmcpView(false);
        hideLoopTipsView();
    }

    protected void initAddViewLayoutParams(){
        mAddViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mAddViewLayoutParams.gravity = Gravity.CENTER;
        // Height stays MATCH_PARENT, while width is replaced by the screen width that ConfigUtil
        // reports.
        mAddViewLayoutParams.width = ConfigUtil.getScreenWidth(mContext);
    }

    /**
     * Only HideAllDotsTask creates this task, so it first runs one full cycle after showLoading;
     * it reposts the second-dot task that doAnimation has already created.
     */
    private class ShowFirstDotTask implements Runnable {

        @Override
        public void run() {
            LogUtils.i(TAG, "==mShowFirstDotTask==");
            if (dotFirst != null) {
                dotFirst.setVisibility(View.VISIBLE);
            }
            if (mHandler != null && mShowSecondDotTask != null) {
                mHandler.postDelayed(mShowSecondDotTask, DELAY_MILLIS);
            }
        }
    }

    /**
     * Adds the middle dot to the visible first dot and lazily creates the third-dot task.
     */
    private class ShowSecondDotTask implements Runnable {

        @Override
        public void run() {
            if (dotSecond != null) {
                dotSecond.setVisibility(View.VISIBLE);
            }
            if (mHandler != null) {
                if (mShowThirdDotTask == null) {
                    mShowThirdDotTask = new ShowThirdDotTask();
                }
                mHandler.postDelayed(mShowThirdDotTask, DELAY_MILLIS);
            }
        }
    }

    /**
     * Completes the row of three and lazily creates the task that clears them.
     */
    private class ShowThirdDotTask implements Runnable {

        @Override
        public void run() {
            if (dotThird != null) {
                dotThird.setVisibility(View.VISIBLE);
            }
            if (mHandler != null) {
                if (mHideAllDotsTask == null) {
                    mHideAllDotsTask = new HideAllDotsTask();
                }
                mHandler.postDelayed(mHideAllDotsTask, DELAY_MILLIS);
            }
        }
    }

    /**
     * Closes the cycle: hides all three dots and hands back to ShowFirstDotTask 400 ms later.
     */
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
                    mShowFirstDotTask = new ShowFirstDotTask();
                }
                mHandler.postDelayed(mShowFirstDotTask, DELAY_MILLIS);
            }
        }
    }
}
