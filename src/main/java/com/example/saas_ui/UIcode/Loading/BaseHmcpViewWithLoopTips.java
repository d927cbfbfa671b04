/*
 * Adds a rotating line of tips to a game view. setLoopTipsInfo stores the tips and a delay.
 * showLoopTipsView shows one tip, advances a wrapping index and reposts itself through the
 * inherited handler. hideLoopTipsView hides the text and cancels that pending repost. Subclasses
 * must assign tvLoopTips, because show and hide leave the view alone while it is null.
 */
package com.example.saas_ui.UIcode.Loading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.saas_ui.UIcode.toast.BaseHmcpView;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.ralrebex.game.util.LogUtils;

import java.util.List;

public abstract class BaseHmcpViewWithLoopTips extends BaseHmcpView {
    private final String TAG = BaseHmcpViewWithLoopTips.class.getSimpleName();
    protected List<TipsInfo> mloopTips;
    protected TextView tvLoopTips;
    /**
     * Delay in milliseconds between tips, passed to postDelayed; it stays 0 until setLoopTipsInfo
     * runs.
     */
    private long revolveTime;
    /**
     * Position of the next tip to show; each show leaves it in 0..size-1.
     */
    private int index;

    public BaseHmcpViewWithLoopTips(ViewGroup mGameBox, Context context) {
        super(mGameBox, context);
    }

    public BaseHmcpViewWithLoopTips(ViewGroup mGameBox, Context context, ScreenOrientation screenOrientation) {
        super(mGameBox, context, screenOrientation);
    }

    public BaseHmcpViewWithLoopTips(ViewGroup mGameBox, Context context, ScreenOrientation screenOrientation, HmcpPlayerListener listener) {
        super(mGameBox, context, screenOrientation, listener);
    }

    /**
     * Resets neither the index nor the view; the new list takes effect on the next show, where an
     * index past its end falls back to 0.
     */
    public void setLoopTipsInfo(List<TipsInfo> mLoopTips, long revolveTime) {
        LogUtils.i(TAG, "===setLoopTipsInfo=====");
        this.mloopTips = mLoopTips;
        this.revolveTime = revolveTime;
    }

    public void showLoopTipsView() {
        LogUtils.i(TAG, "===showLoopTipsView=====");
        if (tvLoopTips != null) {
            // A null or empty list leaves the view's visibility unchanged and schedules nothing,
            // so the rotation stops here.
            if (mloopTips != null && mloopTips.size() > 0) {
                tvLoopTips.setVisibility(View.VISIBLE);
                // Guards against a list replaced by a shorter one since the last show.
                if (index >= mloopTips.size()) index = 0;
                tvLoopTips.setText(mloopTips.get(index).getV());
                // Wraps after the last tip: with three tips the order is 0, 1, 2, 0, 1, ...
                if (index == mloopTips.size() - 1) {
                    index = 0;
                } else {
                    index++;
                }
                if (mHandler != null) {
                    // Dropping any pending repost first means an outside call does not start a
                    // second timer.
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, revolveTime);
                }
            }
        }
    }

    /**
     * Re-enters showLoopTipsView, so each run shows the next tip and schedules the one after it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showLoopTipsView();
        }
    };

    public void hideLoopTipsView() {
        LogUtils.i(TAG, "===hideLoopTipsView=====");
        if (tvLoopTips != null) {
            tvLoopTips.setVisibility(View.GONE);
            // Makes the next show start again at the first tip.
            index = 0;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }
}
