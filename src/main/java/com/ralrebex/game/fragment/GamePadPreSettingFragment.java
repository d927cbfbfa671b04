/*
 * Shows the step before gamepad setup: two tip layouts, one of which is picked by the stored
 * random code, and a start button and a tutorial button. Each button opens a dialog with this
 * fragment as its target. Both buttons route key events through onKey, where back pops the
 * parent's child back stack and D-pad up sends focus to the tab title. Focus starts on the start
 * button at onStart, and hideTutorial moves it to the tutorial button.
 */
package com.ralrebex.game.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.util.LogUtils;

public class GamePadPreSettingFragment extends BaseFragment implements View.OnKeyListener, View.OnClickListener {

    public static final String TAG = "GamePadPreSettingFragment";


    private TextView tvPreTip;
    private TextView tvPreTip2;

    private Button btnStart;
    private Button btnTutorial;

    private LinearLayout llTip;
    private LinearLayout llTip2;

    /**
     * Code read from the "account" preferences; it is -1 when none is stored, and it is sent as
     * text with the start event.
     */
    private int mRandomCode = -1;


    @Override
    public int getTitlePosition() {
        return MainFragment.TAB_INVALID_INDEX;
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamepad_pre_setting, container, false);
        tvPreTip = (TextView) view.findViewById(R.id.tv_gamepad_pre_tip);
        tvPreTip2 = (TextView) view.findViewById(R.id.tv_gamepad_pre_tip2);
        btnStart = (Button) view.findViewById(R.id.btn_start);
        btnTutorial = (Button) view.findViewById(R.id.btn_tutorial);
        llTip = (LinearLayout) view.findViewById(R.id.ll_tip);
        llTip2 = (LinearLayout) view.findViewById(R.id.ll_tip2);

        SharedPreferences preferences = getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        mRandomCode = preferences.getInt("gamepad_random_code", -1);
        // Code 2 swaps the first tip layout for the second; any other value, including the -1
        // default, keeps the visibility set by the layout.
        if(mRandomCode == 2){
            llTip.setVisibility(View.GONE);
            llTip2.setVisibility(View.VISIBLE);
        }

        btnStart.setOnClickListener(this);
        btnTutorial.setOnClickListener(this);
        btnStart.setOnKeyListener(this);
        btnTutorial.setOnKeyListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        btnStart.requestFocus();
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public void retryRequest() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name joins GamePadSettingFragment with TAB_INVALID_INDEX, so this page reports
        // under the same name prefix as the setting page.
        StatService.onPageStart(getContext(), GamePadSettingFragment.class.getSimpleName() + getTitlePosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(), GamePadSettingFragment.class.getSimpleName() + getTitlePosition());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                GamePadStartSettingFragment fragment = new GamePadStartSettingFragment();
                // The two request codes tell the two dialogs apart in this target fragment.
                fragment.setTargetFragment(this, MainFragment.GAMEPAD_START_SETTING_CODE);
                fragment.show(getFragmentManager(), "GamePadStartSettingFragment");
                // Reports the start action with event code 0, then sends the random code as a
                // string, so -1 becomes "-1".
                NetworkImp.getInstance().uploadGamePadConfigEvent(getContext(), 0);
                NetworkImp.getInstance().uploadGamePadSettingInfo(getContext(),mRandomCode + "");
                break;
            case R.id.btn_tutorial:
                GamePadTutorialFragment tutorialFragment = new GamePadTutorialFragment();
                tutorialFragment.setTargetFragment(this, MainFragment.GAMEPAD_TUTORIAL_CODE);
                tutorialFragment.show(getFragmentManager(), GamePadTutorialFragment.TAG);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        LogUtils.d(TAG, "onKey, keyCode = " + keyCode + ", action = " + action);
        // Back is consumed on both press and release, so the default back handling never sees it.
        // Only the release pops the entry that GamePadSettingFragment pushed, which restores that
        // fragment in the container.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                focusTitle();
                getParentFragment().getChildFragmentManager().popBackStack();
            }
            return true;
        }
        // Up on press leaves the buttons for the tab title; other keys fall through to the
        // buttons' normal handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && action == KeyEvent.ACTION_DOWN) {
            focusTitle();
            return true;
        }

        return false;
    }

    public void hideTutorial() {
        LogUtils.d(TAG, "hideTutorial.......");
        focusTitle();
        btnTutorial.requestFocus();
    }
}
