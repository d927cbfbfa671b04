/*
 * Drives the TV game UI around a TelevisionVideoView: the settings popup, the resolution-switch
 * notice, the quit prompt, the tips overlay and the gamepad input mode. When the first frame
 * arrives, a handler message runs initButtonMapping. It parses the "key_map_content_tv" metadata
 * into key mappings and display flags, marks mapping as initialised, then either shows the mouse
 * popup or applies the input mode. setButtonMappingMode does nothing until that initialisation has
 * happened. Sound is turned down while the mouse or key-map windows are shown and turned back up
 * when they close. The mouse step chosen in the settings seek bar is pushed to the video view and
 * kept in SettingDataUtils.step.
 */
package com.example.saas_ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.example.saas_ui.UIcode.HmcpUIManager;
import com.example.saas_ui.UIcode.utils.SettingDataUtils;
import com.example.saas_ui.widgets.ButtonMappingView;
import com.example.saas_ui.widgets.QuitGamePromptView;
import com.example.saas_ui.widgets.SwitchingResView;
import com.example.saas_ui.widgets.TipsView;
import com.privilin.hmcp.beans.ButtonMapContent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.CountlyUtil;
import com.ralrebex.game.util.LogUtils;
import com.privilin.hmcp.widgets.TelevisionVideoView;

import java.lang.ref.WeakReference;
import java.util.List;

public class TVUIManager extends HmcpUIManager {
    private final static String TAG = "TVUIManager";
    private TelevisionVideoView mTvVideoView;
    private ButtonMappingView mButtonMappingView = null;
    private SwitchingResView mSwitchingResView;
    private TipsView mTipsView;
    private QuitGamePromptView mQuitGamePromptView;
    /**
     * Mode the video view is currently set to; switchInputMode toggles it between mouse mode and
     * mGamePadMode.
     */
    private int mCurrentInputMode;
    /**
     * Non-mouse mode to return to: GAMEPAD_MODE_MAP when a first mapping was loaded, otherwise
     * GAMEPAD_MODE_NONE.
     */
    private int mGamePadMode;
    private List<ButtonMappings> mButtonMappingsList;
    private ButtonMappings mCurrentButtonMappings;
    private Handler mTVHandler;
    /**
     * Becomes true once initButtonMapping has run, whether or not parsing succeeded, and gates
     * both setButtonMappingMode and re-initialisation.
     */
    private boolean mButtonMappingInit;
    private int mCurrentMappingId;
    private String mNoGamepadPrompt = null;
    private String mGamepadRemovedPrompt = null;
    /**
     * Defaults kept when the metadata is empty or fails to parse: tips shown, no mouse popup, no
     * key-map window.
     */
    private boolean mShowTips = true;
    private boolean mShowTipsWindow = false;
    private boolean mShowMaps = false;

    public final static int MSG_INIT_BUTTON_MAPPING = 0;
    public final static int MSG_SHOW_POP_WINDOWS_MOUSE = 4;
    public final static int MSG_HID_POP_WINDOWS_MOUSE = 5;
    public final static int MSG_BTN_MAP_WINDOWS_SHOW = 6;
    public final static int MSG_BTN_MAP_WINDOWS_HID = 7;
    public final static int MSG_SHOW_BUTTONS = 8;
    public final static int MSG_SWITCH_BUTTON_MAPPINGS = 9;
    public final static int MSG_SET_CURRENT_INPUT_MODE = 10;

    /**
     * Leaves every field unset; init must be called before the manager is used.
     */
    protected TVUIManager() {
    }

    public TVUIManager(TelevisionVideoView videoView) {
        init(videoView);
    }

    public void init(TelevisionVideoView videoView) {
        super.init(videoView);
        // mTvVideoView must be set before initView, which may push the saved step to it. The
        // handler is created on the calling thread's looper.
        mTvVideoView = videoView;
        mTVHandler = new TVHandler(this);
        initView();
    }

    @Override
    protected void initSettingsView() {
        // This manager is registered as the settings view's listener, so seek bar and switch
        // changes arrive at onSeekBarChange and onSwitchChange.
        mSettingsView = new SettingsViewTv(getContext());
        mSettingsView.setSettingsClickListener(this);

        addSettingView(mSettingsView);
    }

    private void initView() {
        Context context = getContext();
        mNoGamepadPrompt = context.getString(R.string.STR_NO_GAMEPAD_EXISTED);

        mGamepadRemovedPrompt = context.getString(R.string.STR_GAMEPAD_REMOVED);


        mSwitchingResView = new SwitchingResView(getContext());

        mQuitGamePromptView = new QuitGamePromptView(getContext());
        if (mQuitGamePromptView != null) {
            mQuitGamePromptView.setOnQuitGameListener(new QuitGamePromptView.onQuitGameListener() {
                @Override
                public void onQuitGame(boolean isconfirm) {
                    if (isconfirm) {
                        ExitGame();
                    }
                }
            });
        }
        // A negative saved step, such as the unset -1, is not pushed, so the video view keeps its
        // own default; SettingsViewTv shows 10 in that case.
        step = SettingDataUtils.step;
        if (step >= 0) {
            mTvVideoView.setMouseMoveStep(step);
        }
    }

    private void initTipsView() {
        // Built on first use. It gets the handler so it can post messages to TVHandler.
        mTipsView = new TipsView(getContext());
        mTipsView.setHandler(mTVHandler);
        mTvVideoView.addView(mTipsView);
        mTipsView.setText("");
    }


    private void setTipsViewImage(int resId) {
        if (mTipsView != null) {
            mTipsView.setImageSrc(resId);
        }
    }

    private void showTipsView(int resId) {
        if (mTipsView == null) {
            initTipsView();
        }

        setTipsViewImage(resId);
        mTipsView.setViewVisibility(View.VISIBLE);
    }

    private void hidTipsView() {
        if (mTipsView != null) {
            // INVISIBLE hides the overlay but keeps its place in the layout.
            mTipsView.setViewVisibility(View.INVISIBLE);
        }
    }

    public void showMousePopWindows() {
        if (mTipsView == null) {
            initTipsView();
        }
        if (mTipsView != null) {
            mTipsView.showMousePopWindows(mTvVideoView);
        }
    }

    public void hideMousePopWindows() {
        if (mTipsView != null) {
            mTipsView.dismissMousePopWindows();
        }
    }

    private void hideButtonMapping() {
        if (mButtonMappingView != null) {
            mButtonMappingView.hide();
        }
    }

    @Override
    public void onExitGame() {
        if (mQuitGamePromptView != null) {
            mQuitGamePromptView.show(mTvVideoView);
        }
    }

    /**
     * Last mouse step chosen in the settings; -1 until restored or changed.
     */
    public int step = -1;
    @Override
    public void onSeekBarChange(int progress) {
        // The step is applied to the video view at once and saved to the static
        // SettingDataUtils.step, so a later manager restores it in initView; e.g. progress 4 gives
        // step 4.
        step = progress;
        mTvVideoView.setMouseMoveStep(progress);
        SettingDataUtils.step = progress;
    }

    @Override
    public void onSwitchChange(int resId, boolean checked) {
        // Only the key-map switch is handled, and only turning it on does anything: the mappings
        // the video view reports are logged.
        if (R.id.swKeyMap == resId) {
            if (checked) {
                List<?> mMappingsList = mTvVideoView.getButtonMappings();
                if (mMappingsList == null || mMappingsList.size() == 0 ) {
                    LogUtils.e(TAG,"onSwitchChange:list为空或Json格式不正确");
                } else {
                    LogUtils.e(TAG,"onSwitchChange:" + mMappingsList.get(0).toString());
                }
            }
        }
    }

    /**
     * 初始化手柄按键映射
     */
    private void initButtonMapping() {
        // The metadata mode values are 1 for remote, 2 for mouse and 4 for key mapping; both modes
        // start at NONE.
        String content = getMetaInfoByKey("key_map_content_tv");
        // 1: 遥控器模式, 2: 鼠标模式, 4: 按键映射模式
        mGamePadMode = TelevisionVideoView.GAMEPAD_MODE_NONE;
        mCurrentInputMode = TelevisionVideoView.GAMEPAD_MODE_NONE;
        if (!TextUtils.isEmpty(content)) {
            try {
                ButtonMapContent buttonMapContent = JSON.parseObject(content, ButtonMapContent.class);

                LogUtils.e(TAG, "default mode: " + buttonMapContent.defaultMouseMode);
                LogUtils.e(TAG, "showTips mode: " + buttonMapContent.showTips);
                LogUtils.e(TAG, "showTipsWindow mode: " + buttonMapContent.showTipsWindow);
                LogUtils.e(TAG, "showMaps mode: " + buttonMapContent.showMaps);
                mShowTips = buttonMapContent.showTips;
                mShowTipsWindow = buttonMapContent.showTipsWindow;
                mShowMaps = buttonMapContent.showMaps;
                mButtonMappingsList = buttonMapContent.buttonMappingsList;

                // The first mapping in the list becomes current, with index 0, and moves the
                // gamepad mode to MAP.
                if (mButtonMappingsList != null && mButtonMappingsList.size() > 0) {
                    mCurrentMappingId = 0;
                    mCurrentButtonMappings = mButtonMappingsList.get(mCurrentMappingId);
                    LogUtils.e(TAG, "current button mappings: " + mCurrentButtonMappings.toString());
                    if (mCurrentButtonMappings != null) {
                        mGamePadMode = TelevisionVideoView.GAMEPAD_MODE_MAP;
                        mTvVideoView.setButtonMapping(mCurrentButtonMappings);
                    }
                }
                // With defaultMouseMode and a mapping loaded, the input mode starts as MOUSE while
                // mGamePadMode is MAP, so one switchInputMode call goes to MAP.
                if (buttonMapContent.defaultMouseMode) {
                    mCurrentInputMode = TelevisionVideoView.GAMEPAD_MODE_MOUSE;
                } else {
                    mCurrentInputMode = mGamePadMode;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                CountlyUtil.recordErrorEvent("VolleyManager::parseResponse::" + exception.toString());
            }
        }
        // Set even when the content is empty or broken, so the first-frame trigger never runs this
        // again.
        mButtonMappingInit = true;
        // When the mouse popup is shown, the input mode is applied later, when
        // MSG_HID_POP_WINDOWS_MOUSE arrives; otherwise it is applied straight away through the
        // handler.
        if (mShowTipsWindow) {
            mTVHandler.sendEmptyMessage(MSG_SHOW_POP_WINDOWS_MOUSE);
        } else {
            mTVHandler.sendEmptyMessage(MSG_SET_CURRENT_INPUT_MODE);
        }
    }

    private void setButtonMappingMode(int mode) {
        if (mButtonMappingInit) {
            LogUtils.d(TAG, "set button mapping mode: " + mode);
            mCurrentInputMode = mode;
            mTvVideoView.setButtonMappingMode(mCurrentInputMode);
            // Mouse mode shows the mouse tip with empty text. Any other mode shows the gamepad tip
            // and, for MAP with mShowMaps, asks for the key-map window.
            if (mCurrentInputMode == TelevisionVideoView.GAMEPAD_MODE_MOUSE) {
                if (mShowTips) {
                    showTipsView(R.mipmap.privilin_hmcp_tips_mouse);
                    mTipsView.setText("");
                }
            } else {
                if (mShowTips) {
                    showTipsView(R.mipmap.privilin_hmcp_tips_gamepad);
                }
                if (mCurrentInputMode == TelevisionVideoView.GAMEPAD_MODE_MAP && mShowMaps) {
                    mTVHandler.sendEmptyMessage(MSG_BTN_MAP_WINDOWS_SHOW);
                    // The switch-layout hint appears only with at least two mappings and only if
                    // the tips view exists, which it may not when mShowTips is false.
                    if (mButtonMappingsList.size() >= 2 && mTipsView != null) {
                        mTipsView.setText("start键切换键位");
                    }
                }
            }
        }
    }

    public void switchInputMode() {
        // If mGamePadMode is NONE, this alternates between NONE and MOUSE.
        if (mCurrentInputMode == mGamePadMode) {
            setButtonMappingMode(TelevisionVideoView.GAMEPAD_MODE_MOUSE);
        } else {
            setButtonMappingMode(mGamePadMode);
        }
    }

    public void turnOnSound() {
        mTvVideoView.turnOnSound();
    }

    public void turnDownSound() {
        mTvVideoView.turnDownSound();
    }

    @Override
    protected void onFirstFrameArrival() {
        super.onFirstFrameArrival();
        // Mapping is set up once, after video starts, and through the handler rather than inside
        // this callback.
        if (!mButtonMappingInit) {
            mTVHandler.sendEmptyMessage(MSG_INIT_BUTTON_MAPPING);
        }
    }

    @Override
    protected void showPopupWindow() {
        // The settings popup is shown only while the settings view is not marked hidden.
        if (mSettingsView != null && !mSettingsView.isHide) {
            mSettingsView.showPopupWindow(mTvVideoView);
        }
    }

    @Override
    protected void playClose(String s) {
        hideSwitchingResView();
    }

    @Override
    public void showSwitchingResView(String resolution, boolean isModelInfo) {
        if (mSwitchingResView != null) {
            mSwitchingResView.show(mTvVideoView, resolution, isModelInfo);
        }
    }

    public void hideSwitchingResView() {
        if (mSwitchingResView != null) {
            mSwitchingResView.hide();
        }
    }

    private void showButtonMapping() {
        // No key-map view is ever made, so nothing covers the game: the sound goes up again.
        if (mButtonMappingView == null) {
            mTVHandler.sendEmptyMessage(MSG_BTN_MAP_WINDOWS_HID);
        }
    }

    /**
     * Holds the manager weakly, so pending messages do not keep it alive; once it has been
     * collected, messages are dropped.
     */
    private static class TVHandler extends Handler {
        private final WeakReference<TVUIManager> mManager;

        public TVHandler(TVUIManager manager) {
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mManager.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INIT_BUTTON_MAPPING:
                    mManager.get().initButtonMapping();
                    break;
                case MSG_BTN_MAP_WINDOWS_SHOW:
                    mManager.get().turnDownSound();
                    mManager.get().showButtonMapping();
                    break;
                case MSG_SWITCH_BUTTON_MAPPINGS: {
                    // arg1 is an index into mButtonMappingsList and becomes the current mapping
                    // id; an index outside the list throws.
                    mManager.get().mCurrentMappingId = msg.arg1;
                    ButtonMappings buttonMappings =
                            mManager.get().mButtonMappingsList.get(msg.arg1);
                    LogUtils.e(TAG, "select button mapping: " + buttonMappings.mappingName);
                    mManager.get().mCurrentButtonMappings = buttonMappings;
                    super.handleMessage(msg);
                    break;
                }
                case MSG_BTN_MAP_WINDOWS_HID:
                    mManager.get().turnOnSound();
                    break;
                case MSG_SHOW_POP_WINDOWS_MOUSE:
                    mManager.get().turnDownSound();
                    mManager.get().showMousePopWindows();
                    break;
                // Fires when the mouse popup closes: sound comes back and the input mode deferred
                // by initButtonMapping is applied.
                case MSG_HID_POP_WINDOWS_MOUSE:
                    mManager.get().turnOnSound();
                    mManager.get().setButtonMappingMode(mManager.get().mCurrentInputMode);
                    break;
                case MSG_SET_CURRENT_INPUT_MODE:
                    mManager.get().setButtonMappingMode(mManager.get().mCurrentInputMode);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
