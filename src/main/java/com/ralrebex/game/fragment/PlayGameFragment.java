/*
 * Runs one streamed game session inside a fragment and keeps a paywall timer beside it. The view
 * is built in layers: a key-remapping container holding the video view, then the purchase overlay,
 * the settings panel and a top layer for the exit-reason screen; the video view gets the user
 * credentials and the start bundle and begins playing while the view is built. Player callbacks
 * are logged and mostly forwarded to an optional extra listener, and some of them also end the
 * game, switch the input mode or restore a saved stream rate. One Handler holds the timer:
 * timeCount clears it and schedules the purchase overlay after the trial minutes, or after the VIP
 * expiry plus extra game minutes. Menu, back and start keys open the settings panel, whose
 * sensitivity and rate choices are saved to shared preferences that onCreate reads back.
 */
package com.ralrebex.game.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.example.saas_ui.TVUIManager;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.widgets.TelevisionVideoView;
import com.ralrebex.game.R;
import com.ralrebex.game.model.GameExitReasonModel;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.presenter.ChooseExitGameReasonHelper;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.util.DeviceUtils;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.ToastUtils;
import com.ralrebex.game.view.InGamePurchaseView;
import com.ralrebex.game.view.SettingPanel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the player listener and as the key listener for both the wrapper and the video view;
 * the system UI visibility callback only logs.
 */
public class PlayGameFragment extends BaseFragment implements HmcpPlayerListener, View
        .OnSystemUiVisibilityChangeListener, View.OnKeyListener {
    private final static String TAG = "PlayGameFragment";
    private TelevisionVideoView mGameVideoView;
    private TVUIManager mUIManager;
    private long mGameId;
    private static final String SP_NAME = "hm_game";
    public static final String SP_KEY_SENSITIVITY = "mouse_sensitivity";
    public static final String SP_KEY_PLAY_RATE = "play_rate";
    private static final String CONFIG_INFO = "123";

    private ResolutionInfo mCurrResolutionInfo;
    private List<ResolutionInfo> mResolutionInfoList;
    private SettingPanel mSettingPanel;
    private ChooseExitGameReasonHelper mChooseExitGameReasonHelper;
    private FrameLayout mTopView;
    /**
     * Taken once the view is built; shouldShowExitGameReasonChoose measures play time from it.
     */
    private Date mStartTime;
    /**
     * Peak bit rate string last picked in settings and stored under SP_KEY_PLAY_RATE; empty when
     * nothing was saved, which turns off the rate restore in parseRateInfo.
     */
    private String mLastPlayPeakRate;

    /**
     * Brightness passed in through the arguments; onResume reapplies it to the app when the
     * current system brightness is not above it.
     */
    private int systemBrightness;
    // 刚进入Activity 时系统亮度
    private static final String KEY_SYSTEM_BRIGHTNESS = "key_system_brightness";

    /**
     * Mouse move step, 4 when nothing is saved; given to both the video view and the settings
     * panel.
     */
    private int mLastMouseSensitivity;

    private static final String KEY_GAME_ID = "key_game_id";
    private static final String KEY_USER_TOKEN = "key_user_token";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_REMAIN_TRIAL_TIME = "key_remain_trial_time";
    private static final String KEY_GAME_GUIDE_IMAGES = "key_game_guide_images";
    private String mUserToken;
    private String mUserId;
    /**
     * Remaining trial minutes taken from the arguments; timeCount turns them into milliseconds,
     * and showPurchaseView sets them to 0 for non-VIP users, so a later timeCount shows the
     * overlay at once instead of starting a new trial.
     */
    private long trailTimeLeft;
    private static final String KEY_START_BUNDLE = "key_start_bundle";
    /**
     * Start bundle handed to play; when it is null, play is never started and the problem is only
     * logged.
     */
    private Bundle mPlayBundle;
    /**
     * Created in onCreate. Each timeCount and onStop removes everything queued on it, including
     * the delayed input-mode switch.
     */
    private Handler handler;
    /**
     * While true, timeCount returns before it clears or schedules anything, so a runnable that is
     * already queued still fires.
     */
    private boolean dontStartCountTime = false;
    private InGamePurchaseView inGamePurchaseView;

    /**
     * Guide image URLs from the arguments, handed to SettingPanel; the list object is kept and
     * only its contents are replaced.
     */
    private List<String> mOpImgUrls = new ArrayList<>();
    /**
     * Only the first rate event may trigger a switch back to the saved rate.
     */
    private boolean isFirstReceiveRate = true;
    /**
     * Set once the right thumb button has switched the input mode; after that the automatic switch
     * on the first frame is skipped.
     */
    private boolean hasChangedInputModeManually = false;
    private boolean shouldRequestFocus = false;

    public boolean isShouldRequestFocus() {
        return shouldRequestFocus;
    }

    /**
     * May be called before the view exists; the value is stored, and getSubContentView applies it
     * when it creates the video view.
     */
    public void setShouldRequestFocus(boolean shouldRequestFocus) {
        this.shouldRequestFocus = shouldRequestFocus;
        if (mGameVideoView != null) {
            setVideoViewFocus(shouldRequestFocus);
        }
    }

    /**
     * Setting false restarts the timer at once through timeCount, which rebuilds the schedule from
     * scratch. Setting true only blocks later timeCount calls and leaves any pending runnable in
     * place.
     */
    public void setDontStartCountTime(boolean dontStart) {
        LogUtils.i(TAG, "setDontStartCountTime " + dontStart);
        dontStartCountTime = dontStart;
        if (!dontStart) {
            timeCount();
        }
    }

    /**
     * Needs mGameVideoView to be non-null. Focusability is set for both normal and touch mode, so
     * the view takes or gives up focus on both paths.
     */
    private void setVideoViewFocus(boolean request) {
        if (request) {
            mGameVideoView.setFocusable(true);
            mGameVideoView.setFocusableInTouchMode(true);
            mGameVideoView.requestFocus();
        } else {
            mGameVideoView.setFocusable(false);
            mGameVideoView.setFocusableInTouchMode(false);
            mGameVideoView.clearFocus();
        }
    }

    /**
     * Optional second player listener. After their own handling, all callbacks except
     * HmcpPlayerStatusCallback are passed on to it.
     */
    private HmcpPlayerListener hmcpExtraPlayerListener;

    public void setHmcpExtraPlayerListener(HmcpPlayerListener listener) {
        hmcpExtraPlayerListener = listener;
    }


    /**
     * Runs when a scheduled period ends. Users who are not logged in, or not VIP, get the overlay
     * at once. For a VIP user the time left is worked out again from the stored expiry date, so an
     * expiry moved later in the meantime reposts this runnable instead of showing the overlay.
     */
    private Runnable showPurchaseViewRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(TAG, "showPurchaseViewRunnable");
            if (UserApi.isLogin(getContext()) && UserApi.isVIP(getContext())) {
                LogUtils.i(TAG, "showPurchaseViewRunnable isLogin && isVIP");
                // 如果是VIP用户，计算时间
                final String compareStr = UserApi.expirationDate(getContext()) + " 23:59:59";
                //实例化这个类用到的是SimpleDateFormat
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                        .CHINA);
                try {
                    long time = sdf.parse(compareStr).getTime() - System.currentTimeMillis();
                    // A past expiry means the delay that brought us here already held the extra
                    // game minutes (taken off only at endCharge), so the overlay shows now.
                    if (time < 0) {
                        showPurchaseView();
                        return;
                    }
                    // Example: 2 hours left to the end of the expiry day and 30 game minutes give
                    // 7,200,000 + 1,800,000 = 9,000,000 ms until the next check.
                    time += (UserApi.getGameTime(getContext()) * 60L * 1000L);

                    if (time > 0) {
                        handler.postDelayed(showPurchaseViewRunnable, time);
                    } else {
                        showPurchaseView();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    showPurchaseView();
                }
                // Keeps the VIP path from falling through to the unconditional show below.
                return;
            }
            LogUtils.i(TAG, "showPurchaseViewRunnable SHOW ");
            showPurchaseView();
        }
    };

    /**
     * Does nothing until getSubContentView has built the overlay. Charging stops each time the
     * overlay appears, and onPurchaseSuccess starts it again; the value 5 passed to the upload is
     * kept as it stands.
     */
    private void showPurchaseView() {
        if (inGamePurchaseView != null) {
            MainActivityHelper.getInstance().endCharge(getActivity());
            if (!UserApi.isLogin(getContext()) || !UserApi.isVIP(getContext())) {
                trailTimeLeft = 0;
            }
            inGamePurchaseView.show();
            MainActivityHelper.uploadEnterVipParams(getActivity(),
                    5);
        }
    }

    /**
     * After a purchase the overlay is hidden, charging restarts, and timeCount reads the login and
     * VIP state again to build a new schedule.
     */
    private InGamePurchaseView.InGamePurchaseViewCallBack inGamePurchaseViewCallBack =
            new InGamePurchaseView.InGamePurchaseViewCallBack() {
                @Override
                public void onPurchaseSuccess() {
                    inGamePurchaseView.hide();
                    MainActivityHelper.getInstance().startCharge();
                    timeCount();
                }
            };


    /**
     * Packs every start value into the fragment arguments so they survive recreation;
     * remainTrialTime is in minutes, as timeCount multiplies it by 60 * 1000.
     */
    public static PlayGameFragment newInstance(long gameId, final int remainTrialTime, final
    String userId, final String userToken, final ArrayList<String> gameGuideImages, Bundle
                                                       startBundle, final int systemBrightness) {
        PlayGameFragment pg = new PlayGameFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_GAME_ID, gameId);
        args.putInt(KEY_REMAIN_TRIAL_TIME, remainTrialTime);
        args.putString(KEY_USER_ID, userId);
        args.putString(KEY_USER_TOKEN, userToken);
        args.putInt(KEY_SYSTEM_BRIGHTNESS, systemBrightness);
        args.putStringArrayList(KEY_GAME_GUIDE_IMAGES, gameGuideImages);
        args.putBundle(KEY_START_BUNDLE, startBundle);

        pg.setArguments(args);
        return pg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Assumes the arguments exist, so the fragment has to be created through newInstance.
        Bundle bundle = getArguments();
        systemBrightness = bundle.getInt(KEY_SYSTEM_BRIGHTNESS);
        mGameId = bundle.getLong(KEY_GAME_ID);
        mUserId = bundle.getString(KEY_USER_ID);
        mUserToken = bundle.getString(KEY_USER_TOKEN);
        trailTimeLeft = bundle.getInt(KEY_REMAIN_TRIAL_TIME);
        final List<String> gameGuideImages = bundle.getStringArrayList(KEY_GAME_GUIDE_IMAGES);
        // A missing or empty guide list leaves mOpImgUrls empty.
        if (gameGuideImages != null && gameGuideImages.size() > 0) {
            mOpImgUrls.clear();
            mOpImgUrls.addAll(gameGuideImages);
        }
        mPlayBundle = bundle.getBundle(KEY_START_BUNDLE);
        LogUtils.d(TAG, "mPlayBundle:" + mPlayBundle);

        // load mouse sensitivity and peak rate info from shared preferences
        SharedPreferences sp = getSp();
        mLastMouseSensitivity = sp.getInt(SP_KEY_SENSITIVITY, 4);
        mLastPlayPeakRate = sp.getString(SP_KEY_PLAY_RATE, "");
        // Created here so that it exists before onResume's first timeCount and before the
        // first-frame callback posts to it.
        handler = new Handler();
    }

    /**
     * Later views stack above earlier ones: the video wrapper at the bottom, then the purchase
     * overlay, the settings panel, and last mTopView, so the exit-reason screen covers everything.
     * Play starts while the view is being built, so player callbacks can arrive from then on.
     */
    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        LogUtils.d(TAG, "getSubContentView");
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.fragment_play_game,
                container, false);

        FragmentLayoutView need;
        // Remaps key codes before they reach the video view; both it and the video view send keys
        // to onKey.
        need = new FragmentLayoutView(getContext());
        need.setOnKeyListener(this);
        rl.addView(need, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mGameVideoView = new TelevisionVideoView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        need.addView(mGameVideoView, layoutParams);
        // Applies any focus request made through setShouldRequestFocus before the view existed.
        setVideoViewFocus(shouldRequestFocus);

        mGameVideoView.setOnKeyListener(this);
        // The listener and move step are set before startPlay so that no early callback or mouse
        // input is missed.
        mGameVideoView.setHmcpPlayerListener(this);
        mGameVideoView.setMouseMoveStep(mLastMouseSensitivity);
        mUIManager = new TVUIManager(mGameVideoView);

        // The overlay receives the login state as it is when the view is built.
        inGamePurchaseView = new InGamePurchaseView(getContext(), UserApi.isLogin(getContext()));
        RelativeLayout.LayoutParams vipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        vipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(inGamePurchaseView, vipParams);
        inGamePurchaseView.setCallBack(inGamePurchaseViewCallBack);

        mSettingPanel = new SettingPanel(getActivity(), mLastMouseSensitivity, mOpImgUrls);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(mSettingPanel.getView(), layoutParams2);
        mSettingPanel.setCallback(mSettingCallback);

        // The user info has to be on the video view before startPlay, which runs next.
        initUserInfo();
        startPlay();
        mTopView = new FrameLayout(getContext());
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.addView(mTopView, lp);
        mStartTime = new Date();
        return rl;
    }

    @Override
    public boolean useSelfView() {
        return true;
    }

    @Override
    public void retryRequest() {

    }

    @Override
    public void requestFocus() {

    }

    /**
     * Not an override; always returns false and handles nothing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getTitlePosition() {
        return MainFragment.TAB_HOT_INDEX;
    }

    private void initUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = mUserId;
        userInfo.userToken = mUserToken;
        mGameVideoView.setUserInfo(userInfo);
    }

    private void startPlay() {
        LogUtils.i(TAG, "START PLAY");
        if (mPlayBundle != null) {
            mGameVideoView.setConfigInfo(CONFIG_INFO);
            mGameVideoView.play(mPlayBundle);
        } else {
            LogUtils.e(TAG, "startPlay...mPlayBundle is null");
        }
    }

    /**
     * Each lifecycle step is passed to the video view so the player follows the fragment.
     */
    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart");
        if (mGameVideoView != null) {
            mGameVideoView.onStart();
        }

        super.onStart();
    }

    /**
     * Sends the saved and current brightness to the server. The saved value is applied only when
     * the system value is not higher: saved 180 with current 120 sets the app to 180, while
     * current 200 leaves it as it is. Then timeCount rebuilds the purchase schedule from
     * trailTimeLeft as it stands.
     */
    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume");
        if (mGameVideoView != null) {
            mGameVideoView.onResume();
        }
        super.onResume();
        StatService.onPageStart(getContext(), PlayGameFragment.class.getSimpleName());
        int systemCurrentBrightness = DeviceUtils.getSystemBrightness(getContext());
        LogUtils.i(TAG, "SystemBrightness = " + systemCurrentBrightness);
        LogUtils.i(TAG, "saved systemBrightness = " + systemBrightness);
        NetworkImp networkImp = NetworkImp.getInstance();
        HashMap<String, String> brightnessParams = networkImp.getBrightnessParams(getContext(), "",
                systemBrightness, systemCurrentBrightness);
        networkImp.uploadInfo(networkImp.getUploadInfoUrl(), brightnessParams, null);

        if (systemCurrentBrightness <= systemBrightness) {
            DeviceUtils.changeAppBrightness(getActivity(), systemBrightness);
        }

        timeCount();
    }

    /**
     * Single place where the purchase timer is scheduled. Not logged in, or logged in but not VIP:
     * 5 trial minutes give a delay of 300,000 ms, and 0 or less shows the overlay now. VIP: the
     * time to 23:59:59 on the expiry date, floored at 0, plus the game minutes. An empty expiry
     * date becomes 1970-01-01, which is past, so only the game minutes count. Expiry yesterday
     * with 10 game minutes gives 600,000 ms; if both are zero the overlay shows at once.
     */
    private void timeCount() {
        LogUtils.i(TAG, "timeCount dontStartCountTime = " + dontStartCountTime);
        if (dontStartCountTime) {
            return;
        }
        // Clearing first means repeated calls never queue two purchase timers.
        handler.removeCallbacksAndMessages(null);
        // A detached fragment has no context; by this point the queue is already empty, so nothing
        // stays scheduled.
        if (getContext() == null) {
            return;
        }
        // 开始计时要区分今天是否是vip
        LogUtils.i(TAG, "trailTimeLeft = " + trailTimeLeft);
        if (!(UserApi.isLogin(getContext()))) {
            // 没有登录过用
            LogUtils.i(TAG, "timeCount !isLogin");
            if (trailTimeLeft > 0) {
                LogUtils.i(TAG, "trailTimeLeft > 0");
                final long delay = trailTimeLeft * 60 * 1000L;
                handler.postDelayed(showPurchaseViewRunnable, delay);
            } else {
                LogUtils.i(TAG, "trailTimeLeft <= 0");
                showPurchaseView();
            }
            return;
        }
        LogUtils.i(TAG, "timeCount isLogin");
        if (UserApi.isVIP(getContext())) {
            LogUtils.i(TAG, "timeCount isVIP");
            // 如果是VIP用户，计算时间
            final String compareStr = (TextUtils.isEmpty(UserApi.expirationDate(getContext())) ? "1970-01-01"
                    : UserApi.expirationDate(getContext())) + " 23:59:59";
            //实例化这个类用到的是SimpleDateFormat
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA);
            try {
                long time = sdf.parse(compareStr).getTime() - System.currentTimeMillis();
                // A past expiry adds no time, so only the extra game minutes are left.
                if (time < 0) {
                    time = 0;
                }
                time += (UserApi.getGameTime(getContext()) * 60L * 1000L);
                if (time > 0) {
                    LogUtils.i(TAG, "vip time > 0");
                    handler.postDelayed(showPurchaseViewRunnable, time);
                } else {
                    LogUtils.i(TAG, "vip time <= 0");
                    showPurchaseView();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.i(TAG, "timeCount !isVIP");
            // 登录过但不是vip用户
            if (trailTimeLeft > 0) {
                LogUtils.i(TAG, "trailTimeLeft > 0");
                handler.postDelayed(showPurchaseViewRunnable, trailTimeLeft * 60 * 1000L);
            } else {
                LogUtils.i(TAG, "trailTimeLeft <= 0");
                showPurchaseView();
            }
        }
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause");
        if (mGameVideoView != null) {
            mGameVideoView.onPause();

        }
        super.onPause();
        // Closes the analytics page period opened in onResume.
        StatService.onPageEnd(getContext(), PlayGameFragment.class.getSimpleName());
    }

    /**
     * Hides the overlay and clears the handler so nothing fires while stopped. A stop that is not
     * part of removing the fragment also ends the game through the main listener; a stop during
     * removal skips that call.
     */
    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop...isRemoving=" + isRemoving());
        if (mGameVideoView != null) {
            mGameVideoView.onStop();

        }
        if (inGamePurchaseView != null) {
            inGamePurchaseView.hide();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!isRemoving()) {
            exitGame();
        }
        super.onStop();
    }

    /**
     * Releases the player and the overlay; the views are not reused after this.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        if (mGameVideoView != null) {
            mGameVideoView.onDestroy();
        }
        if (inGamePurchaseView != null) {
            inGamePurchaseView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The player message is shown as a toast; "" + msg turns a null message into the text "null".
     */
    @Override
    public void onError(ErrorType errorType, String msg) {
        LogUtils.e(TAG, " onError: " + msg);
        ToastUtils.showTopToast(getActivity(), "" + msg);
        if (hmcpExtraPlayerListener != null) {
            hmcpExtraPlayerListener.onError(errorType, msg);
        }
    }

    @Override
    public void onSuccess() {
        LogUtils.d(TAG, "onSuccess");
        if (hmcpExtraPlayerListener != null) {
            hmcpExtraPlayerListener.onSuccess();
        }
    }

    /**
     * The extra listener hears the event before the game is ended.
     */
    @Override
    public void onExitQueue() {
        LogUtils.d(TAG, "onExitQueue");
        if (hmcpExtraPlayerListener != null) {
            hmcpExtraPlayerListener.onExitQueue();
        }
        exitGame();
    }

    /**
     * Only a message of type 4 with a non-empty payload is read: the payload is parsed as JSON
     * into MessagePayload, code 100 ends the game and code 101 is only logged. The message,
     * including a null one, is still passed on to the extra listener.
     */
    @Override
    public void onMessage(Message message) {
        LogUtils.e(TAG, "onMessage: " + message);
        if (message != null) {
            String msg = message.payload;
            if (message.type == 4 && !TextUtils.isEmpty(msg)) {
                MessagePayload messagePayload = JSON.parseObject(msg,
                        MessagePayload.class);
                if (messagePayload.code == 100) {
                    LogUtils.d(TAG, "exit game!");
                    exitGame();
                } else if (messagePayload.code == 101) {
                    LogUtils.e(TAG, "app needs relogin!");
                }
            }
        }
        if (hmcpExtraPlayerListener != null) {
            hmcpExtraPlayerListener.onMessage(message);
        }
    }

    /**
     * Event strings are matched by substring in this order, so an event containing
     * "firstFrameArrival" never reaches the rate branches; events containing "play" or "cred" go
     * to parseRateInfo as JSON. The event must be non-null.
     */
    @Override
    public void onSceneChanged(String event) {
        LogUtils.d(TAG, "onSceneChanged: " + event);
        if (event.contains("firstFrameArrival")) {
            LogUtils.d(TAG, "stream url: " + mGameVideoView.getStreamUrl());
            // After 100 ms the input mode is switched, unless the user already pressed the right
            // thumb button or the mapping mode is already mouse (2). This runnable sits on the same
            // handler, so a timeCount call within those 100 ms removes it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasChangedInputModeManually &&
                            mGameVideoView.getButtonMappingMode() != TelevisionVideoView.GAMEPAD_MODE_MOUSE) {
                        mUIManager.switchInputMode();
                        LogUtils.v(TAG, "change ButtonMappingMode");
                    }
                }
            }, 100L);
        } else if (event.contains("play")) {
            parseRateInfo(event);
        } else if (event.contains("cred")) {
            parseRateInfo(event);
        }
        if (hmcpExtraPlayerListener != null) {
            hmcpExtraPlayerListener.onSceneChanged(event);
        }
    }

    /**
     * Reloads the resolution list from the manager, reads cur_rate from the nested extraInfo and
     * maps it to mCurrResolutionInfo. On the first successful read only, a saved rate that differs
     * ignoring case is switched to: saved "3000" with cur_rate "1500" switches, while equal values
     * do nothing. Any failure is caught and logged and leaves the earlier state unchanged.
     */
    private void parseRateInfo(String eventInfo) {
        try {
            mResolutionInfoList = HmcpManager.getInstance().getResolutionDatas();
            if (mResolutionInfoList != null) {
                for (ResolutionInfo resolutionInfo : mResolutionInfoList) {
                    LogUtils.d(TAG, "parseRateInfo:" + resolutionInfo.toString());
                }
            }
            JSONObject jsonObject = new JSONObject(eventInfo);
            // extraInfo holds a JSON string rather than an object, so it is parsed a second time.
            String extraInfo = jsonObject.getString("extraInfo");
            JSONObject extraInfoObj = new JSONObject(extraInfo);
            String resolution = extraInfoObj.getString("cur_rate");
            mCurrResolutionInfo = mGameVideoView.getResolution(mResolutionInfoList,
                    resolution, null);
            // Cleared before the comparison, so later rate events, including any caused by this
            // switch, never switch again.
            if (isFirstReceiveRate) {
                isFirstReceiveRate = false;
                if (!TextUtils.isEmpty(mLastPlayPeakRate) && !mLastPlayPeakRate
                        .equalsIgnoreCase(resolution)) {
                    ResolutionInfo resolutionInfo;
                    resolutionInfo = mGameVideoView.getResolution(mResolutionInfoList,
                            mLastPlayPeakRate, null);
                    mGameVideoView.onSwitchResolution(1,
                            resolutionInfo,
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkChanged(NetWorkState netType) {
        LogUtils.i(TAG, "onNetworkChanged: " + netType);
        if (hmcpExtraPlayerListener != null) {
            hmcpExtraPlayerListener.onNetworkChanged(netType);
        }
    }

    /**
     * Logged at verbose level because it may arrive often; forwarded unchanged.
     */
    @Override
    public void onPlayStatus(int bitRate, long recvBytes, String packetLoss) {
        LogUtils.v(TAG, "onPlayStatus...type: " + bitRate + ", value: " + recvBytes + ", data: "
                + packetLoss);
        if (hmcpExtraPlayerListener != null) {
            hmcpExtraPlayerListener.onPlayStatus(bitRate, recvBytes, packetLoss);
        }
    }

    /**
     * Only logged; this callback is not passed to the extra listener.
     */
    @Override
    public void HmcpPlayerStatusCallback(String s) {
        LogUtils.i(TAG, "HmcpPlayerStatusCallback: " + s);
    }

    @Override
    public void onPlayerError(String errorCode, String errorMsg) {
        LogUtils.i(TAG, "onPlayerError:" + errorCode + ", " + errorMsg);
        if (hmcpExtraPlayerListener != null) {
            hmcpExtraPlayerListener.onPlayerError(errorCode, errorMsg);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        LogUtils.i(TAG, "onSystemUiVisibilityChange: " + visibility);
    }

    /**
     * Menu, back and start are consumed on key down without any action; on any other action they
     * open the settings panel with the current list and resolution. The right thumb button
     * switches the input mode and marks the switch as manual, and the left thumb button forces map
     * mode; both return false so the key still goes on to default handling.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKey...keyCode: " + keyCode + ", " + event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_START:
                    return true;
                case KeyEvent.KEYCODE_BUTTON_THUMBR:
                    mUIManager.switchInputMode();
                    hasChangedInputModeManually = true;
                    return false;
                case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    mGameVideoView.setButtonMappingMode(TelevisionVideoView.GAMEPAD_MODE_MAP);
                    return false;
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_START:
                    // mResolutionInfoList and mCurrResolutionInfo stay null until the first rate
                    // event has been parsed.
                    mSettingPanel.show(mResolutionInfoList, mCurrResolutionInfo);
                    return true;
            }
        }
        return false;
    }

    private SettingPanel.Callback mSettingCallback = new SettingPanel.Callback() {

        // Within the allowed play time, and only when exit reasons exist, shows the reason screen
        // and marks the game menu as shown; otherwise it ends the game directly.
        @Override
        public void onGameExit() {
            if (shouldShowExitGameReasonChoose()) {
                showExitGameReasonChoose();
                mMainActionListener.setShowGameMenu(true);
            } else {
                exitGame();
            }
        }

        // The preference is written only when the rate changes, but the switch runs every time,
        // even for the rate already saved.
        @Override
        public void onResolutionChange(ResolutionInfo resolutionInfo) {
            if (!resolutionInfo.peakBitRate.equals(mLastPlayPeakRate)) {
                mLastPlayPeakRate = resolutionInfo.peakBitRate;
                // save play rate
                SharedPreferences sp = getSp();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SP_KEY_PLAY_RATE, mLastPlayPeakRate);
                editor.apply();
            }

            mGameVideoView.onSwitchResolution(1, resolutionInfo,
                    0);
        }

        // Picking the current value again neither writes to the preferences nor touches the video
        // view.
        @Override
        public void onSensitivityChange(int sensitivity) {
            if (sensitivity != mLastMouseSensitivity) {
                mLastMouseSensitivity = sensitivity;
                mGameVideoView.setMouseMoveStep(sensitivity);
                // save mouse sensitivity
                SharedPreferences sp = getSp();
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(SP_KEY_SENSITIVITY, mLastMouseSensitivity);
                editor.apply();
            }
        }

        @Override
        public void onGameResume() {

        }

        // Keeps the main listener's game-menu flag in step with whether the panel is visible.
        @Override
        public void onShow() {
            mMainActionListener.setShowGameMenu(true);
        }

        @Override
        public void onHide() {
            mMainActionListener.setShowGameMenu(false);
        }
    };

    /**
     * The helper is created on the first call, with the reason list read at that moment, and
     * reused afterwards, so later calls do not read the list again. Its view goes into mTopView
     * only once. Both callbacks hide the top layer: resume also clears the game-menu flag, and
     * exit ends the game.
     */
    private void showExitGameReasonChoose() {
        LogUtils.d(TAG, "showExitGameReasonChoose");
        if (mChooseExitGameReasonHelper == null) {
            List<GameExitReasonModel.GameExitReasonItem> items = mMainActionListener
                    .getGameExitReasonList();
            ChooseExitGameReasonHelper.Callback callback = new ChooseExitGameReasonHelper
                    .Callback() {

                @Override
                public void onGameResume() {
                    mTopView.setVisibility(View.GONE);
                    mMainActionListener.setShowGameMenu(false);
                }

                @Override
                public void onGameExit() {
                    mTopView.setVisibility(View.GONE);
                    exitGame();
                }
            };

            mChooseExitGameReasonHelper = new ChooseExitGameReasonHelper(callback, items);
        }
        if (!mChooseExitGameReasonHelper.isInited()) {
            mChooseExitGameReasonHelper.initView(mTopView);
            mTopView.removeAllViews();
            mTopView.addView(mChooseExitGameReasonHelper.getRootView());
        }

        mTopView.setVisibility(View.VISIBLE);
        mChooseExitGameReasonHelper.showExitGameReason(mGameId);
    }

    /**
     * Does nothing without a main listener; after asking it to end the game, hands focus back to
     * mLastPage when one is set.
     */
    private void exitGame() {
        if (mMainActionListener != null) {
            mMainActionListener.exitGame(mGameId);
            if (mLastPage != null) {
                mLastPage.requestFocus();
            }
        }
    }

    /**
     * Reasons are offered only within the first N minutes after mStartTime and only when the list
     * is non-empty. With N = 5 the limit is 300,000 ms, so after 6 minutes of play this returns
     * false; with N = 0 any elapsed time returns false.
     */
    private boolean shouldShowExitGameReasonChoose() {
        if (mMainActionListener == null) {
            LogUtils.d(TAG, "listener is null, don't show reason");
            return false;
        }
        final int showExitReasonTime = mMainActionListener.getShowExitReasonTime();
        Date currentDate = new Date();
        long interval = currentDate.getTime() - mStartTime.getTime();
        if (interval > showExitReasonTime * 60 * 1000) {
            // 超过一定的时间后，不再提示退出理由
            LogUtils.d(TAG, "play time is enough, don't show reason");
            return false;
        }

        List<GameExitReasonModel.GameExitReasonItem> items = mMainActionListener
                .getGameExitReasonList();
        final boolean shouldShow = items != null && items.size() > 0;
        LogUtils.d(TAG, "shouldShow = " + shouldShow);
        return shouldShow;
    }

    /**
     * Needs an attached activity. Sensitivity and rate are both kept in the same file.
     */
    private SharedPreferences getSp() {
        return getActivity().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Inner class so that it can read mGameId, which onCreate sets before getSubContentView builds
     * this view. The key map is loaded once, from "game_pad_button_name"; for game id 11 a second
     * file is used instead when its key-set flag is true.
     */
    class FragmentLayoutView extends RelativeLayout {

        private Map<String, Integer> keyCodeMap;

        FragmentLayoutView(Context context) {
            super(context);

            SharedPreferences need = context.getSharedPreferences("game_pad_button_name",
                    Context.MODE_PRIVATE);
            if (mGameId == 11) {
                SharedPreferences prefs = context.getSharedPreferences("key_for_wzry", Context
                        .MODE_PRIVATE);
                boolean isKeySet = prefs.getBoolean("KEY_FOR_WZRY_IS_KEY_SET", false);
                if (isKeySet) {
                    need = prefs;
                }
            }
            // Entries are keyed by the decimal key code as a string and hold the replacement key
            // code.
            keyCodeMap = (Map<String, Integer>) need.getAll();
            LogUtils.i("FragmentLayoutView", "FragmentLayoutView keyCodeMap = " + keyCodeMap.toString());
        }

        /**
         * Example: with the entry "96" -> 99, a key 96 event is sent on as key 99 with the same
         * times, action and repeat count; codes with no entry pass through unchanged.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            LogUtils.i("FragmentLayoutView", "dispatchKeyEvent event getKeyCode = " + event.getKeyCode() + " , "
                    + "action = " + event.getAction());
            int ret = 0;
            // remap the key code with the saved button mapping, if any
            if (keyCodeMap != null && keyCodeMap.get("" + event.getKeyCode()) != null) {
                ret = keyCodeMap.get("" + event.getKeyCode());
                LogUtils.i("FragmentLayoutView", "FragmentLayoutView trans keycode = " + ret);
            }

            // 0 means no mapping was found. Only the five values passed to this constructor are
            // copied into the new event.
            if (ret != 0) {
                event = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction()
                        , ret, event.getRepeatCount());
            }
            return super.dispatchKeyEvent(event);
        }
    }

}
