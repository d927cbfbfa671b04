/*
 * Shows a modal prompt with a message and one or two buttons, and hands the user's choice to an
 * OnButtonClickListener. The constructor inflates the layout and sizes the window for the given
 * orientation. show(message, positive, negative, state) fills in the texts, records the state and
 * shows the dialog. A click on either button always closes the dialog first, then notifies the
 * listener. A No click while the recorded state is STATE_MOBILE_NETWORK also ends the session
 * through HmcpUIListener.onExitQueue().
 */
package com.example.saas_ui.UIcode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.saas_ui.R;
import com.ralrebex.game.util.LogUtils;

/**
 * 提示对话框：一段提示信息和“是/否”两个按钮。用于移动网络提醒（state 5：继续游戏/退出游戏）和排队提醒
 * （state 7：确定/取消）。按钮按下后对话框关闭并回调 OnButtonClickListener；移动网络提醒选“退出游戏”时，
 * 对话框通过 HmcpUIListener.onExitQueue() 结束游戏。
 */
public class HmcpDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "HmcpDialog";

    /**
     * 移动网络提醒
     */
    public static final int STATE_MOBILE_NETWORK = 5;

    private ScreenOrientation mOrientation;
    private HmcpUIListener mUIListener;
    private OnButtonClickListener mOnButtonClickListener;
    private TextView mTvPromptInfo;
    private Button mBtnYes;
    private Button mBtnNo;
    /**
     * Written by each show(...) call and read in onClick, so a click is judged against the state
     * of the most recent show.
     */
    private int mState;

    public HmcpDialog(Context context, ScreenOrientation orientation, HmcpUIListener uiListener) {
        super(context, R.style.privilin_hmcp_dialog_style);
        mOrientation = orientation;
        mUIListener = uiListener;
        initView();
    }

    private void initView() {
        LogUtils.i(TAG, "==initView==");
        setContentView(R.layout.privilin_hmcp_layout_dialog);
        // 必须选择一个按钮
        setCancelable(false);
        // With cancel and outside touch both off, the dialog can only be closed by one of the two
        // buttons.
        setCanceledOnTouchOutside(false);
        mTvPromptInfo = findViewById(R.id.tvPromptInfo);
        mBtnYes = findViewById(R.id.btnYes);
        mBtnNo = findViewById(R.id.btnNo);
        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            // 竖屏时对话框窄一些
            int width = (int) getContext().getResources().getDimension(mOrientation == ScreenOrientation.PORTRAIT
                    ? R.dimen.privilin_hmcp_common_260dp : R.dimen.privilin_hmcp_common_320dp);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * 显示对话框。
     *
     * @param message  提示信息
     * @param positive “是”按钮文字
     * @param negative “否”按钮文字，为空时只显示“是”按钮
     * @param state    提醒类型，如 5 移动网络、7 排队
     */
    public void show(String message, String positive, String negative, int state) {
        LogUtils.i(TAG, "==show== state:" + state + " message:" + message);
        mState = state;
        mTvPromptInfo.setText(message);
        mBtnYes.setText(positive);
        // Both null and "" hide the No button, leaving a single-button prompt.
        if (TextUtils.isEmpty(negative)) {
            mBtnNo.setVisibility(View.GONE);
        } else {
            mBtnNo.setText(negative);
            // The dialog instance can be shown again, so the button is made visible here in case
            // an earlier call hid it.
            mBtnNo.setVisibility(View.VISIBLE);
        }
        show();
        // Runs after show() so that Yes has focus once the window is on screen.
        mBtnYes.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callbacks means the dialog closes even when no listener is set.
        dismiss();
        if (v.getId() == R.id.btnYes) {
            LogUtils.i(TAG, "==onYesClick== state:" + mState);
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onYesClick();
            }
        } else if (v.getId() == R.id.btnNo) {
            LogUtils.i(TAG, "==onNoClick== state:" + mState);
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onNoClick();
            }
            // Only a No click in state 5 exits. onNoClick has already run by this point, so the
            // listener is notified before the exit call.
            if (mState == STATE_MOBILE_NETWORK && mUIListener != null) {
                mUIListener.onExitQueue();
            }
        }
    }

    public interface OnButtonClickListener {
        void onYesClick();

        void onNoClick();
    }
}
