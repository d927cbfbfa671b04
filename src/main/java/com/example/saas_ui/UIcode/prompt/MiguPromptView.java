/*
 * Shows an error or status prompt over the game view, with an icon, a message, retry and close
 * buttons, looping tips and a download card for a recommended game. The caller stores
 * recommendation data with setGameMarketInfo and then calls showPrompt with a message and a code.
 * The code decides which buttons, tips or card appear. The close button hides the prompt and asks
 * the given IjkVideoView to exit the game. The parent's widget fields are private, so this class
 * keeps its own copies, and every override here works on those copies.
 */
package com.example.saas_ui.UIcode.prompt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.ralrebex.game.util.LogUtils;
import com.privilin.hmcp.widgets.IjkVideoView;

/***
 * 通用的游戏提示View，带关闭按钮
 */
public class MiguPromptView extends PromptView implements View.OnClickListener {
    private Button btnDownload;
    private static final String TAG = "MiguPromptView";
    private ImageView ivPromptIcon;
    private TextView tvPrompt;
    private Button btnRetry;
    private Button btnClose;
    private RecommendInfo recommendInfo;
    private TextView tvAppTitle;
    private TextView tvAppSize;
    private ImageView ivAppIcon;
    private TextView tvAdContent;
    private View llAdContainer;
    /**
     * Set once by the constructor and told to exit the game when close is clicked.
     */
    public IjkVideoView hmcpVideoView;

    public MiguPromptView(ViewGroup parentView,
                      Context context,
                      ScreenOrientation orientation,
                      HmcpPlayerListener hmcpPlayerListener,
                      IjkVideoView hmcpVideoView) {
        super(parentView, context, orientation, hmcpPlayerListener);
        this.hmcpVideoView = hmcpVideoView;
    }

    @Override
    protected void initView() {
        LogUtils.i(TAG, "==initView==");
        // Uses this subclass's own layout. Each lookup below expects its ids, and btnDownload must
        // exist because its listener is set without a null check.
        mRootLayout = View.inflate(mContext,R.layout.privilin_hmcp_layout_migucommon_prompt, null);
        ivPromptIcon = (ImageView) mRootLayout.findViewById(R.id.ivPromptIcon);
        tvPrompt = (TextView) mRootLayout.findViewById(R.id.tvPrompt);
        btnRetry = (Button) mRootLayout.findViewById(R.id.btnRetry);
        tvLoopTips = (TextView) mRootLayout.findViewById(R.id.tvLoopTips);
        btnClose = (Button)mRootLayout.findViewById(R.id.prompt_btnClose);
        llAdContainer = mRootLayout.findViewById(R.id.cp_ll_ad);
        ivAppIcon = mRootLayout.findViewById(R.id.cp_iv_app_icon);
        tvAppTitle = mRootLayout.findViewById(R.id.cp_tv_app_title);
        btnDownload = mRootLayout.findViewById(R.id.cp_btn_download);
        tvAppSize = mRootLayout.findViewById(R.id.cp_tv_app_size);
        tvAdContent = mRootLayout.findViewById(R.id.cp_tv_ad_content);
        // Opens the URL that initDownloadButton stored in the button's tag, using an ACTION_VIEW
        // intent through mContext.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String)v.getTag();
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void initAddViewLayoutParams() {
        LogUtils.i(TAG, "==PromptView===initAddViewLayoutParams===");
        mAddViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mAddViewLayoutParams.gravity = Gravity.CENTER;
        Point screen = new Point();
        ConfigUtil.getScreenSize(mContext, screen);
        // On a 1080x2340 screen, LANDSCAPE gives a width of 2340 and any other orientation gives
        // 1080. The height stays MATCH_PARENT.
        if (mOrientation == ScreenOrientation.LANDSCAPE) {
            mAddViewLayoutParams.width = (screen.x) > (screen.y) ? (screen.x) : (screen.y);
        } else {
            mAddViewLayoutParams.width = (screen.x) > (screen.y) ? (screen.y) : (screen.x);
        }

        // 当前为横屏时，宽度取屏幕较长的一边
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAddViewLayoutParams.width = (screen.x) > (screen.y) ? (screen.x) : (screen.y);
        }
    }

    /***
     * 设置游戏定向信息
     */
    @Override
    public void setGameMarketInfo(RecommendInfo recommendInfo) {
        // Only stores the data. It is read at the next showPrompt with code 3, 4 or 21, so it must
        // be set before that call.
        this.recommendInfo = recommendInfo;
    }

    /**
     * The tag holds the URL that the click listener opens, and requestFocus moves focus to this
     * button.
     */
    private void initDownloadButton(RecommendInfo marketInfo) {
        if (null == marketInfo) {
            return;
        }
        if (null != btnDownload) {
            btnDownload.setText(marketInfo.downloadButtonTitle);
            btnDownload.setTag(marketInfo.downloadUrl);
            btnDownload.requestFocus();
        }
    }

    private void showAdContent(RecommendInfo marketInfo, int code) {
        // Missing data or an empty URL hides the card. Otherwise only code 4 fills and shows it,
        // and codes 3 and 21 leave its visibility unchanged.
        if (null == marketInfo || TextUtils.isEmpty(marketInfo.downloadUrl)) {
            llAdContainer.setVisibility(View.GONE);
            return;
        }
        switch (code) {
            case 4:
                tvAppTitle.setText(marketInfo.gameTitle);
                tvAppSize.setText(marketInfo.gameSize);
                ivAppIcon.setImageBitmap(marketInfo.mImageIcon);
                initDownloadButton(marketInfo);
                tvAdContent.setText(marketInfo.downloadTips);
                llAdContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Retry gets the caller's listener and close gets this view's onClick. Focus is requested on
     * retry and then on close, so close ends up focused.
     */
    private void showPromptWithButtonView(View.OnClickListener clickListener) {
        if (null != btnRetry && null != btnClose) {
            btnRetry.setText(R.string.privilin_hmcp_retry);
            btnClose.setText(R.string.privilin_hmcp_close);
            btnRetry.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
            btnRetry.requestFocus();
            btnClose.requestFocus();
            btnRetry.setOnClickListener(clickListener);
            btnClose.setOnClickListener(this);
        }
    }
    /**
     * GONE removes retry from the layout. Close keeps this view as its listener, so each prompt
     * can still be closed.
     */
    private void showPromptWithoutButtonView() {
        if (null != btnRetry) {
            btnRetry.setVisibility(View.GONE);
        }
        if (null != btnClose) {
            btnClose.setOnClickListener(this);
        }
    }

    @Override
    public void showPrompt() {
        showHmcpView(false);
    }

    @Override
    public void showPrompt(String msg, int code, View.OnClickListener clickListener) {
        LogUtils.i(TAG, "==PromptView===showPrompt===" + code + "===" + msg);
        // Resets to no retry button and no looping tips, so every code starts from the same state.
        showPromptWithoutButtonView();
        hideLoopTipsView();
        int iconID = R.mipmap.privilin_hmcp_icon_exception_all;
        switch (code) {
            case 1:
                LogUtils.i(TAG, "HmcpVideoView.OPERATION_INTERVAL_TIME");
                showLoopTipsView();
                break;
            case 3:
            case 4:
            case 21:
                showPromptWithoutButtonView();
                showAdContent(recommendInfo, code);
                break;
            case 50:
            case 999:
                showPromptWithButtonView(clickListener);
                break;
            case 9:
                showLoopTipsView();
                break;
            // Returning here skips the message update and showHmcpView, so apart from the reset
            // above the view stays as it was.
            case 1000:
                // 该状态不显示提示
                return;
            default:
                break;
        }

        // Keeps only the text before the first "[": "Network error[1001]" becomes "Network error",
        // and a message that starts with "[" becomes empty.
        msg = msg.split("\\[")[0];
        if (tvPrompt != null) {
            LogUtils.i(TAG,msg);
            tvPrompt.setText(msg);
        }
        if (ivPromptIcon != null) {
            LogUtils.i(TAG,"iconID:"+iconID);
            if (iconID != 0) {
                ivPromptIcon.setVisibility(View.VISIBLE);
                ivPromptIcon.setImageResource(iconID);
            } else {
                ivPromptIcon.setVisibility(View.GONE);
            }
        }
        // The view is shown only after the text and icon are in place.
        showHmcpView(false);

    }

    @Override
    public void hidePrompt() {
            // Only hides the root layout. Unlike the parent's version, the looping tips and button
            // state are left as they are.
            mRootLayout.setVisibility(View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        mRootLayout.setVisibility(visibility);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        // Keys from retry and download go to the given listener. Close gets no key listener.
        mRootLayout.setFocusable(true);
        if (null != btnRetry) {
            btnRetry.setOnKeyListener(onKeyListener);
        }
        if (null != btnDownload) {
            btnDownload.setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is routed here. The prompt is hidden before the video view is
        // asked to exit the game.
        if (v.getId() == R.id.prompt_btnClose) {
            LogUtils.i(TAG,"onClick:R.id.prompt_btnClose");
            hidePrompt();
            hmcpVideoView.onExitGame();
        }
    }
}
