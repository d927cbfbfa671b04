/*
 * Base prompt for the game view: an icon, a message, a retry button, looping tips and a download
 * card for a recommended game, all inside the layout inflated in initView. setGameMarketInfo
 * stores the recommendation. showPrompt(msg, code, listener) resets and shows the view, fills the
 * card from the stored data, then adds code-specific tips or the retry button. hidePrompt hides
 * the view and its looping tips.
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

import com.example.saas_ui.UIcode.Loading.BaseHmcpViewWithLoopTips;
import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.ralrebex.game.util.LogUtils;

public class PromptView extends BaseHmcpViewWithLoopTips{
    private static final String TAG = "PromptView";
    private ImageView ivPromptIcon;
    private TextView tvPrompt;
    private Button btnRetry;
    private Button btnDownload;
    /**
     * Set by setGameMarketInfo and read on every showPrompt. While it is null, the card stays
     * hidden.
     */
    private RecommendInfo recommendInfo;
    private TextView tvAppTitle;
    private TextView tvAppSize;
    private ImageView ivAppIcon;
    private TextView tvAdContent;
    private View llAdContainer;

    public PromptView(ViewGroup parentView,
                      Context context,
                      ScreenOrientation orientation,
                      HmcpPlayerListener hmcpPlayerListener) {
        super(parentView, context, orientation, hmcpPlayerListener);
    }

    @Override
    protected void initData() {
        LogUtils.i(TAG, "==initData==");
    }

    @Override
    protected void initView() {
        LogUtils.i(TAG, "==initView==");
        // Each lookup below expects ids from this layout. btnDownload must exist because its
        // listener is set without a null check.
        mRootLayout = View.inflate(mContext,R.layout.privilin_hmcp_layout_common_prompt, null);
        ivPromptIcon = (ImageView) mRootLayout.findViewById(R.id.ivPromptIcon);
        tvPrompt = (TextView) mRootLayout.findViewById(R.id.tvPrompt);
        btnRetry = (Button) mRootLayout.findViewById(R.id.btnRetry);
        tvLoopTips = (TextView) mRootLayout.findViewById(R.id.tvLoopTips);
        llAdContainer = mRootLayout.findViewById(R.id.cp_ll_ad);
        ivAppIcon = mRootLayout.findViewById(R.id.cp_iv_app_icon);
        tvAppTitle = mRootLayout.findViewById(R.id.cp_tv_app_title);
        btnDownload = mRootLayout.findViewById(R.id.cp_btn_download);
        tvAppSize = mRootLayout.findViewById(R.id.cp_tv_app_size);
        tvAdContent = mRootLayout.findViewById(R.id.cp_tv_ad_content);
        // Opens the URL that initDownloadButton stored in the button's tag, using an ACTION_VIEW
        // intent.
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
    public void setGameMarketInfo(RecommendInfo recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    /**
     * The tag is what the click listener opens, and focus moves to this button.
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

    /**
     * Runs on every showPrompt. Null data or an empty URL hides the card, code 4 fills and shows
     * it, and any other code leaves its visibility unchanged.
     */
    private void showAdContent(RecommendInfo marketInfo, int code) {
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
     * Retry takes the caller's listener and gets focus.
     */
    private void showPromptWithButtonView(View.OnClickListener clickListener) {
        if (null != btnRetry) {
            btnRetry.setText(R.string.privilin_hmcp_retry);
            btnRetry.setVisibility(View.VISIBLE);
            btnRetry.requestFocus();
            btnRetry.setOnClickListener(clickListener);
        }
    }
    private void showPromptWithoutButtonView() {
        if (null != btnRetry) {
            // INVISIBLE keeps retry's space in the layout, so the rest of the prompt does not
            // shift.
            btnRetry.setVisibility(View.INVISIBLE);
        }
    }
    public void showPrompt() {
        showHmcpView(false);
    }
    public void showPrompt(String msg, int code, View.OnClickListener clickListener) {
        LogUtils.i(TAG, "==PromptView===showPrompt===" + code + "===" + msg);
        // Resets first: retry is hidden, tips are hidden, and the view is shown before its content
        // is set.
        showPromptWithoutButtonView();
        hideLoopTipsView();
        showHmcpView(false);
        int iconID = R.mipmap.privilin_hmcp_icon_exception_all;
        showAdContent(recommendInfo, code);
        // Codes 1 and 9 show looping tips, and 50 and 999 bring back retry. Any other code shows
        // only the message, the icon and the card.
        switch (code) {
            case 1:
            case 9:
                showLoopTipsView();
                break;
            case 50:
            case 999:
                showPromptWithButtonView(clickListener);
                break;
            default:
                break;
        }
        if (tvPrompt != null) {
            // Shown as given, with no trimming.
            tvPrompt.setText(msg);
        }
        if (ivPromptIcon != null) {
            // iconID is fixed to the exception icon above, so this branch shows that icon.
            if (iconID != 0) {
                ivPromptIcon.setVisibility(View.VISIBLE);
                ivPromptIcon.setImageResource(iconID);
            } else {
                ivPromptIcon.setVisibility(View.GONE);
            }
        }
    }
    public void hidePrompt() {
        // Retry and the card keep their last state. The next showPrompt resets retry itself.
        hideHmcpView(false);
        hideLoopTipsView();
    }

    public void setVisibility(int visibility) {
        mRootLayout.setVisibility(visibility);
    }

    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        // Makes the root focusable and sends key events from retry and download to the given
        // listener.
        mRootLayout.setFocusable(true);
        if (null != btnRetry) {
            btnRetry.setOnKeyListener(onKeyListener);
        }
        if (null != btnDownload) {
            btnDownload.setOnKeyListener(onKeyListener);
        }
    }
}
