/*
 * Shows a scrollable gamepad setting picture with a button that leads to the pre-setting step. A
 * GamePadSettingPresenter created in onCreate receives the image URL from the arguments, is
 * started on every onStart and reaches the image view through getPictureView. The pre-setting page
 * replaces this fragment in the parent's R.id.gamepad_content container and is pushed on the back
 * stack. Either the button or a "goto_game_pad_setting_page" broadcast received between onCreate
 * and onDestroy triggers this. D-pad up first scrolls back to the top, then moves focus to the tab
 * title.
 */
package com.ralrebex.game.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.IGamePadSettingView;
import com.ralrebex.game.constant.Constants;
import com.ralrebex.game.presenter.GamePadSettingPresenter;
import com.ralrebex.game.util.LogUtils;

public class GamePadSettingFragment extends BaseFragment<GamePadSettingPresenter> implements IGamePadSettingView, View.OnKeyListener {

    public static final String TAG = "GamePadSettingFragment";

    private ImageView mPictureView;
    private Button mSettingGamePad;
    private ScrollView mScrollView;


    /**
     * True until the first onStart, so focus is forced onto the setting button only when the
     * fragment starts again, such as after the pre-setting page is popped.
     */
    private boolean mIsFirst;

    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_IMAGE_URL = "arg_image_url";

    public static GamePadSettingFragment newInstance(String imageUrl) {
        GamePadSettingFragment fragment = new GamePadSettingFragment();
        Bundle args = new Bundle();
        // Always stores position 2, whatever tab hosts this fragment.
        args.putInt(ARG_POSITION, 2);
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GamePadSettingPresenter(this);

        Bundle args = getArguments();
        if (args != null) {
            String imageUrl = args.getString(ARG_IMAGE_URL);
            presenter.setImageUrl(imageUrl);

        }

        // Registered here and unregistered in onDestroy, so the receiver stays live for the whole
        // fragment lifetime, including while its view is replaced by the pre-setting page.
        getContext().registerReceiver(receiver,new IntentFilter("goto_game_pad_setting_page"));

        mIsFirst = true;
    }

    @Override
    public int getTitlePosition() {
        return MainFragment.TAB_INVALID_INDEX;
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamepad_setting, container, false);
        mScrollView = (ScrollView) view.findViewById(R.id.gamepad_setting_scroll_view);
        mPictureView = (ImageView) view.findViewById(R.id.gamepad_setting_img);
        mSettingGamePad = (Button) view.findViewById(R.id.btn_setting_gamepad);
        mSettingGamePad.setOnKeyListener(this);

        mSettingGamePad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusTitle();
                GamePadPreSettingFragment gamePadPresetSettingFragment = new GamePadPreSettingFragment();
                gamePadPresetSettingFragment.customedTabLayout = customedTabLayout;
                gamePadPresetSettingFragment.setMainActionListener(mMainActionListener);
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                // Replacing inside the parent's container under this tag lets the receiver and the
                // parent find the page later; the back stack entry lets back return here.
                ft.replace(R.id.gamepad_content, gamePadPresetSettingFragment, GamePadPreSettingFragment.TAG);
                ft.addToBackStack(TAG);
                ft.commitAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void retryRequest() {

    }

    @Override
    public ImageView getPictureView() {
        return mPictureView;
    }

    @Override
    public void setPictureCanFocus() {
        // Lets D-pad focus land on the picture, in both key mode and touch mode.
        mPictureView.setFocusable(true);
        mPictureView.setFocusableInTouchMode(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            mSettingGamePad.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getContext(), GamePadSettingFragment.class.getSimpleName() + presenter.getPosition());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(), GamePadSettingFragment.class.getSimpleName() + presenter.getPosition());
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        LogUtils.d(TAG, "onKey, keyCode = " + keyCode + ", action = " + action);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && action == KeyEvent.ACTION_DOWN) {
            int sy = mScrollView.getScrollY();
            LogUtils.d(TAG, "scrollY = " + sy);
            // Scrolls by the negative offset to reach the top in one step: scrollY 300 gives
            // scrollBy(0, -300). Only at 0 does up move focus to the title.
            if (sy > 0) {
                mScrollView.scrollBy(0, -sy);
                return true;
            } else {
                focusTitle();
                return true;
            }
        }

        return false;
    }

    /**
     * When content is focusable, jumps the scroll view back to the top; returns true exactly when
     * focusable is false.
     */
    public boolean consumeDownAction() {
        if(focusable){
            int sy = mScrollView.getScrollY();
            LogUtils.d(TAG, "scrollY = " + sy);
            if (sy > 0) {
                mScrollView.scrollBy(0, -sy);
            }
        }
        return !focusable;
    }

    @Override
    public boolean useSelfView() {
        return true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("goto_game_pad_setting_page")){
                // Resets the shared questionnaire page marker, then skips the switch if the
                // pre-setting page is already in the parent's child manager, so repeated
                // broadcasts do not stack duplicate pages.
                Constants.questionnaireSpecialPage = -1;
                if (getParentFragment().getChildFragmentManager().findFragmentByTag(GamePadPreSettingFragment.TAG) != null) {
                    return;
                }
                focusTitle();
                GamePadPreSettingFragment gamePadPresetSettingFragment = new GamePadPreSettingFragment();
                gamePadPresetSettingFragment.customedTabLayout = customedTabLayout;
                gamePadPresetSettingFragment.setMainActionListener(mMainActionListener);
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(R.id.gamepad_content, gamePadPresetSettingFragment, GamePadPreSettingFragment.TAG);
                ft.addToBackStack(TAG);
                ft.commitAllowingStateLoss();
            }

        }
    };
}
