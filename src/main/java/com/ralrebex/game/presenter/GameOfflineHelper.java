/*
 * Shows a game-offline panel with a single button and sends both its click and a released Back key
 * to the listener's hideGameOffline, passing the type, game id and position stored by the last
 * showGameOffline call. init() must run first to bind the button, since showGameOffline and
 * requestFocus use it. The button label depends on whether the panel was opened from a category
 * detail page or a game detail page.
 */
package com.ralrebex.game.presenter;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.util.LogUtils;

/**
 * 游戏下线帮助类
 *
 */
public class GameOfflineHelper extends TopViewBaseHelper<MainJumpListener> implements View.OnClickListener, View.OnKeyListener {

    private static final String TAG = "GameOfflineHelper";

    /**
     * Type，分类详情页
     */
    public static final int GAME_OFFLINE_TYPE_CATEGORY_DETAIL = 100;

    /**
     * Type，游戏详情页
     */
    public static final int GAME_OFFLINE_TYPE_GAME_DETAIL_INFO = 101;

    /**
     * 游戏玩耍其他游戏按钮
     */
    private Button mPlayOtherGameButton;

    /**
     * 下线页面类型
     */
    private int mType;

    public GameOfflineHelper(MainJumpListener listener) {
        super(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.game_offline;
    }

    @Override
    public void init() {
        // Binds the button and sets both listeners on it; every later method that uses
        // mPlayOtherGameButton relies on this having run.
        mPlayOtherGameButton = (Button) mRootView.findViewById(R.id.game_offline_btn_play_other_game);

        mPlayOtherGameButton.setOnClickListener(this);
        mPlayOtherGameButton.setOnKeyListener(this);
    }

    private long mGameId;

    private String mGameName;

    private int mPosition;

    /**
     * 显示游戏下线view
     */
    public void showGameOffline(int type, long gameId, String gameName, int position) {
        // Stores the values used by the later hideGameOffline call and moves focus to the button.
        updateView(type);

        this.mGameId = gameId;
        this.mGameName = gameName;
        this.mPosition = position;
        mPlayOtherGameButton.requestFocus();
    }

    public void requestFocus() {
        mPlayOtherGameButton.requestFocus();
    }

    /**
     * 更新View
     */
    private void updateView(int type) {
        // The text is set only when the type changes; mType starts at 0, so the first call with
        // either known type sets it, while an unknown type is recorded without changing the text.
        if (mType != type) {
            if (type == GAME_OFFLINE_TYPE_CATEGORY_DETAIL) {
                mPlayOtherGameButton.setText(R.string.game_offline_to_play_other_game);
            } else if (type == GAME_OFFLINE_TYPE_GAME_DETAIL_INFO) {
                mPlayOtherGameButton.setText(R.string.game_offline_enter_tip);
            }
            mType = type;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_offline_btn_play_other_game:
                // 去玩其他游戏
                mListener.hideGameOffline(mType, mGameId, mPosition);
                break;
            default:
                break;
        }
    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        LogUtils.d(TAG, "keyCode = " + keyCode + ", action = " + action);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed on both key down and key up, so it goes no further, but the
                // listener is called only on release, once per press.
                if (action == KeyEvent.ACTION_UP) {
                    mListener.hideGameOffline(mType, mGameId, mPosition);
                }
                return true;
            default:
                break;
        }

        return false;
    }
}
