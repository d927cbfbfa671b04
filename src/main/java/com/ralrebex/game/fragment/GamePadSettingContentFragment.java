/*
 * Hosts the gamepad setting flow for one tab position. It keeps the position and image URL given
 * to newInstance, then fills its own R.id.gamepad_content container with a GamePadSettingFragment
 * built from that URL. That child later swaps in GamePadPreSettingFragment through this fragment's
 * child manager, which is why hideTutorial looks the page up there by tag.
 */
package com.ralrebex.game.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.util.LogUtils;

public class GamePadSettingContentFragment extends BaseFragment {

    private static final String TAG = "GamePadSettingContentFragment";

    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_IMAGE_URL = "arg_image_url";

    private int position;
    private String imageUrl;

    public static GamePadSettingContentFragment newInstance(int position, String imageUrl) {
        GamePadSettingContentFragment fragment = new GamePadSettingContentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, so instances are expected to come from newInstance; a missing
        // position reads as -1.
        Bundle args = getArguments();
        imageUrl = args.getString(ARG_IMAGE_URL);
        position = args.getInt(ARG_POSITION, -1);
        LogUtils.d(TAG, "imageUrl:" + imageUrl + ", position:" + position);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getContext(), GamePadSettingFragment.class.getSimpleName() + getTitlePosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(), GamePadSettingFragment.class.getSimpleName() + getTitlePosition());
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public int getTitlePosition() {
        // This position also forms the page name sent to StatService.
        return position;
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamepad_content, container, false);
        // Each new view replaces whatever is in the container with a fresh setting fragment. State
        // loss is allowed, so the commit does not throw if state was already saved.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        addFragment(ft);
        ft.commitAllowingStateLoss();
        return view;
    }

    @Override
    public void retryRequest() {

    }

    private void addFragment(FragmentTransaction transaction) {
        GamePadSettingFragment fragment= GamePadSettingFragment.newInstance(imageUrl);
        // The child shares this fragment's tab layout and action listener, so its focus moves and
        // actions reach the same tab bar and listener.
        fragment.customedTabLayout = customedTabLayout;
        fragment.setMainActionListener(mMainActionListener);
        transaction.replace(R.id.gamepad_content, fragment);
    }

    public void hideTutorial() {
        Fragment gamePadPresetSettingFragment = getChildFragmentManager().findFragmentByTag(GamePadPreSettingFragment.TAG);
        // The instanceof check also covers the case where the pre-setting page is not shown, since
        // the lookup then returns null.
        if (gamePadPresetSettingFragment instanceof GamePadPreSettingFragment) {
            ((GamePadPreSettingFragment) gamePadPresetSettingFragment).hideTutorial();
        }
    }
}
