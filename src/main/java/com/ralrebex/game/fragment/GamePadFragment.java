/*
 * Shows the gamepad purchase page as a tab. The layout supplies two image views, which a
 * GamePadPresenter (built with this fragment as its IGamePadView) reaches through getBuyView and
 * getBuyReasonView. The presenter is started on each onStart and again on retryRequest. Page
 * visits are reported to StatService between onResume and onPause. A jump index set by
 * setFromIndex is kept until the fragment is hidden from the user, and is then reset.
 */
package com.ralrebex.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.IGamePadView;
import com.ralrebex.game.presenter.GamePadPresenter;

public class GamePadFragment extends BaseFragment<GamePadPresenter> implements IGamePadView {

    /**
     * Sentinel for mFromIndex meaning no jump source is recorded; getJumpIndex returns it after
     * clearJumpIndex.
     */
    public static int NORMAL_INDEX = -1;

    private ImageView mBuyView;
    private ImageView mBuyReasonView;

    private int mFromIndex = NORMAL_INDEX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GamePadPresenter(this);
        // Content starts unfocusable; the presenter can turn focus on later through
        // setContentCanFocusable.
        focusable = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page drops any recorded jump index, so a later visit reads NORMAL_INDEX
        // unless setFromIndex is called again first.
        if (!isVisibleToUser) {
            if (mFromIndex != NORMAL_INDEX) {
                clearJumpIndex();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getContext(), GamePadFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(), GamePadFragment.class.getSimpleName());
    }

    @Override
    public void retryRequest() {
        presenter.start();
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_gamepad, container, false);
        mBuyView = (ImageView) contentView.findViewById(R.id.game_pad_buy);
        mBuyReasonView = (ImageView) contentView.findViewById(R.id.game_pad_buy_reason);
        return contentView;
    }
    @Override
    public int getTitlePosition() {
        // Places this page under the mine tab position defined by MainFragment.
        return MainFragment.TAB_MINE_INDEX;
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public ImageView getBuyView() {
        return mBuyView;
    }

    @Override
    public ImageView getBuyReasonView() {
        return mBuyReasonView;
    }

    @Override
    public void setContentCanFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setFromIndex(int fromIndex) {
        this.mFromIndex = fromIndex;
    }

    public int getJumpIndex() {
        return mFromIndex;
    }

    public void clearJumpIndex() {
        mFromIndex = NORMAL_INDEX;
    }
}
