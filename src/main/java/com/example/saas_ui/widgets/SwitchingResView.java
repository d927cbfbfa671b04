/*
 * Shows a small non-focusable popup near the top of the screen with a status text, together with
 * either three pulsing dots while work is in progress or a result image once it ends. All timing
 * runs on one Handler bound to the thread that constructs the view. The dot task reposts itself
 * every 400 ms, and in the end state an auto-dismiss task calls hide after 2000 ms. hide closes
 * the popup and removes both pending tasks, which stops the dot chain.
 */
package com.example.saas_ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.hmcp.saas_ui.R;
import com.ralrebex.game.util.LogUtils;

public class SwitchingResView {

    private static final String TAG = "SwitchingResView";
    private static final int ANIMATION_INTERVEL = 400;
    /**
     * Five animation steps, or 2000 ms, before the result popup closes itself.
     */
    private static final int DELAY_DISMISS_TIME = ANIMATION_INTERVEL * 5;
    private Context mContext = null;
    private View mRootView = null;
    private PopupWindow mPopWindow = null;
    private Handler mHandler = null;
    private View mDot1View = null;
    private View mDot2View = null;
    private View mDot3View = null;
    private TextView mTextView = null;
    private LinearLayout mLinearLayout;
    private ImageView mImageResult;

    private Runnable mDotAnimationTask = null;
    private Runnable mAutoDismissTask = null;

    public SwitchingResView(Context context) {
        this.mContext = context;
        // new Handler() binds to the calling thread's Looper, so the view must be built on a
        // thread that has one, normally the UI thread.
        mHandler = new Handler();
        initView();
    }

    private void initView() {
        LogUtils.i(TAG, "==_initView===");
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.privilin_hmcp_layout_switching_res_window, null);
        mTextView = (TextView) mRootView.findViewById(R.id.switching_res_text);
        mLinearLayout = (LinearLayout) mRootView.findViewById(R.id.linearLayout);

        mDot1View = mRootView.findViewById(R.id.switching_res_dot1);
        mDot2View = mRootView.findViewById(R.id.switching_res_dot2);
        mDot3View = mRootView.findViewById(R.id.switching_res_dot3);
        mImageResult = (ImageView) mRootView.findViewById(R.id.image_result);
        resetDotsViewAlpha();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mPopWindow = new PopupWindow(mRootView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        // Non-focusable, so keys and focus stay with the window beneath while the popup is shown.
        mPopWindow.setFocusable(false);
        mPopWindow.setOutsideTouchable(true);//点击外部隐藏,要设置背景才有效

        mDotAnimationTask = new Runnable() {
            @Override
            public void run() {
                _calcDotViewAlpha(mDot1View);
                _calcDotViewAlpha(mDot2View);
                _calcDotViewAlpha(mDot3View);

                // Reposting itself makes this an endless chain in 400 ms steps; only the
                // removeCallbacks calls in show or hide end it.
                mHandler.postDelayed(mDotAnimationTask, ANIMATION_INTERVEL);
            }
        };
        mAutoDismissTask = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
    }

    private void resetDotsViewAlpha() {
        mDot1View.setAlpha(1.0f);
        // The starting alphas put the three dots at different steps of the cycle, so one step
        // later they read 0.4, 1.0 and 0.6 and the bright dot has moved one place right.
        mDot2View.setAlpha(0.6f);
        mDot3View.setAlpha(0.4f);
    }

    /**
     * Advances one dot through the cycle 0.4, 0.6, 1.0 and back to 0.4; comparing against 0.5 and
     * 0.7 instead of exact values keeps float rounding of the stored alpha from breaking the
     * cycle.
     */
    private void _calcDotViewAlpha(View dotView) {
        if (dotView.getAlpha() < 0.5f) {
            dotView.setAlpha(0.6f);
        } else if (dotView.getAlpha() < 0.7f) {
            dotView.setAlpha(1.0f);
        } else {
            dotView.setAlpha(0.4f);
        }
        dotView.invalidate();
    }

    public void show(View parent, String text, boolean isEnd) {
        LogUtils.i(TAG, "==show switching dialog===");
        if (isEnd) {
            mLinearLayout.setVisibility(View.GONE);
            mImageResult.setVisibility(View.VISIBLE);
        } else {
            mImageResult.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        if (mPopWindow != null) {
            // The text's layout is rebuilt on every show, with a fixed height and side margins of
            // 80dp and 20dp taken from dimension resources.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_toast_height));
            params.setMargins((int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_80dp), 0, (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_20dp), 0);
            params.addRule(RelativeLayout.ALIGN_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mTextView.setLayoutParams(params);
            mTextView.setGravity(Gravity.CENTER_VERTICAL);
            mTextView.setText(text);
            // If the popup is already showing, showAtLocation returns without moving it, so a
            // repeat call only updates the text, the visible part and the timers.
            mPopWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER, 0, (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_toast_margin_top));
            if (!isEnd) {
                resetDotsViewAlpha();
                // Any pending auto-dismiss and earlier chain are removed first, so only one
                // self-reposting chain runs. hide() removes all pending copies.
                mHandler.removeCallbacks(mAutoDismissTask);
                mHandler.removeCallbacks(mDotAnimationTask);
                mHandler.postDelayed(mDotAnimationTask, ANIMATION_INTERVEL);
            } else {
                // In the end state the popup closes itself after 2000 ms, unless hide or a later
                // in-progress show removes the task first.
                mHandler.postDelayed(mAutoDismissTask, DELAY_DISMISS_TIME);
            }
            mRootView.setFocusable(false);
        }
    }

    public void hide() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mDotAnimationTask);
            mHandler.removeCallbacks(mAutoDismissTask);
        }
    }
}
