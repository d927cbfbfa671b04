/*
 * Shows a scrollable tutorial page with a button and an image, hosted inside a parent fragment
 * that must implement MainJumpListener. TutorialPresenter is started on each onStart and again on
 * retry, and works with the image through getTutorialView and setPictureCanFocus. D-pad up on the
 * button first scrolls back to the top and only then moves focus to the title. The parent can ask
 * whether D-pad down should be consumed and then move focus to the button.
 */
package com.ralrebex.game.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.ITutorialView;
import com.ralrebex.game.presenter.TutorialPresenter;
import com.ralrebex.game.util.LogUtils;

public class TutorialFragment extends BaseFragment<TutorialPresenter>
        implements ITutorialView, View.OnClickListener, View.OnKeyListener {

    private static final String TAG = "TutorialFragment";

    private ScrollView mScrollView;
    private Button mBuyGamePad;
    private ImageView mTutorialImg;

    private MainJumpListener mMainJumpListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent is checked in onCreate, so a host that does not implement MainJumpListener
        // fails as soon as the fragment is created.
        presenter = new TutorialPresenter(this);
        Fragment fragment = getParentFragment();
        if (fragment instanceof MainJumpListener) {
            mMainJumpListener = (MainJumpListener)fragment;
        } else {
            throw new IllegalArgumentException("TutorialFragment, Fragment must implement MainJumpListener ");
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
        StatService.onPageStart(getContext(), TutorialFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(), TutorialFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mMainJumpListener = null;
    }

    @Override
    public ImageView getTutorialView() {
        return mTutorialImg;
    }

    @Override
    public void setPictureCanFocus() {
        mTutorialImg.setFocusable(true);
        mTutorialImg.setFocusableInTouchMode(true);

        // Once the image is focusable, pressing down on the button moves focus to it.
        mBuyGamePad.setNextFocusDownId(R.id.tutorial_img);
    }

    @Override
    public void retryRequest() {
        presenter.start();
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        mScrollView = (ScrollView) contentView.findViewById(R.id.tutorial_scroll_view);
        mBuyGamePad = (Button) contentView.findViewById(R.id.tutorial_buy_game_pad);
        mTutorialImg = (ImageView) contentView.findViewById(R.id.tutorial_img);

        mBuyGamePad.setOnClickListener(this);
        mBuyGamePad.setOnKeyListener(this);

        return contentView;
    }

    @Override
    public int getTitlePosition() {
        // This page is not tied to any title tab.
        return MainFragment.TAB_INVALID_INDEX;
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "jump to game pad page");
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        LogUtils.d(TAG, "onKey, keyCode = "+keyCode+", action = "+action);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    int scrollY = mScrollView.getScrollY();
                    LogUtils.d(TAG, "scrollY = "+scrollY);
                    // One press jumps straight to the top; for example, scrollY 240 scrolls by
                    // -240, and only a press at scrollY 0 moves focus to the title.
                    if (scrollY > 0) {
                        mScrollView.scrollBy(0, -scrollY);
                    } else {
                        focusTitle();
                    }
                    // Only the down event is consumed; the matching up event returns false below.
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    public boolean shouldConsumeDpadDown() {
        int vis = mLoadingFailed.getVisibility();
        LogUtils.d(TAG, "vis = "+vis);

        // D-pad down is taken only while the loading-failed view is not VISIBLE, for example when
        // it is GONE or INVISIBLE.
        return vis != View.VISIBLE;
    }

    public void consumeDpadDown() {
        mBuyGamePad.requestFocus();
    }
}
