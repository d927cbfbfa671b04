/*
 * Starts a cloud game for a chosen game item. startPlayGame shows the loading indicator. If the
 * game is online it first asks the server for the game's status. An offline game is removed from
 * the recent-game record and reported to the view; a failed status request still goes on to the
 * time check. checkTime uses canPlayGame to decide from login, VIP and trial-time state whether
 * play is allowed. It then either builds the launch Bundle and calls the view's startPlayGame, or
 * calls noEnoughTimePlay.
 */
package com.ralrebex.game.presenter;

import android.content.Context;
import android.os.Bundle;

import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CryptoUtils;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.INewBaseView;
import com.ralrebex.game.model.GameStatusModel;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.FileUtils;
import com.ralrebex.game.util.LogUtils;

import java.util.List;

public class NewPresenterUtil {
    private static final String TAG = NewPresenterUtil.class.getSimpleName();

    /**
     * When onLine is true the server status check runs first and the time check follows it; when
     * false the time check runs at once. The loading shown here is hidden later, by the offline
     * branch or by checkTime.
     */
    public static void startPlayGame(INewBaseView currentView, boolean onLine, NewGameDetailedItem data,
                                     int position) {
        currentView.showLoadingAlone();
        if (onLine) {
            requestGameStatus(currentView, data, position);
        } else {
            checkTime(currentView, data);
        }
    }

    // 说明：请求游戏状态，如果游戏已下线，则更新UI，否则开始启动游戏
    private static void requestGameStatus(final INewBaseView currentView, final NewGameDetailedItem data,
                                          final int position) {
        // The id is copied into a final local so the anonymous listener can compare status entries
        // against it after the request returns.
        final long id = data.id;
        LogUtils.d(TAG, "requestGameStatus, gameId = " + id);
        NetworkListener<GameStatusModel> networkListener = new NetworkListener<GameStatusModel>() {
            @Override
            public void onSuccess(GameStatusModel model) {
                // A destroyed view returns here before any UI call, so the loading indicator is
                // not hidden on this path.
                if (currentView.isDestroyed()) {
                    return;
                }
                boolean offline = false;
                List<GameStatusModel.GameStatusData> list = model.getList();
                // A null or empty list leaves offline false, so the game goes on to the time check
                // as if it were online.
                if (list != null && list.size() > 0) {
                    // The loop does not stop at the first match, so if several entries carry this
                    // id, any one of them reporting not online marks the game offline.
                    for (GameStatusModel.GameStatusData data1 : list) {
                        if (data1.getId() == id) {
                            if (!data1.onLine()) {
                                offline = true;
                            }
                        }
                    }
                }
                LogUtils.d(TAG, "id = " + id + ", offline = " + offline);
                if (offline) {
                    gameOffline(currentView, id, position);
                    currentView.hideLoadingAlone();
                } else {
                    checkTime(currentView, data);
                }
            }

            @Override
            public void onFail(String reason) {
                if (currentView.isDestroyed()) {
                    return;
                }
                // A failed status request does not block play; it falls through to the same time
                // check as an online game.
                checkTime(currentView, data);
            }
        };
        NetworkImp networkImp = NetworkImp.getInstance();
        String url = networkImp.getGameStatusUrl();
        networkImp.fetchData(url, networkImp.getRequestGameStatusParams(id), networkListener);
    }

    private static void gameOffline(INewBaseView view, long gameId, int position) {
        LogUtils.d(TAG, "gameOffline, id = " + gameId + ", position = " + position);
        Context context = view.getContext();
        // The recent-game record for this id is removed before the view is told, so a list the
        // view rebuilds no longer shows the game.
        FileUtils.removeRecentGameRecord(context, gameId);
        view.gameOffline();
    }

    /**
     * 说明：检查时间判断是否可以进行游戏，如果可以进行游戏，则启动游戏，否则更新UI
     *
     * @param currentView 所属的 view
     * @param data 游戏信息
     */
    private static void checkTime(INewBaseView currentView, NewGameDetailedItem data) {
        // 30 is the total free trial time, in the same units that UserApi.getGameTrialTime reports
        // as used.
        CheckTimeResult result = canPlayGame(currentView, 30, data.id);
        LogUtils.d(TAG, "checkTime, result = " + result);
        // Loading is hidden before either outcome, so both the start and the not-enough-time paths
        // begin with it gone.
        currentView.hideLoadingAlone();
        if (result.isCanPlayGame()) {
            int remainTrialTime = result.getRemainTrialTime();
            Context context = currentView.getContext();
            String gameUserId = UserApi.getGameUserId(context);
            String userToken = UserApi.getUserToken(context);
            Bundle cloudGameBundle = new Bundle();
            // The cToken is built from the game's package name, the user id and token, and three
            // string resources: access key id, channel id and access key.
            cloudGameBundle.putString("cToken", CryptoUtils.generateCToken(data.package_name,
                    gameUserId, userToken, context.getString(R.string.access_key_id),
                    context.getResources().getString(R.string.channel_id),
                    context.getResources().getString(R.string.access_key)));
            ScreenOrientation orientation = data.isPortrait()?ScreenOrientation.PORTRAIT:ScreenOrientation.LANDSCAPE;
            cloudGameBundle.putSerializable("orientation", orientation);
            cloudGameBundle.putInt("playTime", 0);
            cloudGameBundle.putString("appName", data.package_name);
            cloudGameBundle.putString("appChannel", data.app_channel);
            cloudGameBundle.putBoolean("archived", true);
            MainActivityHelper helper = MainActivityHelper.getInstance();
            // remainTrialTime is 0 for a logged-in user who has been a VIP, because canPlayGame
            // sets it only on the trial branch.
            currentView.startPlayGame(helper.convertGameDetailData(data), remainTrialTime, gameUserId, userToken,
                    cloudGameBundle);
        } else {
            currentView.noEnoughTimePlay();
        }
    }

    // 传入总免费试玩时长，会返回是否可以玩游戏，及剩余试玩时长
    private static CheckTimeResult canPlayGame(INewBaseView currentView, int totalTrialTime, long gameId) {
        Context context = currentView.getContext();
        boolean login = UserApi.isLogin(context);
        boolean hasBeenAVIP = UserApi.hasBeenAVIP(context);
        LogUtils.d(TAG, "login = " + login + ", hasConsumed = " + hasBeenAVIP);
        int remainTrialTime = 0;
        boolean canPlayGame = true;
        // For a user who is logged in and has been a VIP: vipType 1 may play only while the stored
        // game time is above 0. Any other type may play only while isVIP is true.
        if (login && hasBeenAVIP) {
            int vipType = UserApi.getVipType(context);
            if (vipType == 1) {
                if (UserApi.getGameTime(context) <= 0) {
                    canPlayGame = false;
                }
            } else {
                canPlayGame = UserApi.isVIP(context);
            }
        } else {
            int gameTrialTime = UserApi.getGameTrialTime(context);
            // Negative used time is treated as 0, so it cannot raise the remaining time above the
            // total.
            if (gameTrialTime < 0) {
                gameTrialTime = 0;
            }
            // Example with total 30: used 12 gives 18 left and play is allowed; used 30 gives 0
            // and play is refused; used 45 gives -15, clamped to 0, and play is refused.
            remainTrialTime = totalTrialTime - gameTrialTime;
            LogUtils.d(TAG, "gameTrialTime = " + gameTrialTime + ", remainTrialTime = " + remainTrialTime);
            if (remainTrialTime < 0) {
                remainTrialTime = 0;
            }
            if (remainTrialTime <= 0) {
                canPlayGame = false;
            }
        }
        LogUtils.d(TAG, "canPlayGame = " + canPlayGame);
        return new CheckTimeResult(canPlayGame, remainTrialTime);
    }

    /**
     * Carries the outcome of canPlayGame to checkTime; toString feeds the debug log.
     */
    static class CheckTimeResult {
        boolean canPlayGame; // 是否可以进行游戏的标记
        int remainTrialTime; // 剩余游戏试玩的时间

        public CheckTimeResult(boolean canPlayGame, int remainTrialTime) {
            this.canPlayGame = canPlayGame;
            this.remainTrialTime = remainTrialTime;
        }

        public boolean isCanPlayGame() {
            return canPlayGame;
        }

        public int getRemainTrialTime() {
            return remainTrialTime;
        }

        @Override
        public String toString() {
            return "CheckTimeResult{" +
                    "canPlayGame=" + canPlayGame +
                    ", remainTrialTime=" + remainTrialTime +
                    '}';
        }
    }
}
