/*
 * Loads one game's detail record and pushes its fields to the detail screen, then decides whether
 * the start button is enabled and which time tip to show. start() either reuses data already in
 * the model or sends a single request, guarded by mLoading; on success it stores the returned
 * model and renders it through showView. showView fills in the text and images, sets the trial or
 * membership state, reports the visit and then starts the game. remainTrialTime is shared state:
 * showStartGameAndFreeTrial computes it and startGame passes it to the view, so the trial
 * calculation runs before a launch.
 */
package com.ralrebex.game.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CryptoUtils;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.ICloseBigPicture;
import com.ralrebex.game.callback.IGameDetailInfoView;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.List;

public class GameDetailInfoPresenter extends BasePresenter<GameDetailInfoModel, IGameDetailInfoView> {

    private static final String TAG = "GameDetailInfoPresenter";

    /**
     * 游戏Id
     */
    private String mGameId;

    /**
     * 是否需要显示免费试玩时间
     */
    private boolean showTrialTime = false;

    /**
     * 免费试玩剩余时间
     */
    private int remainTrialTime = 0;

    /**
     * The model starts empty, so the first start() sends a request; setGameId must be called
     * before that, because the request URL is built from mGameId.
     */
    public GameDetailInfoPresenter(IGameDetailInfoView view) {
        mModel = new GameDetailInfoModel();
        mView = view;
    }

    @Override
    public void start() {
        // If an earlier request already filled the model, the screen is drawn from it without
        // another network call.
        GameDetailInfoModel.GameDetailInfoData data = mModel.getData();
        if (data != null) {
            showView(data);
            return;
        }
        // 正在加载，不要重复请求
        if (mLoading) {
            return;
        }

        // The flag is set before the request goes out, so a second start() made while the response
        // is pending returns early; both callbacks clear it.
        mLoading = true;
        // 显示加载view
        mView.showLoadingView();

        // The listener is kept in the inherited mNetworkListener field rather than passed
        // anonymously.
        mNetworkListener = new NetworkListener<GameDetailInfoModel>() {
            @Override
            public void onSuccess(GameDetailInfoModel model) {
                LogUtils.d(TAG, "request success");
                // If the screen is already gone, the response is dropped before it touches the
                // view or mLoading.
                if (mView.isDestroyed()) {
                    return;
                }
                mLoading = false;
                // The returned model replaces the empty one, so later getData calls in startGame,
                // showBigPicture and getJumpPageId see the fetched record.
                mModel = model;
                // 显示view
                showView(model.getData());
            }

            @Override
            public void onFail(String msg) {
                LogUtils.d(TAG, "request failed" + msg);
                if (mView.isDestroyed()) {
                    return;
                }
                mLoading = false;
                mView.requestFail(msg);
            }
        };
        NetworkImp networkImp = NetworkImp.getInstance();
        networkImp.fetchData(networkImp.getGameDetailInfoUrl(mGameId), mNetworkListener);
    }

    /**
     * Recomputes the start button and the time tip from the current login and VIP state without
     * refetching; it does nothing until the detail data has loaded.
     */
    public void refreshFreeTrialTime(boolean defaultFocus) {
        LogUtils.d(TAG, "refreshFreeTrialTime");
        GameDetailInfoModel.GameDetailInfoData data = mModel.getData();
        if (data == null) {
            LogUtils.d(TAG, "refreshFreeTrialTime data null");
            return;
        }
        // 免费试玩时间
        int trialTime = 30;
        // The trial allowance is fixed at 30 minutes here; the minutes already used are subtracted
        // in setRemainTrialTime.
        showStartGameAndFreeTrial(trialTime, defaultFocus);
    }

    private void showView(GameDetailInfoModel.GameDetailInfoData data) {
        // For an offline game only the offline view is shown, and the content, images, visit
        // report and automatic start are all skipped.
        if (!data.onLine()) {
            mView.hideLoadingAlone();
            mView.showGameOffline();
            return;
        }
        mView.showContentView();

        // 游戏名称
        mView.showGameName(data.getName());
        // 游戏类型
        mView.showGameType(getGameType(data.getGameType()));
        // 游戏玩法
        mView.showPlayType(getPlayType(data.getPlayType()));
        // 游戏简介
        mView.showGameIntroduce(data.getGameDesc());
        // 开始游戏 && 免费试玩时间
        int trialTime = 30;
        // On first render the start button takes the default focus.
        showStartGameAndFreeTrial(trialTime, true);
        // 下载背景、图标和介绍图片
        downloadImage(data.getBackground(), data.getIcon(), data.getImageDesc());
        // 上报进入游戏详情页数据
        uploadEnterGameInfo(data.getId());

        // 默认自启动
        startGame(false);
    }

    /**
     * Reports the visit to the detail page without waiting for the result; both outcomes are only
     * logged and nothing on the screen depends on them.
     */
    private void uploadEnterGameInfo(long gameId) {
        NetworkImp networkImp = NetworkImp.getInstance();
        networkImp.uploadInfo(networkImp.getUploadInfoUrl(),
                networkImp.getEnterGameDetailParams(mView.getContext(), "", gameId),
                new NetworkListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean b) {
                        LogUtils.d(TAG, "upload enter game info success");
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtils.d(TAG, "upload enter game info failed, reason = " + msg);
                    }
                });
    }

    /**
     * Returns at most the first four characters, so a six-character name gives its first four; a
     * null or empty name gives "".
     */
    private String getJumpStr(String gameName) {
        if (TextUtils.isEmpty(gameName)) {
            return "";
        }
        int size = gameName.length();
        String jumpStr;
        if (size > 4) {
            jumpStr = gameName.substring(0, 4);
        } else {
            jumpStr = gameName;
        }
        return jumpStr;
    }

    /**
     * 显示开始游戏和免费试玩时间
     */
    private void showStartGameAndFreeTrial(int trialTime, boolean defaultFocus) {
        Context mContext = mView.getContext();
        // 登录并且被消费过VIP的用户提示
        boolean login = UserApi.isLogin(mContext);
        boolean hasConsumed = UserApi.hasBeenAVIP(mContext);

        // 显示试玩时间 （未登录 || 登录却未购买 会员， 均使用免费试玩时间）
        showTrialTime = !login || !hasConsumed;
        LogUtils.d(TAG, "login = " + login + ", hasConsumed = " + hasConsumed+", showTrialTime="+showTrialTime);

        // This must run before the branch below, which reads remainTrialTime for users who are not
        // VIPs; it also runs for VIP users, so startGame always gets a current value.
        setRemainTrialTime(trialTime, mContext);

        // 按钮使能
        boolean startGameEnable;
        // 是否已经登录
        if (login && hasConsumed) {
            int vipType = UserApi.getVipType(mContext);
            // 判断是否是小时会员卡
            if (vipType == 1) {
                // For vip type 1 the hours view replaces the normal flow: the button is enabled,
                // the remaining time is shown, and the trial-tip branch below is skipped.
                showHoursVipInfo(mContext, defaultFocus);
                return;
            }

            // Other VIP types can start only while isVIP holds; their trial tip is hidden because
            // showTrialTime is false on this path.
            startGameEnable = UserApi.isVIP(mContext);
        } else {
            startGameEnable = remainTrialTime > 0;
        }
        LogUtils.d(TAG, "startGameEnable = " + startGameEnable + ", remainTrialTime = " + remainTrialTime);
        mView.showStartGame(startGameEnable, defaultFocus);

        // 是否显示免费试玩
        if (showTrialTime) {
            // 免费试玩剩余时间字符串
            String timeStr = getFreeTimeTipString(remainTrialTime, mContext);
            mView.showTrialTime(timeStr);
        } else {
            mView.hideTrialTime();
        }
    }

    /**
     * Subtracts the minutes already used, counting a negative stored value as 0, and clamps the
     * result at 0; for example 30 - 45 gives 0, and a stored -5 gives 30.
     */
    private void setRemainTrialTime(int trialTime, Context mContext) {
        int gameTrialTime = UserApi.getGameTrialTime(mContext);
        if (gameTrialTime < 0) {
            gameTrialTime = 0;
        }
        remainTrialTime = trialTime - gameTrialTime;
        LogUtils.d(TAG, "gameTrialTime = " + gameTrialTime + ", remainTrialTime = "
                + remainTrialTime);
        if (remainTrialTime < 0) {
            remainTrialTime = 0;
        }
    }

    /**
     * 是否应该显示小时卡时间用完的界面
     */
    private boolean shouldShowHoursVipOutOfTimeView() {
        // Only vip type 1 with a stored game time of zero or less counts as out of time; every
        // other type returns false.
        Context mContext = mView.getContext();
        int vipType = UserApi.getVipType(mContext);
        boolean shouldShowHoursVipOutOfTimeView = vipType == 1;
        if (!shouldShowHoursVipOutOfTimeView) {
            return false;
        }
        long gameTime = UserApi.getGameTime(mContext);
        return gameTime <= 0;
    }

    /**
     * 显示小时会员剩余时间
     */
    private void showHoursVipInfo(Context context, boolean defaultFocus) {
        // 设为可试玩
        mView.showStartGame(true, defaultFocus);
        // The stored time is split as minutes into hours and minutes, so 125 becomes 2 hours and 5
        // minutes.
        long gameHoursLong = UserApi.getGameTime(context);
        int gameHours = (int) (gameHoursLong / 60);
        int gameMinutes = (int) (gameHoursLong % 60);
        String timeStr = context.getString(R.string.hours_vip_remain_time_tip);
        boolean show = false;
        if (gameHours > 0) {
            timeStr = timeStr + gameHours + "小时";
            show = true;
        }
        // Hours appear only when nonzero, and minutes appear when nonzero or when there were no
        // hours, so 120 shows "2小时", 5 shows "5分钟" and 0 shows "0分钟".
        if (!show || gameMinutes > 0) {
            timeStr = timeStr + gameMinutes + "分钟";
        }
        mView.showTrialTime(timeStr);
    }

    /**
     * 获取免费试玩时间
     */
    @NonNull
    private String getFreeTimeTipString(int minutes, Context mContext) {
        // When no minutes are left, the server's trial-over text is used, with a built-in string
        // as fallback when that text is empty; this reads mModel.getData(), which both callers
        // have already loaded.
        if (minutes <= 0) {
            String trialOverStr = mModel.getData().getTrialOverDesc();
            LogUtils.d(TAG, "trialOverStr = " + trialOverStr);
            if (!TextUtils.isEmpty(trialOverStr)) {
                return trialOverStr;
            } else {
                return mContext.getString(R.string.free_time_is_over);
            }
        }

        String min = minutes + "";
        return mContext.getString(R.string.free_trials_time, "" + min);
    }

    /**
     * The background and the rounded icon are always downloaded; introduction images fill up to
     * three views in list order, entries past the third are not shown, and a null or empty list
     * hides the layout.
     */
    private void downloadImage(String bgUrl, String userIcon, List<String> gameImagesDesc) {
        ImageUtils.downloadImage(bgUrl, mView.getGameBackgroundView());
        // The dimension resource is converted to pixels, and the cast to int truncates any
        // fraction.
        int radius = (int) mView.getContext().getResources().getDimension(R.dimen.dp_10);
        LogUtils.d(TAG, "radius = " + radius);
        ImageUtils.downloadRoundImage(userIcon, radius, mView.getGameIconView());

        if (gameImagesDesc != null && gameImagesDesc.size() > 0) {
            int size = gameImagesDesc.size();
            LogUtils.d(TAG, "size = " + size);
            mView.showIntroduceImageLayout(size);
            ImageUtils.downloadImage(gameImagesDesc.get(0), mView.getIntroduceImageView1());
            if (size > 1) {
                ImageUtils.downloadImage(gameImagesDesc.get(1), mView.getIntroduceImageView2());
            }
            if (size > 2) {
                ImageUtils.downloadImage(gameImagesDesc.get(2), mView.getIntroduceImageView3());
            }

        } else {
            LogUtils.d(TAG, "gameImgDesc, is null");
            mView.hideIntroduceImageLayout();
        }
    }

    /**
     * Must be called before start(), because the detail URL is built from this id.
     */
    public void setGameId(String gameId) {
        this.mGameId = gameId;
    }

    /**
     * 游戏类型
     */
    private String getGameType(List<String> gameTypeList) {
        // An empty or null list returns "" directly, so the view gets an empty string rather than
        // a formatted label.
        if (gameTypeList == null || gameTypeList.size() <= 0) {
            return "";
        }
        String type = getTypeStr(gameTypeList);
        return mView.getContext().getString(R.string.game_detail_info_game_type, type);
    }

    /**
     * 玩法类型
     */
    private String getPlayType(List<String> playTypeList) {
        if (playTypeList == null || playTypeList.size() <= 0) {
            return "";
        }
        String type = getTypeStr(playTypeList);
        return mView.getContext().getString(R.string.game_detail_info_play_type, type);

    }

    /**
     * Joins the entries with "/", so ["A","B","C"] becomes "A/B/C"; a single entry is returned
     * unchanged.
     */
    private String getTypeStr(List<String> typeList) {
        if (typeList == null || typeList.size() <= 0) {
            return "";
        }

        String type = typeList.get(0);
        int size = typeList.size();
        if (size > 1) {
            StringBuilder buf = new StringBuilder();
            buf.append(type);
            for (int i = 1; i < size; ++i) {
                buf.append("/");
                buf.append(typeList.get(i));
            }
            type = buf.toString();
        }
        LogUtils.d(TAG, "getTypeStr, type = " + type);
        return type;
    }

    /**
     * The checks run in order: a type 1 membership that is out of time blocks the launch first,
     * then the gamepad setup prompt appears only when showConfigFirst is true, and otherwise the
     * launch bundle is built. The automatic start from showView passes false, so it never shows
     * the prompt. The loaded data must be present.
     */
    public void startGame(boolean showConfigFirst) {
        // 判断是否小时会员 并且游戏时间用完了
        if (shouldShowHoursVipOutOfTimeView()) {
            mView.showHoursVipOutOfTimeView();
            return;
        }

        if (showConfigFirst && shouldShowGamePadConfig()) {
            mView.showGamePadConfig();
            return;
        }

        Context context = mView.getContext();
        String uuid = UserApi.getGameUserId(context);
        String token = UserApi.getUserToken(context);
        Bundle bundle = new Bundle();
        GameDetailInfoModel.GameDetailInfoData data = mModel.getData();
        // The launch token is built from the package name, the user id, the user token and three
        // string resources of the app.
        String cToken = CryptoUtils.generateCToken(data.getPackageName(), uuid, token,
                context.getString(R.string.access_key_id),
                context.getResources().getString(R.string.channel_id),
                context.getResources().getString(R.string.access_key));
        bundle.putString("cToken", cToken);
        ScreenOrientation orientation = data.isPortrait() ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE;
        bundle.putSerializable("orientation", orientation);
        // The bundle always carries a playTime of 0 and archived set to true.
        bundle.putInt("playTime", 0);
        bundle.putString("appName", data.getPackageName());
        bundle.putString("appChannel", data.getAppChannel());
        bundle.putBoolean("archived", true);
        // remainTrialTime is the value from the most recent run of showStartGameAndFreeTrial.
        mView.startGame(mModel.getData(), remainTrialTime, uuid, token, bundle,
                data.getOperationGuides());
    }

    /**
     * The prompt is wanted only while the tip flag, which defaults to true, is still set and
     * neither of the two key layouts is marked as configured; both of those default to false.
     */
    private boolean shouldShowGamePadConfig() {
        SharedPreferences preferences = mView.getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        boolean showConfigTip = preferences.getBoolean("show_config_game_pad_tip", true);
        // 王者荣耀游键是否设置了
        SharedPreferences preferencesWZRY = mView.getContext().getSharedPreferences("key_for_wzry", Context.MODE_PRIVATE);
        boolean wzryKeySet = preferencesWZRY.getBoolean("KEY_FOR_WZRY_IS_KEY_SET", false);

        // 吃鸡手游游键是否配置了
        SharedPreferences preferencesCJSY = mView.getContext().getSharedPreferences("game_pad_button_name", Context.MODE_PRIVATE);
        boolean cjsyKeySet = preferencesCJSY.getBoolean("KEY_FOR_COMMON_USE_IS_KEY_SET", false);
        return showConfigTip && !wzryKeySet && !cjsyKeySet;
    }

    /**
     * Needs the loaded data; the position is passed through to the view unchanged.
     */
    public void showBigPicture(int position, ICloseBigPicture callback) {
        mView.showBigPicture(mModel.getData().getLargeImageDesc(), position, callback);
    }

    /**
     * 获取跳转页面Id
     */
    public String getJumpPageId() {
        // Before the data has loaded this returns "" instead of failing.
        GameDetailInfoModel.GameDetailInfoData data = mModel.getData();
        return data == null ? "" : data.getRedirectPage();
    }
}
