/*
 * Drives the on-screen UI layered over an HmcpVideoView during a streamed game session: loading
 * screens, prompts, dialogs, toasts, a settings button and a background image. The video view
 * reports status as a JSON string through HmcpPlayerStatus, which is parsed into a status code and
 * a data string. doCallBack then sends each code to a handler that shows or hides views. The
 * handlers share mutable state (mPlayerState, isGameStart, curConnectState, the cached metadata
 * and the view references), so the order in which statuses arrive changes what each one does. init
 * must run before any status arrives, because most handlers dereference ijkVideoView and context.
 * Retry clicks and intro-video completion go through a main-looper Handler, so reconnect and
 * replay calls run on the UI thread.
 */
package com.example.saas_ui.UIcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.saas_ui.UIcode.Loading.LoadingView;
import com.example.saas_ui.UIcode.Loading.MiguLoadingView;
import com.example.saas_ui.UIcode.dialog.HmcpDialog;
import com.example.saas_ui.UIcode.dialog.VideoDialog;
import com.example.saas_ui.UIcode.prompt.PromptView;
import com.example.saas_ui.UIcode.setting.SettingsView;
import com.example.saas_ui.UIcode.toast.BottomFloatingView;
import com.example.saas_ui.UIcode.toast.HmcpToast;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.ImageUtil;
import com.ralrebex.game.util.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.privilin.hmcp.widgets.IjkVideoView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three listeners at once: HmcpUIListener receives player status and cloud-service state
 * from the video view, View.OnClickListener handles the retry button passed to the network-error
 * prompt, and the SettingsView listener receives resolution switches and exit requests from the
 * settings panel.
 */
public class HmcpUIManager implements HmcpUIListener , View.OnClickListener, SettingsView.OnSettingsClickListener {

    protected String TAG = "HmcpUIManager";

    /**
     * Tips cycled by the loading and prompt views. receiveMetaInfos fills this from the video
     * view; it stays null until then.
     */
    protected List<TipsInfo> tipsInfos;

    protected LoadingView mLoadingView;

    /**
     * Set true when showNetworkErrorPrompt creates the error view and reset to false by
     * hideNetworkErrorPrompt.
     */
    protected boolean mNetworkErrorShow;

    /**
     * True while mPromptView is showing. showNoNetworkDialog checks it so a network-error prompt
     * never covers a regular prompt.
     */
    protected boolean mPromptShow;

    /**
     * Created lazily by showPrompt and set to null by hidePrompt, so the first prompt after a hide
     * builds a new view and reloads its loop tips.
     */
    protected PromptView mPromptView;

    /**
     * Intro video dialog. While it is non-null, showVideoDialog builds no second dialog;
     * hideVideoDialog clears the reference once the dialog is dismissed.
     */
    protected VideoDialog mVideoDialog;

    /**
     * Separate PromptView for network errors. It is kept apart from mPromptView, so hidePrompt and
     * hideNetworkErrorPrompt each close only their own view.
     */
    protected PromptView mNetworkErrorView;

    /**
     * Drawable id for the background; -1 means none is set, and setBackgroundBitmap then falls
     * back to the downloaded intro image.
     */
    protected int mBackgroundId = -1;

    /**
     * Bitmap currently shown in bgView. setBackgroundBitmap loads a new image only while this is
     * null, and recycleBitmap recycles it and clears it.
     */
    protected Bitmap mBitmap;
    public HmcpVideoView ijkVideoView;
    /**
     * Display texts and flags keyed by name, copied from the video view in receiveMetaInfos. While
     * it is null, getMetaInfoByKey returns fallback strings from resources.
     */
    protected HashMap<String, String> mMetaMap;
    private BottomFloatingView mBottomFloatingView;
    protected List<ResolutionInfo> resolutionList;
    /**
     * VIDEO_COMPLETION and REPLAY_GAME are message codes for mHmcpHandler; the same handler also
     * takes code 4 from the retry button.
     */
    private static final int VIDEO_COMPLETION = 10;
    private static final int REPLAY_GAME = 11;
    private HmcpToast mHmcpToast;
    /**
     * Values set in this class are 0, 3 (first frame arrived), 4 (a prompt, network-error view or
     * queue dialog is up) and 5 (bitrate too low). showPrompt returns early while it is 4, so each
     * path that wants a fresh prompt first resets it to 0. readyPauseServer and pauseServer branch
     * on 3.
     */
    private int mPlayerState;
    protected Context context;
    protected SettingsView mSettingsView;
    /**
     * Set true by startPlay and operationStreamUrl and never reset here. It chooses between a
     * plain and a "tv" loading view, and between reloading and first loading.
     */
    private boolean isGameStart = false;

    /**
     * Full-size black ImageView added once to the video view in initBgView. It shows the intro
     * image or paused-frame snapshot and is hidden by recycleBitmap.
     */
    private  ImageView bgView;

    /**
     * Static, so every instance shares the last value reported through CloudServiceState.
     * onSwitchResolution only forwards a switch while it equals 3.
     */
    public static int curCloudServiceState ;

    protected HmcpDialog mHmcpDialog;

    private HmcpManager mHmcpManager;

    /**
     * Scratch JSON object reused by every handler that parses its payload, so its contents belong
     * to whichever status was parsed last.
     */
    private JSONObject obj;
    protected String data;
    protected int status;
    protected IntroImageInfo introImageInfos;
    /**
     * Snapshot taken by pauseGame. The next setBackgroundBitmap(Context, boolean) uses it once as
     * the background and then clears it.
     */
    private Bitmap frameBitmap;

    /**
     * Starts at 0. pauseGame sets it to 5, and operationStreamUrl sets it to 1 only when it is not
     * already 5, so in this class a paused state is never overwritten.
     */
    private int curConnectState = 0;

    /**
     *自定义hmcpView
     * @param ijkVideoView
     */
    public void init(IjkVideoView ijkVideoView){
        // The listener is registered before the cast, so the argument must really be an
        // HmcpVideoView or a ClassCastException is thrown after registration.
        ijkVideoView.setUIListener(this);
        this.ijkVideoView = (HmcpVideoView)ijkVideoView;
        // context has to be set before the settings view, background view and floating view are
        // built, because each of them is constructed with it.
        context = ijkVideoView.getContext();
        initSettingsView();
        initBgView();
        mBottomFloatingView = new BottomFloatingView(ijkVideoView,context);
        // At init time the metadata fields are usually still null. setMetaInfos also returns at
        // once unless the video view already has a non-empty mAppName.
        setMetaInfos(mMetaMap,tipsInfos,resolutionList,introImageInfos);
    }

    /**
     * Creates the settings panel, routes its callbacks to this object and attaches it to the video
     * view; setResolutionList assumes this has run.
     */
    protected void initSettingsView() {
        mSettingsView = new SettingsView(getContext());
        mSettingsView.setSettingsClickListener(this);
        addSettingView(mSettingsView);
    }

    /**
     * Expects a JSON object holding an int under StatusCallbackUtil.STATUS and a string under
     * StatusCallbackUtil.DATA. A malformed string or a missing key is printed and the status is
     * dropped. For example, status 3 with any data leads to stopPlay(data).
     */
    @Override
    public void HmcpPlayerStatus(String s){
        try {
            obj = new JSONObject(s);
            status = obj.getInt(StatusCallbackUtil.STATUS);
            data = obj.getString(StatusCallbackUtil.DATA);
            doCallBack(status, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onExitQueue() {
        // Leaving the queue and exiting the game take the same path into the video view's
        // onExitGame.
        ExitGame();
    }

    @Override
    public void CloudServiceState(int state) {
        curCloudServiceState = state;
    }

    /**
     * Maps each status code to one handler. Codes with no case (0, 21, any value above 36 other
     * than 101 and 102) are logged and ignored. Most handlers take the raw data string, and
     * several of them parse it as JSON themselves.
     */
    private void doCallBack(int status, String data){
        Log.i(TAG, "Status:" + status + "  Data:" + data);

        switch (status){
            case 101:
                showPopupWindow();
                break;
            case 102://第一帧画面回调
                onFirstFrameArrival();
                break;
            case 1://HmcpPlayerStatus(String s) 播放器状态回调
                showVideoDialog(data);
                break;
            case 2://HmcpPlayerStatus(String s) 播放器状态回调
                startPlay(data);
                break;
            case 3://HmcpPlayerStatus(String s) 播放器状态回调
                stopPlay(data);
                break;
            case 4://HmcpPlayerStatus(String s) 播放器状态回调
                networkChange(data);
                break;
            case 5://HmcpPlayerStatus(String s) 播放器状态回调
                showWifiDialog(data);
                break;
            case 6://HmcpPlayerStatus(String s) 播放器状态回调
                showNoNetworkDialog(data);
                break;
            case 7://HmcpPlayerStatus(String s) 播放器状态回调
                showQueueDialog(data);
                break;
            case 8://HmcpPlayerStatus(String s) 播放器状态回调
                reconnection(data);
                break;
            case 9://HmcpPlayerStatus(String s) 播放器状态回调
                reconnectionError(data);
                break;
            case 10://HmcpPlayerStatus(String s) 播放器状态回调
                refuseQueue(data);
                break;
            case 11://HmcpPlayerStatus(String s) 播放器状态回调
                toastNoInput(data);
                break;
            case 12://HmcpPlayerStatus(String s) 播放器状态回调
                refreshStokenMax(data);
                break;
            case 13://HmcpPlayerStatus(String s) 播放器状态回调
                waitMsg(data);
                break;
            case 14://HmcpPlayerStatus(String s) 播放器状态回调
                operationStreamUrl(data);
                break;
            case 15://HmcpPlayerStatus(String s) 播放器状态回调
                operationGameOver(data);
                break;
            case 16://HmcpPlayerStatus(String s) 播放器状态回调
                instanceApply(data);
                break;
            case 17://HmcpPlayerStatus(String s) 播放器状态回调
                readyPauseServer(data);
                break;
            case 18://HmcpPlayerStatus(String s) 播放器状态回调
                pauseServer(data);
                break;
            case 19://HmcpPlayerStatus(String s) 播放器状态回调
                serverStop(data);
                break;
            case 20://HmcpPlayerStatus(String s) 播放器状态回调
                switchResolution(data);
                break;
            case 22://HmcpPlayerStatus(String s) 播放器状态回调
                mediaPlayerError(data);
                break;
            case 23://HmcpPlayerStatus(String s) 播放器状态回调
                timeOut(data);
                break;
            case 24://HmcpPlayerStatus(String s) 播放器状态回调
                serverOffline(data);
                break;
            case 25://HmcpPlayerStatus(String s) 播放器状态回调
                autoSwitchResolution(data);
                break;
            case 26://HmcpPlayerStatus(String s) 播放器状态回调
                speedLower(data);
                break;
            case 27://HmcpPlayerStatus(String s) 播放器状态回调
                openSameGame(data);
                break;
            case 28://HmcpPlayerStatus(String s) 播放器状态回调
                gameOver(data);
                break;
            case 29://HmcpPlayerStatus(String s) 播放器状态回调
                hmcpError(data);
                break;
            case 30://HmcpPlayerStatus(String s) 播放器状态回调
                timeCountDown(data);
                break;
            case 31://HmcpPlayerStatus(String s) 播放器状态回调
                gameTimeUpdata(data);
                break;
            case 32://HmcpPlayerStatus(String s) 播放器状态回调
                gameTimeHighlight(data);
                break;
            case 33://HmcpPlayerStatus(String s) 播放器状态回调
                receiveMetaInfos(data);
                break;
            case 34://HmcpPlayerStatus(String s) 播放器状态回调
                setMetaInfos(data);
                break;
            case 35://HmcpPlayerStatus(String s) 播放器状态回调
                pauseGame(data);
                break;
            case 36://HmcpPlayerStatus(String s) 播放器状态回调
                playClose(data);
                break;
        }
    }

    /**
     *  第一帧返回播放
     */
    protected void onFirstFrameArrival() {
        mPlayerState = 3;
        setSettingsViewVisibility(View.VISIBLE); //显示设置按钮
        setSettingsViewEnable(true);
        hideLoading();
        // With video turned off the background is not recycled, so whatever bgView was showing
        // stays on screen.
        if(!ijkVideoView.turnOffVideo)
        recycleBitmap();
    }


    /**
     * Shows a two-button dialog in state 5 and then reconnects at once, whatever the user picks;
     * the positive button only records an event. The network-error prompt is removed first so it
     * does not sit under the dialog.
     */
    private void showWifiDialog(String toastMessage) {
        hideNetworkErrorPrompt();
        showDialog(toastMessage, context.getResources().getString(R.string.privilin_hmcp_continue_play), context.getResources().getString(R.string.privilin_hmcp_exit_play), 5);
        if (null != mHmcpDialog)
            mHmcpDialog.setOnButtonClickListener(new HmcpDialog.OnButtonClickListener() {
                @Override
                public void onYesClick() {
                    CountlyUtil.recordEvent("12055");
                }

                @Override
                public void onNoClick() {
                }
            });
        ijkVideoView.reconnection();
    }

    /**
     * Hides loading and shows a confirm/cancel dialog in state 7. Confirm resets mPlayerState to 0
     * and asks HmcpManager for a cloud service again; cancel exits the game.
     */
    private void showQueueDialog(String toastMessage){
        hideLoading();
        showDialog(toastMessage, context.getResources().getString(R.string.privilin_hmcp_confirm), context.getResources().getString(R.string.privilin_hmcp_cancel), 7);
        if (null != mHmcpDialog)
            mHmcpDialog.setOnButtonClickListener(new HmcpDialog.OnButtonClickListener() {
                @Override
                public void onYesClick() {
                    mPlayerState = 0;
                    HmcpManager.getInstance().getCloudService(1,0);
                    CountlyUtil.recordEvent("12019");
                }
                @Override
                public void onNoClick() {
                    CountlyUtil.recordEvent("10039");
                    ExitGame();
                }
            });
        // Set after the dialog is shown. Any showPrompt call during queuing therefore returns
        // early until refuseQueue, a confirm click or another reset sets the state back to 0.
        mPlayerState = 4;
    }

    /**
     * Expects JSON with an "errorMsg" string. A regular prompt already on screen wins, and no
     * network-error view is shown. Otherwise button style 999 is used with this object as
     * listener, so the retry button posts message 4 and reconnects.
     */
    private void showNoNetworkDialog(String toastMessage){
        hideDialog();
        try {
            obj = new JSONObject(toastMessage);
            if (mPromptShow){
                return;
            }
            showNetworkErrorPrompt(obj.getString("errorMsg"), 999, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects JSON with int fields "currentNetType" and "currentApkType". A non-zero net type
     * closes any HmcpDialog, and apk type 1 also clears the background and loading view. Either
     * way the game counts as started from here on.
     */
    private void operationStreamUrl(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            int type = obj.getInt("currentNetType");
            int currentApkType = obj.getInt("currentApkType");
            if(type != 0){
                hideDialog();
            }
            if (currentApkType == 1){
                recycleBitmap();
                hideLoading();
            }
            if(curConnectState != 5){
                curConnectState = 1;
            }

            isGameStart = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The state is reset to 0 before showPrompt, because the queue dialog left it at 4 and
     * showPrompt would otherwise do nothing.
     */
    private void refuseQueue(String toastMessage){
        hideDialog();
        mPlayerState = 0;
        showPrompt(toastMessage, 7);
    }

    /**
     * Fills in missing metadata first, then clears dialogs and the network-error prompt. The intro
     * video dialog is built only when none is held, and the completion listener decides what
     * follows the video.
     */
    private void showVideoDialog(String toastMessage) {
        if (mMetaMap == null||tipsInfos == null){
            setMetaInfos(mMetaMap,tipsInfos,resolutionList,introImageInfos);
        }
        hideDialog();
        hideNetworkErrorPrompt();
        if(null == mVideoDialog){
            mVideoDialog = new VideoDialog(this.context,ijkVideoView.mListener,new VideoDialog.OnPlayCompletionListener(){

                @Override
                public void onCompletion() {
                    // The completion work is synchronized on the video view. It posts
                    // VIDEO_COMPLETION so the dialog is dismissed on the main thread, stops if the
                    // bitrate check failed (that check also releases the player), shows loading
                    // unless a prompt state of 4 or higher is set, then starts play and sets
                    // PLAY_PREPARE.
                    synchronized (ijkVideoView) {
                        HmcpUIManager.this.mHmcpHandler.sendEmptyMessage(VIDEO_COMPLETION);
                        if (isLessBitRate()){
                            return;
                        }
                        if(mPlayerState < 4){
                            if(isGameStart){
                                initLoadingView();
                            }else{
                                initLoadingView("tv");
                            }
                            showLoadingViewLoopTips();
                        }
                        ijkVideoView.play();
                        Constants.PLAY_PREPARE = true;
                    }
                    SendSceneState.completePlayingTitles(context, ijkVideoView.mListener);
                }
            });
            // The immersive flags are applied again on every system UI visibility change, so
            // navigation and status bars shown by a swipe are hidden again.
            final View decorView = mVideoDialog.getWindow().getDecorView();
            if (decorView != null) {
                setHideVirtualKey(decorView);
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        setHideVirtualKey(decorView);
                    }
                });
            }
            // A "tv" loading view is prepared behind the dialog. If the dialog reports it is
            // already playing, the loading view is hidden straight away and the black background
            // is hidden too.
            initLoadingView("tv");
            showLoadingViewLoopTips();
            if (mVideoDialog.isPlay){
                hideLoading();
            }
            mVideoDialog.show();
            // Any running countdown toast is stopped while the intro video plays.
            stopCountDown();
            if (mVideoDialog.isPlay && bgView != null){
                bgView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * API 19 and above get IMMERSIVE_STICKY so the bars auto-hide after a swipe. Older versions
     * get LOW_PROFILE instead, since the sticky flag is not available there.
     */
    private void setHideVirtualKey(final View decorView){
        int mUIFlag = Build.VERSION.SDK_INT >= 19
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(mUIFlag);
    }

    /**
     * A network change closes any open dialog and asks the video view to reconnect; the payload is
     * ignored.
     */
    private void networkChange(String toastMessage){
        hideDialog();
        ijkVideoView.reconnection();
    }

    /**
     * Does nothing while the intro video dialog is showing. Otherwise the single HmcpDialog is
     * created on first use and reused for later messages, and states tells it which layout to
     * show.
     */
    protected void showDialog(String message, String positiveButton, String negativeButton, int states) {
        if (mVideoDialog != null && mVideoDialog.isShowing()) {
            return;
        }
        initDialog();
        mHmcpDialog.show(message, positiveButton, negativeButton, states);
    }

    private void initDialog() {
        // Built once with the orientation of the video view at that moment, so a later change of
        // orientation does not rebuild it.
        if (null == mHmcpDialog) {
            mHmcpDialog = new HmcpDialog(context, ijkVideoView.mOrientation, this);
        }
    }

    private void hideDialog() {
        if (null != mHmcpDialog && mHmcpDialog.isShowing()) {
            mHmcpDialog.dismiss();
        }
    }

    private void hideVideoDialog() {
        // The dialog is dismissed only once PLAY_PREPARE is true. The reference is cleared once the
        // dialog is no longer showing, so the next showVideoDialog builds a new dialog.
        if (mVideoDialog != null && mVideoDialog.isShowing() && Constants.PLAY_PREPARE){
            LogUtils.d(TAG,"== mVideoDialog.dismiss===");
            mVideoDialog.mLoading.setVisibility(View.GONE);
            mVideoDialog.dismiss();
        }
        if (mVideoDialog != null && !mVideoDialog.isShowing()) {
            mVideoDialog = null;
        }
    }


    /**
     * PLAY_PREPARE acts as a two-step flag. If it is still false, this call only sets it to true.
     * Once it is true, the intro dialog is dismissed, the bitrate is checked, loading is shown
     * unless the state is 4 or higher, and the countdown is stopped.
     */
    private void speedAndVideo() {
        if (Constants.PLAY_PREPARE) {
            hideVideoDialog();
            if (isLessBitRate()) {
                // A too-low bitrate ends here with a prompt built from the
                // "toast_speed_lower_bitrate" metadata and error code 100099003; the player has
                // already been released.
                showPrompt(getMetaInfoByKey("toast_speed_lower_bitrate"), "100099003", 0);
                return;
            }
            if (mPlayerState < 4) {
                if (isGameStart) {
                    initLoadingView();
                } else {
                    initLoadingView("tv");
                }
                showLoadingViewLoopTips();
            }
            stopCountDown();
        } else {
            Constants.PLAY_PREPARE = true;
        }
    }

    /**
     * 码率低于允许值时停止播放
     */
    private boolean isLessBitRate() {
        LogUtils.i(TAG,"COUNTLY_DELAY_LESS_MINIMUM = "+ijkVideoView.mBitRate);
        if (ijkVideoView.mBitRate != 0 && !ConfigUtil.isAllowedPlay(ijkVideoView.mBitRate)) {
            ijkVideoView.sendSceneStopMessage(0L, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
            CountlyUtil.recordEvent("12046");
            mPlayerState = 5;
            ijkVideoView.release();
            return true;
        }
        return false;
    }

    /**
     * Expects JSON with "defaultChoiceId" (string), "switchResolution" (boolean) and
     * "resolutionList" (boolean). When the last flag is true, the list is fetched from
     * HmcpManager; when it is false, the field is cleared to null. Both cases reach the settings
     * panel with the chosen id.
     */
    private void switchResolution(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            String defaultChoiceId = obj.getString("defaultChoiceId");
            boolean isResolutionSwitch = obj.getBoolean("switchResolution");
            boolean isResolutionList = (Boolean) obj.get("resolutionList");
            if (isResolutionList) {//true return resolutionDatas
                resolutionList = HmcpManager.getInstance().getResolutionDatas();
            } else {
                resolutionList = null;
            }
            setResolutionList(resolutionList, defaultChoiceId, isResolutionSwitch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears loading, prompt and floating views when play starts. The "toast_current_change_rate"
     * text, with the set resolution name filled in, is shown only when the current and set
     * resolutions exist, metadata is loaded and the name is not empty.
     */
    private void startPlay(String toastMessage){
        hideLoading();
        hidePrompt();
        hideBottomFloatingView();
        if (null != ijkVideoView.mCurResolution && null != ijkVideoView.mSetResolution && null != mMetaMap && !TextUtils.isEmpty(ijkVideoView.mSetResolution.name)) {
            showSwitchingResView(StringUtils.replaceString(mMetaMap.get("toast_current_change_rate"), ijkVideoView.mSetResolution.name), true);
        }
        isGameStart = true;
    }

    /**
     * Stopping play hides and disables the settings button, stops the countdown and clears
     * background, loading and floating views.
     */
    private void stopPlay(String toastMessage){
        stopCountDown();
        setSettingsViewVisibility(View.GONE); // 隐藏设置按钮
        setSettingsViewEnable(false);
        recycleBitmap();
        hideLoading();
        hideBottomFloatingView();
    }

    /**
     * Expects JSON with "mCurrentSpeed" (int) and "mMinResolutionLevel" (string). If the current
     * resolution is already at that minimum peak bitrate, it only warns when the speed is not
     * allowed. Otherwise metadata flag "flagAutoSwitchBitRate" equal to "1" switches straight to
     * the video view's resolutionInfo; any other value only suggests a change.
     */
    private void autoSwitchResolution(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            int speed = obj.getInt("mCurrentSpeed");
            String minimumPeakBitRate = obj.getString("mMinResolutionLevel");
            boolean allowedPlay = ConfigUtil.isAllowedPlay(speed);
            if (ijkVideoView.mCurResolution.peakBitRate.equals(minimumPeakBitRate)) {
                String toast;
                if (!allowedPlay) {
                    toast = getMetaInfoByKey("toast_speed_lower_bitrate");
                    showBottomFloatingView(toast, false, false, true);
                }
            } else {
                if (mMetaMap != null) {
                    String flagAutoSwitchBitRate = mMetaMap.get("flagAutoSwitchBitRate");
                    String toast;
                    if (flagAutoSwitchBitRate != null && flagAutoSwitchBitRate.equals("1")) {
                        toast = StringUtils.replaceString(mMetaMap.get("toast_adjustment_rate"), ijkVideoView.resolutionInfo.name);
                        showBottomFloatingView(toast, false, false, true);
                        autoSwitchResolution(ijkVideoView.resolutionInfo, 0);//云端切换就在游戏场景不停的切换就不弹框直接切
                    } else {
                        toast = mMetaMap.get("toast_suggest_change_rate");
                        showBottomFloatingView(toast, false, false, true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the game has started a plain loading view is shown. After it has started, a fresh
     * reloading view with loop tips is shown instead. Countdown, prompt and network-error prompt
     * are removed first in both cases.
     */
    private void reconnection(String toastMessage){
        stopCountDown();
        hidePrompt();
        hideNetworkErrorPrompt();
        if(isGameStart){
            showReloading();
            showLoadingViewLoopTips();
        }else{
            showLoading();
        }
    }

    private void mediaPlayerError(String toastMessage){
        hideLoading();
    }

    /**
     * Loading and any old prompt are removed before showing the message with error code 100211001.
     * The code is also passed to the player listener and appended to the text.
     */
    private void reconnectionError(String toastMessage){
        hideLoading();
        hidePrompt();
        showPrompt(toastMessage, "100211001", 0);
    }

    /**
     * Uses button style 99 and error code 100099009. No state reset happens first, so an earlier
     * prompt state of 4 suppresses it.
     */
    private void timeOut(String toastMessage){
        showPrompt(toastMessage, "100099009", 99);
    }

    /**
     * Expects JSON with optional "errorCode" and "errorMessage". An empty message falls back to
     * the "toast_no_input" metadata text. Button style 50 is used, and the retry click replays the
     * game.
     */
    private void toastNoInput(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            String toast;
            String countlyName;
            int hideButton;
            countlyName = obj.optString("errorCode");
            hideButton = 50;
            toast = obj.optString("errorMessage");
            showRetryPrompt("toast_no_input", countlyName, hideButton, toast);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is ignored. A fixed resource string is shown with code 100099010, after
     * resetting the state so the prompt is not suppressed.
     */
    private void refreshStokenMax(String toastMessage){
        mPlayerState = 0;
        String toastNetTimeout = context.getResources().getString(R.string.privilin_hmcp_net_timeout);
        showPrompt(toastNetTimeout, "100099010", 999);
    }

    private void waitMsg(String toastMessage){
        showPrompt(toastMessage, 1);
    }

    /**
     * Expects JSON with boolean "finishByServer". When it is true, "errorMessage" is shown as a
     * style-4 prompt; when it is false, "finishTip" is shown only as a toast.
     */
    private void operationGameOver(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            if (obj.getBoolean("finishByServer")) {
                showPrompt(obj.getString("errorMessage"), 4);
            } else {
                showToast(obj.getString("finishTip"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void instanceApply(String toastMessage){
        showPrompt(toastMessage, 9);
    }

    /**
     * Once the first frame has arrived (state 3), the "errorMessage" is only toasted, after HTML
     * formatting, so the game view is not covered. In any other state it becomes a style-14
     * prompt.
     */
    private void readyPauseServer(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            if(3 == mPlayerState){
                showToast(StringUtils.formatStringWithHtml(obj.getString("errorMessage")));
            }else{
                showPrompt(obj.getString("errorMessage"), 14);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In state 3 nothing is shown; only a session that has not reached its first frame gets the
     * style-15 prompt.
     */
    private void pauseServer(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            if(3 != mPlayerState){
                showPrompt(obj.getString("errorMessage"), 15);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void serverStop(String toastMessage){
        showPrompt(toastMessage, 16);
    }

    private void serverOffline(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            showPrompt(obj.getString("errorMessage"), 22);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void speedLower(String toastMessage){
        hideVideoDialog();
        showPrompt(toastMessage, "100099003", 0);

    }

    /**
     * No error code is passed, so the player listener is not told and no code is appended. The
     * button exits the game instead of retrying.
     */
    private void openSameGame(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            showPrompt(obj.getString("errorMessage"), null, 21, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ijkVideoView.onExitGame();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gameOver(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            showPrompt(obj.getString("errorMessage"), 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON with optional "errorCode" and "errorMessage" and shows them through the
     * two-argument retry prompt, whose click restarts play only when the network is up.
     */
    private void hmcpError(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            String toast;
            String countlyName;
            countlyName = obj.optString("errorCode");
            toast = obj.optString("errorMessage");
            showRetryPrompt(countlyName, toast);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON with "ahead" in seconds, "formatter" and boolean "countDown". The seconds are
     * turned into milliseconds, so ahead 60 becomes 60000. A countdown toast runs for that long;
     * otherwise the formatted time is put into the formatter text and shown once.
     */
    private void timeCountDown(String toastMessage){
        try {
            stopCountDown();
            obj = new JSONObject(toastMessage);
            int ahead = obj.getInt("ahead");
            String formatter = obj.getString("formatter");
            boolean countDown = obj.getBoolean("countDown"); //true 倒计时
            if (countDown) {
                showCountDownToast(ahead * 1000, formatter);
            } else {
                String toast = StringUtils.replaceString(formatter, StringUtils.formatTime(context, ahead * 1000));
                LogUtils.i(TAG, "===showPlayingTime==operation==" + toast);
                showToast(toast);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or missing-text "tip" is ignored. A non-empty one replaces any running countdown
     * with a plain toast.
     */
    private void gameTimeUpdata(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            String tip = obj.getString("tip");
            if (!TextUtils.isEmpty(tip)) {
                stopCountDown();
                showToast(tip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the metadata, tips, intro image and resolutions from the video view's fields as
     * references, then runs setMetaInfos with them.
     */
    private void receiveMetaInfos(String toastMessage){
        mMetaMap = ijkVideoView.mMetaInfos;
        tipsInfos = ijkVideoView.mTipsInfo;
        introImageInfos = ijkVideoView.mIntroImageInfo;
        resolutionList = ijkVideoView.mResolutionList;
        setMetaInfos(mMetaMap,tipsInfos,resolutionList,introImageInfos);
    }

    /**
     * "playingTime" arrives in seconds and is multiplied by 1000, so showPlayingTime receives
     * milliseconds despite its parameter name.
     */
    private void gameTimeHighlight(String toastMessage){
        try {
            obj = new JSONObject(toastMessage);
            int curPlayingTime = obj.getInt("playingTime");
            showPlayingTime(curPlayingTime * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the connection as paused (5), which operationStreamUrl then keeps. The current frame
     * snapshot is stored so the next loading screen shows it as background.
     */
    private void pauseGame(String toastMessage){
        curConnectState = 5;
        frameBitmap = ijkVideoView.getShortcut();
        LogUtils.i(TAG, "pauseGame");
    }


    //////////////////////////////////////////////////////////////////////
    ///////////////////////////////UI布局操作///////////////////////////////
    //////////////////////////////////////////////////////////////////////

    protected Context getContext() {
        return context;
    }

    protected void addSettingView(SettingsView view) {

        // Both the settings panel and bgView are added as children of the video view, in the order
        // init calls them.
        ijkVideoView.addView(view);
    }


    // 背景
    private void initBgView() {

        // Full-size view centred in the video view with a black fill, so it covers the stream even
        // when no bitmap is set.
        bgView = new ImageView(getContext())  ;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        bgView.setLayoutParams(layoutParams);
        bgView.setBackgroundColor(Color.BLACK);
        ijkVideoView.addView(bgView);
    }

    protected void ExitGame() {

        ijkVideoView.onExitGame();
    }



    ///////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////loading视图管理//////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    private void initLoadingView() {
        initLoadingView("");
    }

    /**
     * Only "migu" builds a MiguLoadingView; any other type builds a LoadingView. An existing
     * instance is kept whatever its type, so the type only matters after hideLoading has cleared
     * it. Each call ends by showing the view.
     */
    private void initLoadingView(String loadingType) {


        if("migu".equals(loadingType)){
            if(mLoadingView ==null){
                mLoadingView = new MiguLoadingView(ijkVideoView,context,ijkVideoView.mOrientation);
            }
        }else{
            if (mLoadingView == null) {
                mLoadingView = new LoadingView(ijkVideoView,context);
            }
        }
        showLoading();
    }


    /**
     * 显示启动界面
     */
    private void showLoadingViewLoopTips() {
        if (mLoadingView != null) {
            CountlyUtil.recordEvent("12020");
            String revolveTime = getMetaInfoByKey("revolveTime");
            LogUtils.i(TAG, "==showLoadingViewLoopTips=REVOLVE_TIME==" + revolveTime);
           if (!TextUtils.isEmpty(revolveTime)) {
               mLoadingView.setLoopTipsInfo(tipsInfos, Integer.parseInt(revolveTime));
           }
           mLoadingView.showLoopTipsView();
        } else {
            CountlyUtil.recordEvent("12021");
        }
    }

    /**
     * The video view's mLodingShow flag keeps a second call from redrawing. With no loading view,
     * initLoadingView creates one and calls back here, which shows it, so the recursion goes only
     * one level deep.
     */
    protected void showLoading() {
        if (mLoadingView != null) {
            if (!ijkVideoView.mLodingShow) {
                setBackgroundBitmap(getContext(), isGameStart);
                mLoadingView.showLoading();
                ijkVideoView.mLodingShow = true;
            }
        } else {
            initLoadingView();
        }
    }

    /**
     * The instance is discarded after hiding, so the next show builds a new view with the current
     * orientation and tips.
     */
    private void hideLoading() {
        LogUtils.e(TAG, "hideLoading");

        if (null != mLoadingView) {
            ijkVideoView.mLodingShow = false;
            mLoadingView.hideLoading();
            mLoadingView = null;
        }
    }

    /**
     * A loading view that exists but is not showing is thrown away so a new one is built. One that
     * is already showing is kept, and initLoadingView's showLoading then does nothing.
     */
    private void showReloading() {
        LogUtils.e(TAG, "showReloading");

        if (mLoadingView != null && !ijkVideoView.mLodingShow) {
            mLoadingView = null;
        }
        initLoadingView();
    }


    /**
     * Stops the tip rotation on both prompt and loading views before a toast appears over them.
     */
    private void hideLoopTips() {
        if(null != mPromptView)
            mPromptView.hideLoopTipsView();
        if(null!= mLoadingView)
            mLoadingView.hideLoopTipsView();


    }


    /**
     * 隐藏网络切换提示
     */
    private void hideNetworkErrorPrompt() {
        if (mNetworkErrorView != null) {
            mNetworkErrorView.hidePrompt();
            mNetworkErrorView = null;
            mNetworkErrorShow = false;
            mPlayerState = 0;
        }
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////prompt2.0///////////////////////////////
    //////////////////////////////////////////////////////////////////////


    protected void showPrompt() {

        if (null != mPromptView)
            mPromptView.showPrompt();
        setSettingsViewVisibility(View.GONE);
    }


    /**
     *
     * @param errorMsg 错误提示信息
     * @param buttonStyle div 弹框
     * @param onClickListener 按钮事件。
     */
    protected void showNetworkErrorPrompt( String errorMsg,  int buttonStyle , View.OnClickListener onClickListener) {
        if (mNetworkErrorView == null ) {
            mNetworkErrorView = new PromptView(ijkVideoView, getContext(), ijkVideoView.mOrientation, ijkVideoView.mListener);
            mNetworkErrorShow = true;
        }
        hidePrompt();
        if (TextUtils.isEmpty(errorMsg)){
            errorMsg=context.getResources().getString(R.string.privilin_hmcp_errorMsg_null);
        }
        mNetworkErrorView.showPrompt(errorMsg,buttonStyle,onClickListener);
        setBackgroundBitmap(getContext());
        setSettingsViewVisibility(View.GONE); // 隐藏设置按钮
        mPlayerState = 4;
    }

    /**
     * Clears the prompt, its flag and the reference, and resets mPlayerState to 0 so the next
     * showPrompt is not blocked.
     */
    private void hidePrompt() {
        if (null != mPromptView) {
            mPromptView.hidePrompt();
            mPromptShow = false;
            mPlayerState = 0;
            mPromptView = null;

        }
    }
    /**
     *  显示提示框。
     * @param errorMsg 错误信息
     * @param Errorcode  错误码
     */

    protected void showPrompt(String errorMsg, final String Errorcode,  int buttonStyle,View.OnClickListener onClickListener) {
        if (mPlayerState == 4) {
            return;
        }
        LogUtils.e(TAG, "showPrompt  = "+errorMsg);
        hideNetworkErrorPrompt();
        hideBottomFloatingView();
        hideLoading();
        setSettingsViewVisibility(View.GONE); // 隐藏设置按钮
        if (mPromptView == null) {
            mPromptView = new PromptView(ijkVideoView, getContext(), ijkVideoView.mOrientation, ijkVideoView.mListener);
            String revolveTime = getMetaInfoByKey("revolveTime");
            LogUtils.d(TAG, "showPrompt REVOLVE_TIME = " + revolveTime);
            if (!TextUtils.isEmpty(revolveTime)) {
                // Loop tips are only set when the view is created, so metadata that arrives later
                // does not reach a prompt that already exists.
                mPromptView.setLoopTipsInfo(tipsInfos, Integer.parseInt(revolveTime));
            }
        }
        setBackgroundBitmap(getContext());
        mPromptView.setGameMarketInfo(HmcpManager.getInstance().getRecommendInfo());
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = context.getResources().getString(R.string.privilin_hmcp_errorMsg_null);
        }
        if (Errorcode != null) {
            ijkVideoView.mListener.onPlayerError(Errorcode, errorMsg);
            errorMsg = errorMsg + "[" + Errorcode + "]";
        }
        mPromptShow = true;
        mPromptView.showPrompt(errorMsg, buttonStyle, onClickListener);
        mPlayerState = 4;
    }

    /**
     * Prompt with no error code and no click handler; the code is then neither reported to the
     * listener nor appended to the text.
     */
    protected void showPrompt(String errorMsg, int buttonStyle) {
        showPrompt(errorMsg, null, buttonStyle,null);
    }


    protected void showPrompt(String errorMsg, String Errorcode, int buttonStyle) {
        showPrompt(errorMsg, Errorcode, buttonStyle,null);

    }

    /**
     * Hides the prompt view but keeps the reference, so a later hidePrompt still finds it and
     * clears it. mPromptShow turns false even though mPromptView stays set.
     */
    private void hideVideo() {
        if (null != mPromptView)
            mPromptView.setVisibility(View.GONE);
        mPromptShow = false;
    }

    /**
     * 游戏报错
     *
     * @param tip 本地配置的错误信息key
     * @param countlyEventCode 统计事件code
     */
    private void showRetryPrompt( String tip, String countlyEventCode, int buttonStyle,final String msg) {
        ijkVideoView.mPlayerState = 4;
        if (mVideoDialog != null) {
            if(!mVideoDialog.isPlay){
                hideVideoDialog();
                hideLoading();
            }
        }
        ijkVideoView.release();
        // A non-empty msg takes priority; only an empty one falls back to the metadata text stored
        // under tip.
        String toast = TextUtils.isEmpty(msg)?getMetaInfoByKey(tip):msg;
        showPrompt(toast, countlyEventCode, buttonStyle, new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HmcpUIManager.this.mHmcpHandler.sendEmptyMessage(REPLAY_GAME);
                    }
                });
        // When an intro dialog exists, the prompt view is hidden straight after it is built, so
        // the dialog keeps the screen.
        if (mVideoDialog != null) {
            hideVideo();
        }
    }

    /**
     * Unlike the four-argument form, the player is not released and the video view's state is not
     * changed. Retry uses style 3 and does nothing while the video view reports no network;
     * otherwise it hides the prompt and starts play directly.
     */
    private void showRetryPrompt(String countlyEventCode,String msg) {
        if (mVideoDialog != null) {
            if(!mVideoDialog.isPlay){
                hideVideoDialog();
                hideLoading();
            }
        }
        String toast = msg;
        showPrompt(toast, countlyEventCode, 3, new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ijkVideoView.isNetworkOk) {
                            return;
                        }
                        hidePrompt();
                        ijkVideoView.startPlay();
                    }
                });
        if (mVideoDialog != null) {
            hideVideo();
        }
    }
    /**
     * 错误时点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.privilin.hmcp.saas_ui.R.id.btnRetry) {
            mHmcpHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Bound to the main looper, so messages sent from listener callbacks run on the UI thread.
     * Code 4 reconnects, VIDEO_COMPLETION closes the intro dialog, and REPLAY_GAME clears both
     * prompt kinds before starting play.
     */
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    ijkVideoView.reconnection();
                    break;
                case VIDEO_COMPLETION:
                    hideVideoDialog();
                    break;
                case REPLAY_GAME:
                    hidePrompt();
                    hideNetworkErrorPrompt();
                    ijkVideoView.startPlay();
                    break;
                default:
                    break;
            }
        }
    };


    //////////////////////////////////////////////////////////////////////
    ///////////////////////////////SettingMenu///////////////////////////////
    //////////////////////////////////////////////////////////////////////

    /**
     * 分辨率设置界面隐藏
     */
    private void hideResolutionSettingsView() {
        if (null != mSettingsView){
            mSettingsView.isHide = true;
            mSettingsView.setSettingsViewVisibility(View.GONE);
        }


    }

    /**
     * 设置界面显隐
     *
     * @param visibility 显示与影藏
     */
    private void setSettingsViewVisibility(int visibility) {

        LogUtils.i(TAG, "==setSettingsViewVisibility====" + visibility);

        if (null != mSettingsView)
            mSettingsView.setSettingsViewVisibility(visibility);

    }

    /**
     * 设置按钮是不是可用
     *
     * @param enable
     */
    private void setSettingsViewEnable(boolean enable) {
        LogUtils.i(TAG, "===setSettingsViewEnable====" + "enable==>" + enable);
        if (null != mSettingsView) {
            mSettingsView.setSettingsViewEnable(enable);
            if (ijkVideoView.mOrientation == ScreenOrientation.PORTRAIT) {
                mSettingsView.setPositionInPortrait();
            }
        }

    }

    /**
     * 分辨率列表
     *
     * @param resolutionList 分辨率
     * @param choiceId 默认选中的 分辨率信息
     * @param isResolutionSwitch 是否允许切换分辨率
     */
    private void setResolutionList(List<ResolutionInfo> resolutionList, String choiceId, boolean isResolutionSwitch) {
        mSettingsView.setResolutionList(resolutionList, choiceId, isResolutionSwitch);
    }

    /**
     * 资源消耗设置分辨率
     * @param resolution
     * @param mHideResolutionSettings
     */
    private void autoSwitchResolution(ResolutionInfo resolution, int mHideResolutionSettings) {

        if (null != mSettingsView) {
            LogUtils.d(TAG,"autoSwitchResolution bitRate = " + mHideResolutionSettings);
            mSettingsView.autoSwitchResolution(resolution, mHideResolutionSettings);
        }
    }

    /**
     * 切换分辨率 。
     *
     * @param code 标识
     * @param resolution 切换分辨率信息 。
     */

    @Override
    public void onSwitchResolution(int code, ResolutionInfo resolution,  int isAuto) {
        switch (code) {
            case -16711936:
                LogUtils.i(TAG, "==onSwitchResolution===onSwitchResolution");
                if (curCloudServiceState != 3){
                    LogUtils.i(TAG, "onSwitchResolution not play");
                    break;
                }
                ijkVideoView.onSwitchResolution(code, resolution, isAuto);
                if (mMetaMap != null && !ijkVideoView.mSwitchAuto && isAuto == 0){
                    showSwitchingResView(mMetaMap.get("toast_doing_change_rate"), false);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onExitGame() {
        // An exit request from the settings panel takes the same path as leaving the queue.
        onExitQueue();

    }

    @Override
    public void onSeekBarChange(int progress) {

    }

    @Override
    public void onButtonClick(int isHaveRemind) {

    }

    @Override
    public void onSwitchChange(int switchCode, boolean isChecked) {

    }

    @Override
    public void onSceneChanged(String sceneData) {

    }
    ////////////////////////////////////////////////////////
    //////////////////////////Toast//////////////////////////
    ////////////////////////////////////////////////////////
    /**
     * show message.
     *
     * @param countdownTime 时间
     * @param content 文字描述
     */
    private void showCountDownToast(int countdownTime, String content) {
        LogUtils.d(TAG, "===showCountDownToast====" + "mCountdownTime==>" + countdownTime);
        if (countdownTime > 0) {
            startCountDownToast(countdownTime, content);
        }
    }

    /**
     * Loop tips are stopped before every toast. The toast view is created even when the text is
     * empty, but empty text is never shown.
     */
    protected void showToast(String toast) {
        hideLoopTips();
        if (mHmcpToast == null) {
            mHmcpToast = new HmcpToast(ijkVideoView, context);
        }
        if(!TextUtils.isEmpty(toast)){
            mHmcpToast.show(toast);
        }


    }

    /**
     * Shares the HmcpToast instance with showToast, so a countdown and a plain toast use the same
     * view.
     */
    private void startCountDownToast(int countdownTime, String content) {
        LogUtils.i(TAG, "===startCountDownToast====" + countdownTime);
        if (mHmcpToast == null)
            mHmcpToast = new HmcpToast(ijkVideoView, context);
        mHmcpToast.startCountDown(countdownTime, content);
    }

    private void stopCountDownToast() {
        if (null != mHmcpToast) {
            // The completion listener is cleared before stopping, so nothing registered earlier
            // stays attached after this call.
            mHmcpToast.setOnCountDownCompleteListener(null);
            mHmcpToast.stopCountDown();
        }
    }

    /**
     * Stop countdown.
     */
    protected void stopCountDown() {
        LogUtils.i(TAG, "===stopCountDown===>");
        stopCountDownToast();
    }



    /**
     * 游戏时长提示
     * @param countdownTimeInSeconds
     */
    private void showPlayingTime(int countdownTimeInSeconds) {

        String toastTime = StringUtils.formatTime(context, countdownTimeInSeconds);

        String gameOverToast = getMetaInfoByKey("toast_game_over", toastTime);
        LogUtils.i(TAG, "===showPlayingTime====" + gameOverToast);
        showToast(gameOverToast);
    }

    /**
     * 底部浮动提示
     *
     * @param toast 提示信息
     */
    protected void showBottomFloatingView(String toast, boolean switchResolution, boolean isPosition, boolean ifVisible) {
        LogUtils.i(TAG, "===showBottomFloatingView====" + "prompt==>" + toast);
        if (mBottomFloatingView != null && toast != null) {
            mBottomFloatingView.show(toast, switchResolution, isPosition, ifVisible);
        }
    }

    private void hideBottomFloatingView() {
        LogUtils.i(TAG, "===hideBottomFloatingView====");
        if (mBottomFloatingView != null)
            mBottomFloatingView.hide();
    }

    /**
     * 显示分辨率切换状态
     * @param toast
     * @param switchResolution
     */
    public void showSwitchingResView(String toast, boolean switchResolution) {
        if (switchResolution) {
            showBottomFloatingView(toast, true, false, true);
        } else {
            showBottomFloatingView(toast, false, true, false);
        }
    }




    //////////////////////////////////////////////////////////////////////
    ///////////////////////////////Utils///////////////////////////////
    //////////////////////////////////////////////////////////////////////

    protected String getMetaInfoByKey(String key) {
        LogUtils.i(TAG, "==getMetaInfoByKey====" + key);
        return getMetaInfoByKey(key, "");
    }

    /**
     * With metadata loaded it returns the stored value and records an error event when that value
     * is empty. Without metadata, "prompt_network_unavailable" gets its own resource text,
     * "revolveTime" gets "" (so no loop tips are set) and any other key gets a generic error text.
     * "bw_check_large_file_url" never records an event. value is then put into the result.
     */
    private String getMetaInfoByKey(String key, String value) {
        LogUtils.i(TAG, "==getMetaInfoByKey====" + "key===" + key + "===" + "value===" + value);

        String result = "";
        if (null != mMetaMap) {
            if (!TextUtils.isEmpty(key)) {
                result = mMetaMap.get(key);
                if (TextUtils.isEmpty(result)&&!"bw_check_large_file_url".equals(key)) {
                    CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
                }
            }
        } else {
            LogUtils.e(TAG, "==getMetaInfoByKey====" + "mMetaInfos == null");
            if ("prompt_network_unavailable".equals(key)) {
                result = context.getResources().getString(R.string.privilin_hmcp_network_unavailable_prompt);
            }else if(!key.equals("revolveTime")){
                result = context.getResources().getString(R.string.privilin_hmcp_error_prompt);
            }
            if(!"bw_check_large_file_url".equals(key)){
                CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
            }
        }
        result = StringUtils.replaceString(result, value);
        LogUtils.i(TAG, "==getMetaInfoByKey====" + "tip==" + "value=" + result);

        return result;
    }

    ///////////////////////////////////////////////////////////////////
    /////////////////////////////背景//////////////////////////////////
    /////////////////////////////////////////////////////////////////
    private void setBackgroundBitmap(Context context, boolean isGameStart) {

        if (frameBitmap == null) {
            setBackgroundBitmap(context);
        } else {
            LogUtils.i(TAG, "setBackgroundBitmap");
            mBitmap = ImageUtil.rotateBitmap(frameBitmap, ijkVideoView.screenWidth, ijkVideoView.screenHeight);
            bgView.setImageBitmap(mBitmap);
            bgView.setScaleType(ImageView.ScaleType.MATRIX);
            bgView.setVisibility(View.VISIBLE);
            frameBitmap = null;
        }
    }

    /**
     * Returns when there is neither a drawable id nor intro image info. A bitmap already held is
     * reused; otherwise the drawable id wins over the intro image, whose local path is read from
     * preferences keyed by its URL. With no bitmap, bgView still becomes visible as plain black.
     */
    private void setBackgroundBitmap(Context context) {
        if (mBackgroundId == -1) {
            if(ijkVideoView.mIntroImageInfo == null){
                return;
            }
        }
        if (mBitmap == null) {
            if (mBackgroundId != -1) {
                mBitmap = ImageUtil.getBitmapForResources(context.getResources(), mBackgroundId,ijkVideoView.screenWidth,ijkVideoView.screenHeight);
            } else if (ijkVideoView.mIntroImageInfo != null&&!TextUtils.isEmpty(ijkVideoView.mIntroImageInfo.getUrl())) {
                mBitmap = ImageUtil.getBitmap(DataUtils.getSharedInstance(getContext()).getPreferences(ijkVideoView.mIntroImageInfo.getUrl(), ""), ijkVideoView.screenWidth, ijkVideoView.screenHeight);
            }
        }
        LogUtils.e(TAG, "setBackgroundBitmap for Resources");
        if(mBitmap == null){
            bgView.setVisibility(View.VISIBLE);
        }else{
            // The bitmap is fitted to the screen and shown CENTER_INSIDE, so the whole image stays
            // visible, with black bars where the ratios differ.
            mBitmap = ImageUtil.adaptionScreen(mBitmap,ijkVideoView.screenWidth,ijkVideoView.screenHeight);
            bgView.setImageBitmap(mBitmap);
            bgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            bgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures the screen and picks the orientation from it before setting the background:
     * 1920x1080 gives LANDSCAPE, and a square screen also counts as landscape.
     */
    public void setBackgroundId(int backgroundId) {

        ijkVideoView.screenWidth = ConfigUtil.getScreenWidth(getContext());
        ijkVideoView.screenHeight = ConfigUtil.getScreenHeight(getContext());

        if(ijkVideoView.screenWidth>=ijkVideoView.screenHeight){
            LogUtils.d(TAG, "setBackgroundId = ScreenOrientation.LANDSCAPE");
            ijkVideoView.mOrientation = ScreenOrientation.LANDSCAPE;
        }else{
            ijkVideoView.mOrientation =  ScreenOrientation.PORTRAIT;
        }

        setBackgroundId(ijkVideoView.mOrientation, backgroundId);
    }

    private void setBackgroundId(ScreenOrientation orientation, int backgroundId) {
        ijkVideoView.mOrientation = orientation;
        mBackgroundId = backgroundId;
        // The old bitmap must be recycled first, because setBackgroundBitmap loads a new image
        // only while mBitmap is null; without this the previous image would stay.
        recycleBitmap();
        ijkVideoView.setImageSize();
        setBackgroundBitmap(getContext());
    }



    /**
     * 回收Bitmap
     */
    protected void recycleBitmap() {

        if (null != mBitmap) {
            LogUtils.e(TAG, "recycleBitmap");
            bgView.setImageBitmap(null);
            bgView.setVisibility(View.GONE);
            mBitmap.recycle();
            mBitmap = null;
        } else {
            bgView.setVisibility(View.GONE);
        }
    }

    /**
     * The payload is ignored. It re-runs setMetaInfos only while the metadata map or the tips are
     * still missing.
     */
    private void setMetaInfos(String toastMessage){
        if(null == mMetaMap||tipsInfos==null){
            setMetaInfos(mMetaMap,tipsInfos,resolutionList,introImageInfos);
        }
    }

    /**
     * Returns at once while the video view has no app name. Each accepted call also runs
     * speedAndVideo, which may close the intro dialog or mark play as prepared. When downloadImage
     * returns true for the intro image URL, the background is rebuilt, but only while no intro
     * video is playing.
     */
    private  void setMetaInfos(HashMap<String,String> mMetaInfos,List<TipsInfo> tipsInfos,List<ResolutionInfo> resolutionList,IntroImageInfo introImageInfo){
        LogUtils.d(TAG,"--------------setMetaInfos--------"+ijkVideoView.mAppName);
        if(TextUtils.isEmpty(ijkVideoView.mAppName)){
            LogUtils.i(TAG,"init ==setMetaInfos=== ");
            return;
        }
        speedAndVideo();
        if (introImageInfo != null) {//启动页图片
            setImageSize();
            if (new FileDownloadUtil().downloadImage(getContext(), introImageInfo.getUrl())) {
                recycleBitmap();
                if (mVideoDialog == null || !mVideoDialog.isPlay) {
                        setBackgroundBitmap(getContext());
                }
            }
        } else {
            LogUtils.i(TAG, "==setMetaInfos===" + " mIntroImageInfo is null");
        }
    }

    /**
     * Fills the cached screen size on the first call only, then swaps width and height when they
     * do not match the video view's orientation. For example, LANDSCAPE with 1080x1920 becomes
     * 1920x1080, and the swapped values are written back to the video view.
     */
    protected void setImageSize() {

        boolean isLandscape = true;
        if (screenWidth == 0 && screenHeight == 0) {
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
            ijkVideoView.screenWidth = screenWidth;
            ijkVideoView.screenHeight = screenHeight;
        }
        if (ijkVideoView.mOrientation == ScreenOrientation.LANDSCAPE) {
            isLandscape = screenWidth >= screenHeight;
        } else {
            isLandscape = screenWidth <= screenHeight;
        }
        if (!isLandscape) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
            ijkVideoView.screenWidth = screenWidth;
            ijkVideoView.screenHeight = screenHeight;
        }

        LogUtils.e(TAG, "setImageSize  mOrientation = " + ijkVideoView.mOrientation + ":" + screenWidth + ":" + screenHeight);
    }

    /**
     * Status 36 lands here; it does nothing in this class.
     */
    protected void playClose(String toastMessage){
    }


    /**
     * Screen size cached by setImageSize; both stay 0 until its first call.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Status 101 lands here; it does nothing in this class.
     */
    protected void showPopupWindow() { }

}
