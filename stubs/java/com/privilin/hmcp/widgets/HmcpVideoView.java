/*
 * Stand-in for com.privilin.hmcp.widgets.HmcpVideoView of the cloud-game SDK (outside code that
 * can't be had), the view that plays a cloud game; TelevisionVideoView (first commit) extends it.
 * The stream is a video renderer fed by a game server; neither is rebuilt here. This is a plain
 * view that plays a session's callbacks in the order the app and the SDK UI layer rely on:
 *
 *   play(Bundle)  checks the bundle (cToken, orientation, appName, appChannel) and the SDK's init,
 *                 then status 1: the UI layer plays the intro titles and calls play()
 *   play()        checks the network (status 6 without one), then, connected: the instance
 *                 WebSocket (mWebSocketManager), onReceiveMetaInfos(...) (status 33),
 *                 onInstanceConnected(), isGameStart, mListener.onSuccess(), status 20
 *                 (resolutions) and 14 (stream); after FIRST_FRAME_DELAY_MS the first frame:
 *                 cloud service state 3, status 102, scene firstFrameArrival, scene play with
 *                 extraInfo cur_rate
 *   onSwitchResolution  after SWITCH_DELAY_MS: status 2 and scene cred with the new cur_rate
 *   onExitGame    ends the session and reports onExitQueue to the player listener
 *   onStop/onDestroy  end the session (status 3)
 *
 * Input for the game goes to mWebSocketManager, which records it. Statuses go to the UI listener
 * (HmcpUIListener.HmcpPlayerStatus) and the player listener (HmcpPlayerStatusCallback); every
 * callback is posted to the main thread.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.ralrebex.game.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HmcpVideoView extends IjkVideoView {

    private static final String TAG = "HmcpVideoView";

    /** How long volume-up must be held to switch the input mode (TelevisionVideoView). */
    protected static final long SHOW_MOUSE_TIME = 2000L;

    /** From connection to the first decoded frame. */
    public static final long FIRST_FRAME_DELAY_MS = 1000L;

    /** From a resolution request to the stream at the new resolution. */
    public static final long SWITCH_DELAY_MS = 500L;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_RELEASED = 5;

    private static final int STATUS_PLAY_TITLES = 1;
    private static final int STATUS_STARTED = 2;
    private static final int STATUS_STOPPED = 3;
    private static final int STATUS_NO_NETWORK = 6;
    private static final int STATUS_RECONNECTING = 8;
    private static final int STATUS_STREAM_URL = 14;
    private static final int STATUS_RESOLUTIONS = 20;
    private static final int STATUS_SDK_ERROR = 29;
    private static final int STATUS_META_INFOS = 33;
    private static final int STATUS_PLAY_CLOSE = 36;
    private static final int STATUS_FIRST_FRAME = 102;

    /** Cloud service state while the game is streamed. */
    private static final int CLOUD_SERVICE_PLAYING = 3;

    private static final String ERROR_CODE_PARAMS = "100010001";
    private static final String ERROR_CODE_NOT_INITIALISED = "100010002";

    private static final int META_TYPE_GAME = 1;

    private static final float VOLUME_FULL = 1.0f;
    private static final float VOLUME_DOWN = 0.2f;

    public boolean turnOffVideo = false;
    public HmcpPlayerListener mListener;
    public ScreenOrientation mOrientation = ScreenOrientation.LANDSCAPE;
    /** Bit rate (kbit/s) of the current stream, 0 before the connection. */
    public int mBitRate;
    public ResolutionInfo mCurResolution;
    public ResolutionInfo mSetResolution;
    /** The resolution an automatic switch goes to: the next lower one. */
    public ResolutionInfo resolutionInfo;
    public HashMap<String, String> mMetaInfos;
    public List<TipsInfo> mTipsInfo;
    public IntroImageInfo mIntroImageInfo;
    public List<ResolutionInfo> mResolutionList;
    /** Set by the UI layer while its loading view shows. */
    public boolean mLodingShow;
    public int mPlayerState = STATE_IDLE;
    public boolean isNetworkOk = true;
    public boolean mSwitchAuto;
    public int screenWidth;
    public int screenHeight;
    public String mAppName;

    protected boolean isGameStart;
    protected volatile WebSocketManager mWebSocketManager;

    private final Handler mSessionHandler = new Handler(Looper.getMainLooper());
    private final Handler mCallbackHandler = new Handler(Looper.getMainLooper());
    private Bundle mPlayBundle;
    private String mAppChannel;
    private int mPlayTime;
    private UserInfo mUserInfo;
    private String mConfigInfo;
    private String mCloudId;
    private String mStreamUrl = "";
    private float mVolume = VOLUME_FULL;
    /** Stands for the picture of the stream: the game and resolution being played. */
    private TextView mStreamView;

    public HmcpVideoView(Context context) {
        super(context);
        initStreamView();
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStreamView();
    }

    public HmcpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStreamView();
    }

    private void initStreamView() {
        setBackgroundColor(Color.BLACK);
        mStreamView = new TextView(getContext());
        mStreamView.setTextColor(Color.GRAY);
        mStreamView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mStreamView.setGravity(Gravity.CENTER);
        mStreamView.setVisibility(View.GONE);
        addView(mStreamView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void updateStreamView() {
        if (mPlayerState == STATE_PLAYING) {
            mStreamView.setText(mAppName + (mCurResolution == null ? "" : " · " + mCurResolution.name));
            mStreamView.setVisibility(View.VISIBLE);
        } else {
            mStreamView.setVisibility(View.GONE);
        }
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mListener = listener;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
    }

    /**
     * Starts a session for the game of the bundle: cToken, orientation (ScreenOrientation),
     * appName (package), appChannel, playTime, archived. A missing value or an SDK without init
     * is reported (onError and status 29). Otherwise the intro titles come first (status 1); the UI
     * layer calls play() when they end.
     */
    public void play(Bundle bundle) {
        LogUtils.i(TAG, "play " + bundle);
        release();
        HmcpManager.getInstance().setCurrentVideoView(this);
        mPlayBundle = null;
        String missing = checkBundle(bundle);
        if (missing != null) {
            reportError(ERROR_CODE_PARAMS, getContext().getString(R.string.privilin_hmcp_SDK_parse_error) + "(" + missing + ")");
            return;
        }
        if (HmcpManager.getInstance().getResolutionDatas() == null) {
            reportError(ERROR_CODE_NOT_INITIALISED, getContext().getString(R.string.privilin_hmcp_instance_error));
            return;
        }
        mPlayBundle = bundle;
        mOrientation = (ScreenOrientation) bundle.getSerializable("orientation");
        mAppName = bundle.getString("appName");
        mAppChannel = bundle.getString("appChannel");
        mPlayTime = bundle.getInt("playTime", 0);
        setImageSize();
        mPlayerState = STATE_PREPARED;
        LogUtils.d(TAG, "session of " + mAppName + " (" + mAppChannel + ") for user "
                + (mUserInfo == null ? null : mUserInfo.userId) + ", config " + mConfigInfo + ", playTime " + mPlayTime);
        if (mUIListener != null) {
            UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_PLAY_TITLES, ""));
        } else {
            // no UI layer to play the titles
            play();
        }
    }

    /**
     * Connects the session prepared by play(Bundle) (after the intro titles).
     */
    public void play() {
        if (mPlayBundle == null) {
            LogUtils.e(TAG, "play(): no session prepared");
            return;
        }
        if (mPlayerState == STATE_CONNECTING || mPlayerState == STATE_PLAYING) {
            LogUtils.d(TAG, "play(): already " + mPlayerState);
            return;
        }
        connect();
    }

    /**
     * Connects again, e.g. after a network change; the UI layer shows its loading view (status 8).
     */
    public void reconnection() {
        if (mPlayBundle == null) {
            LogUtils.e(TAG, "reconnection: no session");
            return;
        }
        closeConnection();
        UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_RECONNECTING, ""));
        connect();
    }

    /**
     * Plays the session again after an error prompt.
     */
    public void startPlay() {
        reconnection();
    }

    /**
     * Ends the connection of the session; play() or startPlay() can open it again.
     */
    public void release() {
        LogUtils.i(TAG, "release");
        closeConnection();
        if (mPlayBundle != null) {
            mPlayerState = STATE_RELEASED;
        }
        updateStreamView();
    }

    @Override
    public void onExitGame() {
        LogUtils.i(TAG, "onExitGame");
        if (mPlayBundle == null) {
            return;
        }
        sendSceneStopMessage(0L, "exit");
        release();
        mPlayBundle = null;
        UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_PLAY_CLOSE, ""));
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onExitQueue();
                }
            }
        });
    }

    public void onStart() {
        LogUtils.d(TAG, "onStart");
    }

    public void onResume() {
        LogUtils.d(TAG, "onResume");
    }

    public void onPause() {
        LogUtils.d(TAG, "onPause");
    }

    /**
     * The session ends when the player stops being visible.
     */
    public void onStop() {
        LogUtils.d(TAG, "onStop");
        if (mPlayBundle != null && mPlayerState != STATE_RELEASED) {
            sendSceneStopMessage(0L, "stop");
            release();
            UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_STOPPED, ""));
        }
    }

    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        release();
        mPlayBundle = null;
        mCallbackHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks the stream for another resolution (code: who asks; isAuto != 0 for an automatic
     * switch). The stream reports the switch with status 2 and a cred scene.
     */
    public void onSwitchResolution(int code, final ResolutionInfo resolution, int isAuto) {
        LogUtils.i(TAG, "onSwitchResolution code=" + code + " " + resolution + " auto=" + isAuto);
        if (resolution == null || mPlayerState != STATE_PLAYING) {
            return;
        }
        mSetResolution = resolution;
        mSwitchAuto = isAuto != 0;
        mSessionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentResolution(resolution);
                updateStreamView();
                UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_STARTED, ""));
                sendScene("cred", rateExtraInfo());
            }
        }, SWITCH_DELAY_MS);
    }

    /**
     * The entry of list whose peak bit rate is rate, else defaultInfo.
     */
    public ResolutionInfo getResolution(List<ResolutionInfo> list, String rate, ResolutionInfo defaultInfo) {
        if (list != null && rate != null) {
            for (ResolutionInfo info : list) {
                if (info != null && rate.equalsIgnoreCase(info.peakBitRate)) {
                    return info;
                }
            }
        }
        return defaultInfo;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    /**
     * Reports that the session stops for a reason (scene stop).
     */
    public void sendSceneStopMessage(long delay, String reason) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("reason", reason);
            extra.put("delay", delay);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
        sendScene("stop", extra.toString());
    }

    /**
     * The picture now shown, or null before the first frame.
     */
    public Bitmap getShortcut() {
        if (mPlayerState != STATE_PLAYING || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        return bitmap;
    }

    /**
     * screenWidth and screenHeight: the screen size turned to the session's orientation.
     */
    public void setImageSize() {
        int width = ConfigUtil.getScreenWidth(getContext());
        int height = ConfigUtil.getScreenHeight(getContext());
        boolean landscape = mOrientation != ScreenOrientation.PORTRAIT;
        if (landscape == width >= height) {
            screenWidth = width;
            screenHeight = height;
        } else {
            screenWidth = height;
            screenHeight = width;
        }
    }

    /**
     * Lowers the game's sound, e.g. while a popup covers the game.
     */
    public void turnDownSound() {
        mVolume = VOLUME_DOWN;
        LogUtils.d(TAG, "turnDownSound: " + mVolume);
    }

    public void turnOnSound() {
        mVolume = VOLUME_FULL;
        LogUtils.d(TAG, "turnOnSound: " + mVolume);
    }

    /**
     * Sends a touch to the cloud instance: action 1 down, 2 up, 3 move at x, y (fractions of the
     * stream), as "mouse:<action>:<x>,<y>". Nothing without a point or a connection. May be called
     * from any thread.
     */
    public void sendMotionEvent(int action, FPoint point) {
        WebSocketManager manager = mWebSocketManager;
        if (point == null || manager == null) {
            return;
        }
        manager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,
                String.format("mouse:%d:%.4f,%.4f", action, point.x, point.y));
    }

    public String getMetaInfoByKey(String key) {
        if (mMetaInfos == null || key == null) {
            return "";
        }
        String value = mMetaInfos.get(key);
        return value == null ? "" : value;
    }

    /**
     * Hands a status JSON (StatusCallbackUtil) to the UI layer and the player listener on the main
     * thread.
     */
    public void UiMessageSend(final String statusJson) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUIListener != null) {
                    mUIListener.HmcpPlayerStatus(statusJson);
                }
                if (mListener != null) {
                    mListener.HmcpPlayerStatusCallback(statusJson);
                }
            }
        });
    }

    /**
     * The session's meta info from the game server: texts, tips, resolutions, intro images.
     */
    public void onReceiveMetaInfos(int metaType, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfos,
                                   List<ResolutionInfo> supported, List<IntroImageInfo> introImageInfos) {
        LogUtils.d(TAG, "onReceiveMetaInfos type " + metaType);
        mMetaInfos = metaInfos;
        mTipsInfo = tipsInfos;
        mResolutionList = supported;
        mIntroImageInfo = introImageInfos == null || introImageInfos.isEmpty() ? null : introImageInfos.get(0);
        UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_META_INFOS, ""));
    }

    /**
     * The instance's input WebSocket is open.
     */
    public void onInstanceConnected() {
        LogUtils.d(TAG, "onInstanceConnected");
    }

    private String checkBundle(Bundle bundle) {
        if (bundle == null) {
            return "bundle";
        }
        if (TextUtils.isEmpty(bundle.getString("cToken"))) {
            return "cToken";
        }
        Serializable orientation = bundle.getSerializable("orientation");
        if (!(orientation instanceof ScreenOrientation)) {
            return "orientation";
        }
        if (TextUtils.isEmpty(bundle.getString("appName"))) {
            return "appName";
        }
        if (bundle.getString("appChannel") == null) {
            return "appChannel";
        }
        return null;
    }

    private void reportError(final String errorCode, final String errorMessage) {
        LogUtils.e(TAG, "error " + errorCode + ": " + errorMessage);
        mPlayerState = STATE_ERROR;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(ErrorType.PARAM_ERROR, errorMessage);
                }
            }
        });
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
        UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_SDK_ERROR, data.toString()));
    }

    private void connect() {
        mPlayerState = STATE_CONNECTING;
        updateStreamView();
        final NetWorkState netWorkState = currentNetwork();
        isNetworkOk = netWorkState != NetWorkState.NO_NETWORK;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNetworkChanged(netWorkState);
                }
            }
        });
        if (!isNetworkOk) {
            mPlayerState = STATE_ERROR;
            JSONObject data = new JSONObject();
            try {
                data.put("errorMsg", getContext().getString(R.string.privilin_hmcp_network_unavailable_prompt));
            } catch (JSONException e) {
                LogUtils.e(TAG, e.toString());
            }
            UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_NO_NETWORK, data.toString()));
            return;
        }
        final int netType = netWorkState == NetWorkState.MOBILE ? 2 : 1;
        mSessionHandler.post(new Runnable() {
            @Override
            public void run() {
                onConnected(netType);
            }
        });
    }

    private void onConnected(int netType) {
        mCloudId = UUID.randomUUID().toString();
        mStreamUrl = "hmcp://127.0.0.1/" + mAppName + "/" + mCloudId;
        mWebSocketManager = new WebSocketManager();
        List<ResolutionInfo> resolutions = HmcpManager.getInstance().getResolutionDatas();
        if (mCurResolution == null || resolutions == null || !resolutions.contains(mCurResolution)) {
            setCurrentResolution(resolutions == null || resolutions.isEmpty() ? null : resolutions.get(0));
        }
        onReceiveMetaInfos(META_TYPE_GAME, createMetaInfos(), createTips(), resolutions, new ArrayList<IntroImageInfo>());
        onInstanceConnected();
        isGameStart = true;
        if (mListener != null) {
            mListener.onSuccess();
        }
        JSONObject resolutionData = new JSONObject();
        JSONObject streamData = new JSONObject();
        try {
            resolutionData.put("defaultChoiceId", mCurResolution == null ? "" : mCurResolution.id);
            resolutionData.put("switchResolution", true);
            resolutionData.put("resolutionList", resolutions != null);
            streamData.put("currentNetType", netType);
            streamData.put("currentApkType", 0);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
        UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_RESOLUTIONS, resolutionData.toString()));
        UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_STREAM_URL, streamData.toString()));
        mSessionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFirstFrame();
            }
        }, FIRST_FRAME_DELAY_MS);
    }

    private void onFirstFrame() {
        mPlayerState = STATE_PLAYING;
        updateStreamView();
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUIListener != null) {
                    mUIListener.CloudServiceState(CLOUD_SERVICE_PLAYING);
                }
            }
        });
        UiMessageSend(StatusCallbackUtil.getCallbackData(STATUS_FIRST_FRAME, ""));
        sendScene("firstFrameArrival", null);
        sendScene("play", rateExtraInfo());
    }

    private void closeConnection() {
        mSessionHandler.removeCallbacksAndMessages(null);
        mWebSocketManager = null;
        isGameStart = false;
    }

    private void setCurrentResolution(ResolutionInfo resolution) {
        mCurResolution = resolution;
        mBitRate = 0;
        resolutionInfo = resolution;
        if (resolution == null) {
            return;
        }
        try {
            mBitRate = Integer.parseInt(resolution.peakBitRate);
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "peakBitRate " + resolution.peakBitRate);
        }
        List<ResolutionInfo> resolutions = HmcpManager.getInstance().getResolutionDatas();
        if (resolutions != null) {
            int index = resolutions.indexOf(resolution);
            if (index >= 0 && index + 1 < resolutions.size()) {
                resolutionInfo = resolutions.get(index + 1);
            }
        }
    }

    private String rateExtraInfo() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("cur_rate", mCurResolution == null ? "" : mCurResolution.peakBitRate);
            extra.put("cur_id", mCurResolution == null ? "" : mCurResolution.id);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
        return extra.toString();
    }

    /**
     * Reports a scene {"sceneId", "cid", "extraInfo"} to both listeners on the main thread.
     */
    private void sendScene(String sceneId, String extraInfo) {
        JSONObject scene = new JSONObject();
        try {
            scene.put("sceneId", sceneId);
            scene.put("cid", mCloudId == null ? "" : mCloudId);
            if (extraInfo != null) {
                scene.put("extraInfo", extraInfo);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
        final String sceneData = scene.toString();
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSceneChanged(sceneData);
                }
                if (mUIListener != null) {
                    mUIListener.onSceneChanged(sceneData);
                }
            }
        });
    }

    private NetWorkState currentNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetWorkState.NO_NETWORK;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetWorkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetWorkState.MOBILE;
            default:
                return NetWorkState.WIRED;
        }
    }

    /**
     * The meta info of the stand-in's game server: the texts of the UI layer's toasts and prompts
     * (%s takes a value), tips rotation time and the TV key map.
     */
    private HashMap<String, String> createMetaInfos() {
        HashMap<String, String> meta = new HashMap<>();
        meta.put("toast_speed_lower_bitrate", "当前网速过低，无法流畅运行游戏");
        meta.put("toast_current_change_rate", "已为您切换到%s");
        meta.put("toast_adjustment_rate", "网络不稳定，已为您切换到%s");
        meta.put("toast_suggest_change_rate", "网络不稳定，建议切换到更低的清晰度");
        meta.put("toast_doing_change_rate", "正在为您切换清晰度");
        meta.put("flagAutoSwitchBitRate", "0");
        meta.put("toast_no_input", "您长时间没有操作，游戏已断开");
        meta.put("toast_game_over", "您已游戏%s");
        meta.put("revolveTime", "3000");
        meta.put("prompt_network_unavailable", getContext().getString(R.string.privilin_hmcp_network_unavailable_prompt));
        meta.put("key_map_content_tv", "{\"defaultMouseMode\":false,\"showTips\":true,\"showTipsWindow\":false,"
                + "\"showMaps\":false,\"buttonMappingsList\":[{\"mappingName\":\"默认键位\",\"imageURL\":\"\","
                + "\"buttonFn\":" + android.view.KeyEvent.KEYCODE_BUTTON_SELECT + ","
                + "\"buttonA\":{\"x\":0.85,\"y\":0.80},\"buttonB\":{\"x\":0.93,\"y\":0.68},"
                + "\"buttonX\":{\"x\":0.77,\"y\":0.88},\"buttonY\":{\"x\":0.85,\"y\":0.60},"
                + "\"buttonCenter\":{\"x\":0.85,\"y\":0.80},"
                + "\"buttonDirection\":{\"x\":0.15,\"y\":0.75,\"rx\":0.08,\"ry\":0.14},"
                + "\"trackBallL\":{\"x\":0.15,\"y\":0.75,\"rx\":0.08,\"ry\":0.14},"
                + "\"trackBallR\":{\"x\":0.70,\"y\":0.40,\"rx\":0.1,\"ry\":0.18,\"sp\":0}}]}");
        return meta;
    }

    private List<TipsInfo> createTips() {
        String[] texts = {
                "小提示：按菜单键可以打开游戏设置",
                "小提示：按手柄右摇杆可以切换鼠标模式",
                "小提示：网络越稳定，游戏画面越流畅"
        };
        List<TipsInfo> tips = new ArrayList<>();
        for (String text : texts) {
            TipsInfo info = new TipsInfo();
            info.setV(text);
            tips.add(info);
        }
        return tips;
    }
}
