/*
 * Shows a one-line prompt with an icon and an optional close button over the container, either as
 * a bar at the bottom or as a strip at the top. show rewrites the root's layout params for the
 * chosen style, then relies on BaseHmcpView to make it visible and, if asked, hide it after 5000
 * ms. A close click hides the view and starts a 60 s block, tracked by mShowViewFlag and a
 * TimerTask on this class's own Handler. During the block, show calls that request the close
 * button are ignored, and hide ends the block at once.
 */
package com.example.saas_ui.UIcode.toast;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.hmcp.saas_ui.R;
import com.ralrebex.game.util.LogUtils;

public class BottomFloatingView extends BaseHmcpView implements View.OnClickListener {

    private static final String TAG = BottomFloatingView.class.getSimpleName();

    /**
     * 60000 ms is the length of the block a close click starts, before mTask sets mShowViewFlag
     * back to true.
     */
    private static final long DELAY_TIME = 60000;
    /**
     * 关闭按钮
     */
    private ImageView mBtnClose;
    /**
     * icon 图片
     */
    private ImageView mIvException;
    /**
     * 提示文字
     */
    private TextView mTvPrompt;
    /**
     * This field is separate from BaseHmcpView's mHandler, so the base cancelAutoHide never
     * removes mTask from it.
     */
    private Handler mHandler;
    /**
     * Created on the first close click and then reused, so removeCallbacks can find the earlier
     * posting.
     */
    private TimerTask mTask;

    /**
     * 底部的悬浮层 View 是否显示标志位
     */
    private boolean mShowViewFlag;

    /**
     * @param anchorView 视频的容器
     * @param context    用来加载底部浮层使用
     */
    public BottomFloatingView(ViewGroup anchorView, Context context) {
        super(anchorView, context);
    }

    @Override
    protected void initData() {
        // initData runs from the base constructor, so these assignments are the real starting
        // state: shows are allowed until a close click.
        mShowViewFlag = true;
        mHandler = new Handler();
    }

    @Override
    protected void initView() {
        mRootLayout = View.inflate(mContext, R.layout.privilin_hmcp_layout_bottom_floating_layer, null);
        mIvException = (ImageView) mRootLayout.findViewById(R.id.ivException);
        mTvPrompt = (TextView) mRootLayout.findViewById(R.id.tvPrompt);
        mBtnClose = (ImageView) mRootLayout.findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(this);
    }

    @Override
    protected void initAddViewLayoutParams() {
        // These are the params the root is first added with: 260dp wide, the 48dp dimension as
        // height, centred at the bottom 23dp up; show replaces them on every call.
        int marginWidthLongReal = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_260dp);
        int marginWidth = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_48dp);
        int marginBottom = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_23dp);
        mAddViewLayoutParams = new FrameLayout.LayoutParams(marginWidthLongReal, marginWidth);
        mAddViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mAddViewLayoutParams.bottomMargin = marginBottom;
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundOfVersion(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions only have setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 显示底部浮层的逻辑
     *
     * @param prompt          显示的内容
     * @param isCommonBoolean true 以底部浮层样式显示，false 以顶部 toast 样式显示
     * @param isShown         true 显示关闭按钮，false 不显示关闭按钮；为 true 且标志位为 false 时不显示
     * @param isAutoHide      true 自动隐藏浮层 false 手动关闭底部浮层
     */
    public void show(final String prompt, final boolean isCommonBoolean, final boolean isShown, final boolean isAutoHide) {
        LogUtils.i(TAG, "==show===mShowViewFlag==>" + mShowViewFlag);
        // Only prompts that ask for the close button are dropped during the block; a prompt with
        // isShown false still shows.
        if (isShown && !mShowViewFlag) {
            return;
        }
        // Params for the prompt text: wrapped size, 39dp side margins, vertically centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int maxMarginSide = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_39dp);
        params.setMargins(maxMarginSide, 0, maxMarginSide, 0);
        params.addRule(RelativeLayout.ALIGN_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        int iconWidth;
        int iconHeight;
        int bottomMargin;
        // Bottom style: 260dp by 40dp, centred horizontally, 36dp above the bottom in portrait and
        // 23dp otherwise, with the orientation read from the current configuration on each call.
        if (isCommonBoolean) {
            iconWidth = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_260dp);
            iconHeight = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_40dp);
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                bottomMargin = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_36dp);
            } else {
                bottomMargin = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_23dp);
            }
            mAddViewLayoutParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
            mAddViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mAddViewLayoutParams.bottomMargin = bottomMargin;
        } else {
            // Top style: the height comes from privilin_hmcp_toast_height, the value held in
            // iconWidth becomes the top margin, and the width wraps the content.
            iconHeight = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_toast_height);
            iconWidth = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_toast_margin_top);
            // The rounded background is set only in this branch and the bottom branch sets none,
            // so after one top-style call the root keeps this background in later bottom-style
            // calls.
            setBackgroundOfVersion(mRootLayout, mContext.getResources().getDrawable(R.drawable.privilin_hmcp_bt_fl_bg_with_corner_tv));
            mAddViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
            mAddViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            mAddViewLayoutParams.topMargin = iconWidth;
        }
        // updateViewLayout needs mRootLayout to already be a child of mAnchorView, which init
        // arranged by adding it.
        if (mAnchorView != null && mRootLayout != null && mAddViewLayoutParams != null) {
            mAnchorView.updateViewLayout(mRootLayout, mAddViewLayoutParams);
        }
        if (mIvException != null) {
            mIvException.setVisibility(View.VISIBLE);
        }
        if (mTvPrompt != null) {
            mTvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mTvPrompt.setText(prompt);
            mTvPrompt.setLayoutParams(params);
        }
        if (mBtnClose != null) {
            mBtnClose.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
        // If isAutoHide is set, BaseHmcpView hides the root INVISIBLE after 5000 ms; otherwise it
        // stays until hide or a close click.
        showHmcpView(true, isAutoHide);
        LogUtils.i(TAG, "==show===isAutoHide==>" + isAutoHide);
    }

    /**
     * 隐藏操作
     */
    public void hide() {
        LogUtils.i(TAG, "==hide==");
        // hideHmcpView(true) leaves the root INVISIBLE and cancels a pending auto-hide.
        hideHmcpView(true);
        if (mHandler != null) {
            // Removing mTask and setting the flag ends any close-click block right away, so the
            // next show with a close button is accepted.
            mHandler.removeCallbacks(mTask);
            LogUtils.i(TAG, "==onClick===postDelayed==");
        }
        mShowViewFlag = true;
    }

    @Override
    public void onClick(View v) {
        LogUtils.i(TAG, "==onClick===");
        // Unlike hide, a close click blocks shows with the close button until mTask runs.
        hideHmcpView(true);
        mShowViewFlag = false;
        if (mHandler != null) {
            // Removing the task before posting it makes a second click within 60 s restart the
            // full window rather than queue another run.
            if (mTask == null) {
                mTask = new TimerTask();
            }
            mHandler.removeCallbacks(mTask);
            mHandler.postDelayed(mTask, DELAY_TIME);
        }
    }

    /**
     * 定时任务
     */
    private class TimerTask implements Runnable {
        @Override
        public void run() {
            LogUtils.i(TAG, "==TimerTask===run==>>mShowViewFlag = true==");
            // Runs on this class's Handler 60000 ms after the latest close click, unless hide
            // removed it first.
            mShowViewFlag = true;
        }
    }
}
