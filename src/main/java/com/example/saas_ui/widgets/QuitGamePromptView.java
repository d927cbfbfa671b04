/*
 * Builds a yes/no quit prompt in a full-screen focusable popup and reports a confirmed quit
 * through an optional listener. The view and both click handlers are set up once in the
 * constructor; show only displays the popup and moves focus.
 */
package com.example.saas_ui.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.privilin.hmcp.saas_ui.R;
import com.ralrebex.game.util.LogUtils;

/**
 * 退出游戏提示弹窗
 */
public class QuitGamePromptView {

    private static final String __LOG_TAG = "QuitGamePromptView";

    private Context mContext = null;
    /**
     * May stay null; the yes handler checks for that before calling it.
     */
    private onQuitGameListener mListener = null;
    private View mRootView = null;
    private PopupWindow mPopWindow = null;
    private Button yesBtn = null;
    private Button noBtn = null;

    public QuitGamePromptView(Context context) {
        this.mContext = context;
        _initView();
    }

    public void setOnQuitGameListener(onQuitGameListener listener) {
        this.mListener = listener;
    }

    private void _initView() {
        LogUtils.i(__LOG_TAG, "==_initView===");
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.privilin_hmcp_layout_quit_game_window, null);
        yesBtn = (Button) mRootView.findViewById(R.id.quit_btn_yes);
        noBtn = (Button) mRootView.findViewById(R.id.quit_btn_no);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The listener is told first and the popup is dismissed after; this button
                    // always passes true.
                    mListener.onQuitGame(true);
                }
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no button only closes the popup; the listener hears nothing.
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();//获取屏幕宽高
        int h = wm.getDefaultDisplay().getHeight();
        // Sized to the display at construction time, so a later rotation does not resize it.
        mPopWindow = new PopupWindow(mRootView, w, h, true);
        mPopWindow.setFocusable(true);//获取焦点
        mPopWindow.setOutsideTouchable(true);//点击外部隐藏,要设置背景才有效
    }

    public void show(View parent) {
        LogUtils.i(__LOG_TAG, "==show quit game prompt dialog===");
        if (mPopWindow != null) {
            mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            mRootView.setFocusable(true);
            // Focus starts on the no button, so confirming without moving focus cancels instead of
            // quitting.
            noBtn.requestFocus();
        }
    }

    public interface onQuitGameListener {
        void onQuitGame(boolean immediately);
    }

}
