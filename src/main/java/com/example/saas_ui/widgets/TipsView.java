/*
 * Shows a tip overlay made of an image and optional text, and manages a full-screen popup whose
 * closing is reported to a handler. The constructor inflates the layout into this frame, positions
 * it, and leaves it invisible. Callers fill it with setImageSrc and setText and show or hide it
 * with setViewVisibility. showMousePopWindows builds the popup on its first call and reuses it
 * after that. When the popup closes through a key, a click or an outside touch, onDismiss sends
 * message 5 to the handler given by setHandler, if one was set.
 */
package com.example.saas_ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.ralrebex.game.util.LogUtils;

public class TipsView extends FrameLayout implements View.OnClickListener, PopupWindow.OnDismissListener {
    private final static String TAG = "TipsView";
    private View mRootView;
    private Context mContext;
    private ImageView mImageView;
    private TextView mTextView;
    private Handler mHandler;

    public TipsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public void setViewVisibility(int vis){
        setVisibility(vis);
        LogUtils.i(TAG,"==setViewVisibility==="+vis);
    }

    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.privilin_hmcp_tips_view_layout, this);
        mImageView = mRootView.findViewById(R.id.ivPicture);
        mTextView = mRootView.findViewById(R.id.tvTipsInfo);
        int left = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_20dp);
        // The top margin is five ninths of the screen height, and multiplying before dividing
        // keeps integer precision: a 1080-pixel screen gives 5*1080/9 = 600.
        int top = 5 * ConfigUtil.getScreenHeight(mContext) / 9;
        FrameLayout.LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;
        LogUtils.e(TAG, FrameLayout.LayoutParams.WRAP_CONTENT + ", " + FrameLayout.LayoutParams.WRAP_CONTENT + ", " + left + ", " + top);
        // These params sit on the view itself, so a parent that adds this view without its own
        // params will use them.
        setLayoutParams(params);
        // Invisible rather than gone, so the view still takes its place in layout before it is
        // shown.
        setViewVisibility(INVISIBLE);
    }

    public void setImageSrc(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * Null or empty text hides only the text view and leaves the image showing; the earlier text
     * stays in the view but is not visible.
     */
    public void setText(String info) {
        if (TextUtils.isEmpty(info)) {
            mTextView.setVisibility(INVISIBLE);
            return;
        }
        mTextView.setVisibility(VISIBLE);
        mTextView.setText(info);

    }
    public void setHandler(Handler handler){
        this.mHandler = handler;
    }
    /**
     * 关闭
     */
    public void dismissMousePopWindows() {
        // Does nothing if the popup was never created or is already closed.
        if (mPopWindowStart != null && mPopWindowStart.isShowing()) {
            mPopWindowStart.dismiss();
        }
    }

    protected PopupWindow mPopWindowStart;

    /**
     * 打开
     */
    public void showMousePopWindows(View rootView) {
        LogUtils.i(TAG, "==initPopWindow===");
        // The popup is built once, so the display size read on the first call stays in use even if
        // the display changes later.
        if (mPopWindowStart == null) {
            View viewStart = LayoutInflater.from(mContext).inflate(R.layout.privilin_hmcp_tips_view_pop_windows, null);
            viewStart.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Every key event, down or up, on any key closes the popup; returning false
                    // lets the event carry on to other handlers.
                    dismissMousePopWindows();
                    return false;
                }
            });
            // 这个是为了点击 "返回Back"也能使其消失，并且并不会影响你的背景
            viewStart.setFocusable(true);
            // 参数为1.弹出View 2.宽度 3.高度 4.可获取焦点
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            // Sized to the whole display and focusable, so the popup covers the screen and
            // receives key events.
            mPopWindowStart = new PopupWindow(viewStart,w,h,true);
            // 设置PopupWindow外部区域是否可触摸
            mPopWindowStart.setOutsideTouchable(true);
            // 设置背景
            mPopWindowStart.setBackgroundDrawable(new ColorDrawable());
            // Because this view is the dismiss listener, every way of closing the popup ends in
            // onDismiss.
            mPopWindowStart.setOnDismissListener(this);
        }
        // 设置好参数之后再show
        mPopWindowStart.showAtLocation(rootView, Gravity.CENTER, 0, 0);

    }

    @Override
    public void onClick(View numView) {
        // Only closes a popup that is showing; the close still reports through onDismiss.
        if (mPopWindowStart.isShowing()) {
            mPopWindowStart.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Without a handler, closing goes unreported; with one, an empty message with what set to
        // 5 is queued on the handler's thread.
        if (mHandler != null){
            // 通知关闭提示
            mHandler.sendEmptyMessage(5);
        }

    }
}
