/*
 * Shows text in a strip near the top of the container, either briefly or as a live countdown. show
 * sets the text and lets BaseHmcpView hide it after 5000 ms. startCountDown shows the prompt
 * without auto-hide and drives a CountDownTimer that rewrites the text each second with the whole
 * seconds left. When time runs out, it hides the strip and calls onGameOver on the
 * OnCountDownCompleteListener. stopCountDown instead cancels the timer and hides the strip.
 */
package com.example.saas_ui.UIcode.toast;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privilin.hmcp.saas_ui.R;
import com.ralrebex.game.util.LogUtils;
import com.privilin.hmcp.utils.StringUtils;

/**
 * 自定义的 Toast ，与系统的 Toast 不通用，显示在容器顶部，支持倒计时提示
 */
public class HmcpToast extends BaseHmcpView {

    private static final String TAG = HmcpToast.class.getSimpleName();
    /**
     * Only one timer runs at a time: startCountDown cancels the previous one, and stopCountDown
     * cancels and clears it.
     */
    private CountDownTimer timer;
    private TextView mToastView;
    /**
     * 计时器是否停止
     */
    private boolean mTickerStopped;
    /**
     * Hides the base class's HmcpPlayerListener field of the same name, so inside this class
     * mListener always means the countdown listener.
     */
    private OnCountDownCompleteListener mListener;

    public HmcpToast(ViewGroup anchorView, Context context) {
        super(anchorView, context);
    }


    /**
     * Nothing to prepare here; mToastView is set in initView, which init calls next.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mRootLayout = View.inflate(mContext, R.layout.privilin_hmcp_layout_toast, null);
        mToastView = (TextView) mRootLayout.findViewById(R.id.tvToast);
    }

    public interface OnCountDownCompleteListener {
        void onGameOver();
    }

    @Override
    protected void initAddViewLayoutParams() {
        int mMarginWidth = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_320dp);
        int mMarginHeight = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_48dp);
        int marginTop = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_toast_height);
        int layer_marginTop = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_toast_margin_top);
        // Reads mToastView, so it depends on init calling initView before this hook. The root
        // wraps its width, uses privilin_hmcp_toast_height as its height and
        // privilin_hmcp_toast_margin_top as its top margin, centred at the top.
        mToastView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mAddViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, marginTop);
        mAddViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mAddViewLayoutParams.topMargin = layer_marginTop;
        LogUtils.i(TAG, "==PromptView===initAddViewLayoutParams");
    }

    /**
     * 设置游戏结束时的回调接口
     *
     * @param listener 回调的接口
     */
    public void setOnCountDownCompleteListener(OnCountDownCompleteListener listener) {
        this.mListener = listener;
    }

    /**
     * 默认显示几秒的执行方法
     *
     * @param toast 显示的内容
     */
    public void show(String toast) {
        LogUtils.i(TAG, "==show Toast===");
        // Does nothing when no container was given or the views are missing. A repeated show
        // restarts the 5000 ms hide, and a running countdown rewrites this text on its next tick.
        if (mAnchorView != null && mRootLayout != null && mToastView != null) {
            mToastView.setText(toast);
            showHmcpView(true, true);
        }
    }

    /**
     * 显示且不自动隐藏
     *
     * @param millisInFuture 剩余时长
     * @param prompt         提示内容
     */
    private void showNotAutoHide(long millisInFuture, String prompt) {
        LogUtils.i(TAG, "==showNotAutoHide===");
        if (mAnchorView != null && mRootLayout != null) {
            setToastContent(millisInFuture, prompt);
            // The one-argument showHmcpView schedules no hide, so the strip stays until onFinish
            // or stopCountDown, though it still cancels a hide pending from show.
            showHmcpView(true);
        }
    }

    /**
     * 开始倒计时操作，每秒刷新一次
     *
     * @param countDownInterval 倒计时时长（毫秒）
     * @param prompt            提示内容，根据配置文件动态合成新的文本内容
     */
    public void startCountDown(int countDownInterval, final String prompt) {
        // countDownInterval is the total duration in ms, while the tick period is fixed at 1000
        // ms.
        LogUtils.i(TAG, "==startCountDown===" + countDownInterval);
        // Cleared here so that a start after stopCountDown lets onTick update the text again.
        mTickerStopped = false;
        if (timer != null) {
            timer.cancel();
        }
        long tempTime = countDownInterval;
        timer = new CountDownTimer(countDownInterval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.i(TAG, "==onTick===" + mTickerStopped);
                // Once stopCountDown has run, any tick that still arrives leaves the text as it
                // is.
                if (mTickerStopped) {
                    return;
                }
                setToastContent(millisUntilFinished, prompt);
            }

            @Override
            public void onFinish() {
                LogUtils.i(TAG, "==onFinish===");
                // The strip is hidden before the listener runs, leaving the root INVISIBLE.
                hideHmcpView(true);
                if (mListener != null) {
                    LogUtils.i(TAG, "==onGameOver===");
                    mListener.onGameOver();
                }
            }
        };
        // The text shows the full duration before the first tick; for 10000 ms the seconds part
        // reads 10.
        showNotAutoHide(tempTime, prompt);
        timer.start();
    }

    /**
     * 进行 string 的动态替换，显示给用户
     *
     * @param millisUntilFinished 还剩下多长时间
     * @param prompt              原始的文本内容，用来进行替换
     */
    private void setToastContent(long millisUntilFinished, String prompt) {
        // Does nothing without a view or context; otherwise the prompt and the seconds text go to
        // StringUtils.replaceString, and its result becomes the toast text.
        if (mToastView != null && mContext != null) {
            // Whole seconds left are truncated, so 4500 ms gives 4, followed by the
            // privilin_hmcp_second string.
            prompt = StringUtils.replaceString(prompt, millisUntilFinished / 1000 + mContext.getString(R.string.privilin_hmcp_second));
            mToastView.setText(prompt);
            LogUtils.i(TAG, "==setToastContent===" + prompt);
        }
    }


    /**
     * 停止倒计时并隐藏 toast
     */
    public void stopCountDown() {
        LogUtils.i(TAG, "==stopCountDown===");
        mTickerStopped = true;
        if (timer != null) {
            // CountDownTimer.cancel stops further onTick and onFinish calls, so a stopped
            // countdown does not call onGameOver.
            timer.cancel();
            // Nulling the field lets a later startCountDown skip the cancel.
            timer = null;
        }
        hideHmcpView(true);
    }
}
