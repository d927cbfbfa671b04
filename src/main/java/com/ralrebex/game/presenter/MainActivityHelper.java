/*
 * Tracks how the app was launched, records when a game starts and exits, turns play time into
 * saved trial or VIP minutes, and sends usage events through NetworkImp. The launch handlers set
 * mOpenSrc, mOpenPage and mId, and then upload; later event uploads reuse mOpenSrc. recordStarGame
 * remembers the game and starts the charge clock. recordExitGame, for the same id, uploads the
 * exit and calls endCharge, which may fetch a stamp and upload the play minutes with an MD5 token.
 * initConfig keeps a fetched exit tip and exit reasons for the getters, and clear cancels those
 * requests; initNativeLibs and initHMSdk set flags that callers poll.
 */
package com.ralrebex.game.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.ralrebex.game.R;
import com.ralrebex.game.fragment.MainFragment;
import com.ralrebex.game.model.BaseModel;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.GameExitReasonModel;
import com.ralrebex.game.model.MessageModel;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.model.PatchModel;
import com.ralrebex.game.model.PopularGameModel;
import com.ralrebex.game.model.StampModel;
import com.ralrebex.game.model.TestNetworkModel;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.network.test.TestNetworkSpeedHelper;
import com.ralrebex.game.util.FileUtils;
import com.ralrebex.game.util.JumpPluginUtil;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.MD5;
import com.ralrebex.game.util.PluginUtil;
import com.ralrebex.game.util.ReflectAccelerator;
import com.ralrebex.smarttv.sdk.resource.net.Parameter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Single shared instance whose fields are written by the main caller, by threads started here and
 * by network callbacks, so every reader sees whatever the last writer stored.
 */
public class MainActivityHelper {
    private static final String TAG = "MainActivityHelper";
    /**
     * Open source codes sent with each upload: the plugin-map launch uses "0" unless the open way
     * is 3, which gives "2"; the intent launch uses "1" unless the intent carries its own open_src
     * string.
     */
    private static final String OPEN_SRC_PLUGINLIST = "0";//插件列表
    private static final String OPEN_SRC_APK = "1";//apk名称
    private static final String OPEN_SRC_GENERAL_CARD = "2";//通用卡片

    /**
     * KEY_OPEN_SRC is read as an intent extra; the other keys are looked up in the data URI query
     * or in the plugin jump URL parameters.
     */
    private static final String KEY_OPEN_SRC = "open_src";
    private static final String KEY_PAGE = "page";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_GAME_ID = "game_id";

    /**
     * Compared case-insensitively with the requested page to choose a MainFragment page; any other
     * value leaves the game hall page in place.
     */
    private static final String PAGE_GAME_HALL = "game_card_page_game_hall";//游戏大厅
    private static final String PAGE_GAME_CATEGORY = "game_card_page_game_category";//游戏分类
    private static final String PAGE_GAME_DETAIL = "game_card_page_game_detail";//游戏详情

    /**
     * isHMSdkIniting is true only while an init call is pending, and it blocks a second init until
     * a callback or an exception clears it.
     */
    private boolean isHMSdkIniting;
    private boolean isHMSdkInitSuccess;

    /**
     * Set only by the initNativeLibs thread after the native library directory has been added;
     * nothing here resets it.
     */
    private boolean isNativeLibsInitSuccess;

    /**
     * Defaults that each getParamsAndUploadInfo call restores before it reads the new launch
     * parameters.
     */
    private String mOpenSrc = OPEN_SRC_PLUGINLIST;
    private int mOpenPage = MainFragment.PAGE_GAME_HALL;
    /**
     * Game id or category id from the launch parameters; 0 when none is given or when the text is
     * not a number.
     */
    private long mId;
    /**
     * -1 until recordStarGame or setLastPlayedGameId stores a game id.
     */
    private long mLastPlayedGameId = -1;
    /**
     * -1 while no game is in progress; recordExitGame acts only when its id equals this value.
     */
    private long mPlayingGameId = -1;
    /**
     * Wall-clock milliseconds of the last recordStarGame, sent with both the enter upload and the
     * exit upload so the two share one start.
     */
    private long mStartGameTime;
    /**
     * Start of the running charge period in milliseconds, or -1 (INVALID_TIME) when no period is
     * running.
     */
    private long mStartChargeTime = -1;
    /**
     * Detail of the last started game, handed back by recordExitGame.
     */
    private GameDetailInfoModel.GameDetailInfoData mGameDetailInfoData;

    /**
     * Equals the initial value of mStartChargeTime, so endCharge does nothing before the first
     * startCharge.
     */
    private static final int INVALID_TIME = -1;

    /**
     * Request listeners are kept in fields so that clear() can cancel any that are still pending.
     */
    private NetworkListener<MessageModel> mGetBackExitTipListener;
    private String mBackExitTip;
    private NetworkListener<GameExitReasonModel> mGetGameExitReasonListener;
    private NetworkListener<TestNetworkModel> mTestNetworkListener;
    /**
     * Minutes returned by getShowExitReasonTime when the server sent no exit-reason data or a
     * non-positive value.
     */
    private static final int SHOW_EXIT_REASON_TIME = 5;
    private GameExitReasonModel.GameExitReasonData mGameExitReasonData;


    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final MainActivityHelper INSTANCE = new MainActivityHelper();

    private MainActivityHelper() {
    }

    public static MainActivityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The inequality check only skips a redundant write; the stored result is the same as a plain
     * assignment.
     */
    public void setLastPlayedGameId(long lastPlayedGameId) {
        if (lastPlayedGameId != mLastPlayedGameId) {
            mLastPlayedGameId = lastPlayedGameId;
        }
    }

    public long getLastPlayedGameId() {
        return mLastPlayedGameId;
    }

    /**
     * Copies each field one to one into a new detail object; a null item throws
     * NullPointerException on the first field read.
     */
    public GameDetailInfoModel.GameDetailInfoData convertGameDetailData(NewGameDetailedItem data) {
        GameDetailInfoModel.GameDetailInfoData gameDetailInfoData = new GameDetailInfoModel.GameDetailInfoData();
        gameDetailInfoData.setId(data.id);
        gameDetailInfoData.setBackground(data.h_bg_img);
        gameDetailInfoData.setIcon(data.icon);
        gameDetailInfoData.setGameType(data.game_type);
        gameDetailInfoData.setName(data.name);
        gameDetailInfoData.setPlayType(data.play_type);
        gameDetailInfoData.setPlayTypeId(data.play_type_id);
        gameDetailInfoData.setGameDesc(data.game_desc);
        gameDetailInfoData.setTrialOverDesc(data.trial_over_desc);
        gameDetailInfoData.setGameImgDesc(data.game_img_desc);
        gameDetailInfoData.setOrientation(data.orientation);
        gameDetailInfoData.setPackageName(data.package_name);
        gameDetailInfoData.setTrialMinutes(data.trial_minutes);
        gameDetailInfoData.setOperationGuides(data.guide_img);
        gameDetailInfoData.setAppChannel(data.app_channel);
        gameDetailInfoData.setCoverBgImg(data.cover_bg_img);
        gameDetailInfoData.setButtonText(data.button_text);
        gameDetailInfoData.setRedirectPage(data.redirect_page);
        gameDetailInfoData.setStatus(data.status);
        return gameDetailInfoData;
    }

    /**
     * Reverse copy of the method above; the long id is cast to int, which keeps only its low 32
     * bits.
     */
    public NewGameDetailedItem convertGameDetailData(GameDetailInfoModel.GameDetailInfoData gameDetailInfoData) {
        NewGameDetailedItem data = new NewGameDetailedItem();
        data.id = (int) gameDetailInfoData.getId();
        data.h_bg_img = gameDetailInfoData.getBackground();
        data.icon = gameDetailInfoData.getIcon();
        data.game_type = gameDetailInfoData.getGameType();
        data.name = gameDetailInfoData.getName();
        data.play_type = gameDetailInfoData.getPlayType();
        data.play_type_id = gameDetailInfoData.getPlayTypeId();
        data.game_desc = gameDetailInfoData.getGameDesc();
        data.trial_over_desc = gameDetailInfoData.getTrialOverDesc();
        data.game_img_desc = gameDetailInfoData.getGameImgDesc();
        data.orientation = gameDetailInfoData.getOrientation();
        data.package_name = gameDetailInfoData.getPackageName();
        data.trial_minutes = gameDetailInfoData.getTrialMinutes();
        data.guide_img = gameDetailInfoData.getOperationGuides();
        data.app_channel = gameDetailInfoData.getAppChannel();
        data.cover_bg_img = gameDetailInfoData.getCoverBgImg();
        data.button_text = gameDetailInfoData.getButtonText();
        data.redirect_page = gameDetailInfoData.getRedirectPage();
        data.status = gameDetailInfoData.getStatus();
        return data;
    }

    /**
     * Plugin launch: resets the source, page and id, then overrides them only when the open way is
     * 3, and finally uploads with whatever was chosen.
     */
    public void getParamsAndUploadInfo(final Context context, HashMap<String, Serializable> plugParams) {
        int openWay = JumpPluginUtil.getOpenWay(plugParams);
        mOpenSrc = OPEN_SRC_PLUGINLIST;
        mOpenPage = MainFragment.PAGE_GAME_HALL;
        mId = 0;
        LogUtils.d(TAG, "openWay = " + openWay);
        // Any open way other than 3 keeps the plugin list source, the game hall page and id 0.
        if (openWay == 3) {
            mOpenSrc = OPEN_SRC_GENERAL_CARD;
            String jumpPage = JumpPluginUtil.getJumpPage(plugParams);
            LogUtils.d(TAG, "jumpPage = " + jumpPage);
            String id = null;
            // For example, jumpPage "GAME_CARD_PAGE_GAME_DETAIL" still matches, selects the detail
            // page and takes the id from the game_id parameter; an unmatched page leaves id null.
            if (PAGE_GAME_DETAIL.equalsIgnoreCase(jumpPage)) {
                mOpenPage = MainFragment.PAGE_GAME_DETAIL;
                id = getParam(plugParams, KEY_GAME_ID);
            } else if (PAGE_GAME_CATEGORY.equalsIgnoreCase(jumpPage)) {
                mOpenPage = MainFragment.PAGE_GAME_CATEGORY;
                id = getParam(plugParams, KEY_CATEGORY);
            }
            LogUtils.d(TAG, "id = " + id);
            // getParam returns "" when the key is absent, so the parse is skipped; text such as
            // "abc" throws NumberFormatException, which is caught and leaves mId at 0.
            if (!TextUtils.isEmpty(id)) {
                try {
                    mId = Long.parseLong(id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.d(TAG, "mOpenSrc = " + mOpenSrc + ",mOpenPage = " + mOpenPage + ", mId = " + mId);
        // Called after all three fields are set, because the upload thread reads mOpenSrc when it
        // runs.
        uploadInfo(context);
    }

    /**
     * Intent launch: starts from the APK source, and a non-empty open_src extra replaces it with
     * that string as given.
     */
    public void getParamsAndUploadInfo(final Context context, Intent intent) {
        mOpenSrc = OPEN_SRC_APK;
        // An intent without a page opens the main page, not the page of an earlier launch.
        mOpenPage = MainFragment.PAGE_GAME_HALL;
        mId = 0;
        if (intent != null) {
            String openSrc = intent.getStringExtra(KEY_OPEN_SRC);
            if (!TextUtils.isEmpty(openSrc)) {
                mOpenSrc = openSrc;
            }
            // Page and id come from the data URI query, so
            // "?page=game_card_page_game_category&category=12" selects the category page with mId
            // 12; without a URI the page stays at the game hall and mId stays 0.
            Uri uri = intent.getData();
            if (uri != null) {
                LogUtils.i(TAG, "host = " + uri.getHost() + ",path = " + uri.getPath() + ",query = " + uri.getQuery());

                String page = uri.getQueryParameter(KEY_PAGE);
                String id = null;
                if (PAGE_GAME_DETAIL.equalsIgnoreCase(page)) {
                    mOpenPage = MainFragment.PAGE_GAME_DETAIL;
                    id = uri.getQueryParameter(KEY_GAME_ID);
                } else if (PAGE_GAME_CATEGORY.equalsIgnoreCase(page)) {
                    mOpenPage = MainFragment.PAGE_GAME_CATEGORY;
                    id = uri.getQueryParameter(KEY_CATEGORY);
                }
                if (!TextUtils.isEmpty(id)) {
                    try {
                        mId = Long.parseLong(id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LogUtils.d(TAG, "mOpenSrc = " + mOpenSrc + ",mOpenPage = " + mOpenPage + ", mId = " + mId);
        uploadInfo(context);
    }

    /**
     * Scans every jump URL parameter and matches names case-insensitively; with duplicate names
     * the last match wins, and a null or empty list or no match gives "".
     */
    private String getParam(HashMap<String, Serializable> plugParams, String param) {
        String value = "";
        ArrayList<Parameter> parameters = JumpPluginUtil.getJumpUrlParams(plugParams);
        if (parameters != null && parameters.size() > 0) {
            for (Parameter parameter : parameters) {
                if (param.equalsIgnoreCase(parameter.getName())) {
                    value = parameter.getValue();
                }
            }
        }
        return value;
    }

    /**
     * Sends two uploads to the same URL on a new thread, one built from the open-card params and
     * one from the launcher params. Both read mOpenSrc when the thread runs, not when this method
     * is called. Failures are only logged.
     */
    private void uploadInfo(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkImp networkImp = NetworkImp.getInstance();
                final String url = networkImp.getUploadInfoUrl();
                networkImp.uploadInfo(url, networkImp.getOpenCardParams(context, mOpenSrc),
                        new NetworkListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                LogUtils.d(TAG, "upload open card info success");
                            }

                            @Override
                            public void onFail(String errMsg) {
                                LogUtils.d(TAG, "upload open card info failed, reason = " + errMsg);
                            }
                        });
                networkImp.uploadInfo(url, networkImp.getLauncherParams(context, mOpenSrc),
                        new NetworkListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                LogUtils.d(TAG, "upload launch info success");
                            }

                            @Override
                            public void onFail(String errMsg) {
                                LogUtils.d(TAG, "upload launch info failed, reason = " + errMsg);
                            }
                        });

            }
        }).start();
    }

    /**
     * Runs off the calling thread so that extraction does not block it. The .so files are copied
     * out of the APK only if they were not already extracted. A usable ABI subdirectory is then
     * chosen and added to this class loader's native library search path. Any exception is logged
     * and leaves isNativeLibsInitSuccess false.
     */
    public void initNativeLibs(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "initNativeLibs start time: " + startTime);
                    if (!PluginUtil.hasExtractSo(context, "hmCloudGame")) {
                        PluginUtil.saveSoFromApk(context, "hmCloudGame");
                    }
                    File pluginSoParentFile = new File(PluginUtil.getPluginSoParentPath(context, "hmCloudGame"));
                    // File.list() returns null when the path is not a readable directory.
                    String[] abiNames = pluginSoParentFile.list();
                    String abiName = ReflectAccelerator.getUsableAbi(context, abiNames);
                    // For example, an ABI name of "armeabi-v7a" yields "<parent
                    // path>/armeabi-v7a".
                    String absolutePath = pluginSoParentFile.getAbsolutePath() + "/" + abiName;
                    LogUtils.d(TAG, "to set native lib path:" + absolutePath);
                    ReflectAccelerator.expandNativeLibraryDirectory(getClass().getClassLoader(), new File(absolutePath));
                    isNativeLibsInitSuccess = true;
                    long endTime = System.currentTimeMillis();
                    // Integer division reports whole seconds, so 2500 ms logs as 2.
                    LogUtils.d(TAG, "initNativeLibs end time: " + endTime + ", use: " + (endTime - startTime) / 1000 + " seconds");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns at once while an init is pending or after one succeeded, so only a failed or thrown
     * init can be retried. The trial-time check below runs only on calls that get past this guard.
     */
    public void initHMSdk(Context context) {
        if (isHMSdkIniting || isHMSdkInitSuccess) {
            return;
        }
        // Set before calling init, so a second call made while the asynchronous init is still
        // running returns early.
        isHMSdkIniting = true;
        Bundle bundle = new Bundle();

        String accessKeyId = context.getString(R.string.access_key_id);
        String channelId = context.getString(R.string.channel_id);
        LogUtils.d(TAG, "HmcpManager.init accessKeyId:" + accessKeyId + "; channelId:" + channelId);
        bundle.putString(HmcpManager.ACCESS_KEY_ID, accessKeyId);
        bundle.putString(HmcpManager.CHANNEL_ID, channelId);
        try {
            HmcpManager.getInstance().init(bundle, context, new OnInitCallBackListener() {

                @Override
                public void success() {
                    LogUtils.d(TAG, "HmcpManager.init success");
                    isHMSdkIniting = false;
                    isHMSdkInitSuccess = true;
                }

                @Override
                public void fail(String reasonCode) {
                    // 初始化失败原因
                    LogUtils.e(TAG, "HmcpManager.init fail:" + reasonCode);
                    isHMSdkIniting = false;
                    isHMSdkInitSuccess = false;
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "HmcpManager.init had exception:" + e.toString());
            e.printStackTrace();
            // isHMSdkInitSuccess is not touched here; the guard above already proved it false.
            isHMSdkIniting = false;
        }
        // 不是同一天时重置试玩时长
        long time = UserApi.getTrialTimeRefreshTime(context);
        // Formats the stored refresh time as yyyy-MM-dd and hands that text to isToday.
        String dateStr = getDateFormat().format(new Date(time));
        if (!isToday(dateStr)) {
            LogUtils.i(TAG, "NOT TODAY");
            UserApi.resetGameTrialTime(context);
        }
        // Stamped after the check on every guarded call, so the next call compares against this
        // one; a stored time from late on the previous day seen just after midnight resets the
        // trial time.
        UserApi.recordTrialTimeRefreshTime(context, System.currentTimeMillis());
    }

    /**
     * Parses the text back to a Date and compares the year and day of year with the current time,
     * both in the default time zone.
     */
    private boolean isToday(String targetDate) {
        Calendar todayCalendar = Calendar.getInstance();
        Date todayDate = new Date(System.currentTimeMillis());
        todayCalendar.setTime(todayDate);

        Calendar targetCalendar = Calendar.getInstance();
        Date tempDate = null;
        try {
            tempDate = getDateFormat().parse(targetDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        targetCalendar.setTime(tempDate);

        return targetCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                && targetCalendar.get(Calendar.DAY_OF_YEAR)
                - todayCalendar.get(Calendar.DAY_OF_YEAR) == 0;
    }

    /**
     * Returns a new formatter on each call because SimpleDateFormat instances are not thread-safe;
     * the pattern has only numeric fields.
     */
    private SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * Ignores a null detail. Otherwise it marks the game as last played, saves it to the
     * recent-game file, stores it as the playing game, starts the game and charge clocks, and
     * uploads an enter event that uses the same start time.
     */
    public void recordStarGame(Context context, GameDetailInfoModel.GameDetailInfoData gameDetailInfoData) {
        LogUtils.d(TAG, "recordStarGame data = " + gameDetailInfoData);
        if (gameDetailInfoData == null) {
            return;
        }
        long gameId = gameDetailInfoData.getId();
        setLastPlayedGameId(gameId);
        FileUtils.saveRecentGameRecord(context, gameDetailInfoData);
        mPlayingGameId = gameId;
        mGameDetailInfoData = gameDetailInfoData;
        mStartGameTime = System.currentTimeMillis();
        // Restarts the charge clock even if a period is already running, so any earlier period
        // that endCharge did not close is dropped.
        startCharge();
        NetworkImp networkImp = NetworkImp.getInstance();
        final String url = networkImp.getUploadInfoUrl();
        networkImp.uploadInfo(url, networkImp.getEnterGameParams(context, gameId, mStartGameTime, mOpenSrc),
                new NetworkListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        LogUtils.d(TAG, "upload start game info success");
                    }

                    @Override
                    public void onFail(String errMsg) {
                        LogUtils.d(TAG, "upload start game info failed, reason = " + errMsg);
                    }
                });
    }

    /**
     * Acts only for the game recorded by recordStarGame. It uploads the exit with the saved start
     * time, settles the charge time, clears the playing id and returns the stored detail. Any
     * other id returns null and leaves the charge running.
     */
    public GameDetailInfoModel.GameDetailInfoData recordExitGame(Context context, long gameId) {
        LogUtils.d(TAG, "recordExitGame gameId = " + gameId);
        if (gameId == mPlayingGameId) {
            NetworkImp networkImp = NetworkImp.getInstance();
            final String url = networkImp.getUploadInfoUrl();
            networkImp.uploadInfo(url, networkImp.getExitGameParams(context, gameId, mStartGameTime, mOpenSrc),
                    new NetworkListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            LogUtils.d(TAG, "upload exit game info success");
                        }

                        @Override
                        public void onFail(String errMsg) {
                            LogUtils.d(TAG, "upload exit game info failed, reason = " + errMsg);
                        }
                    });
            endCharge(context);
            mPlayingGameId = -1;
            return mGameDetailInfoData;
        }
        return null;
    }

    /**
     * Public so callers can restart timing on their own; it overwrites any running start without
     * settling it.
     */
    public void startCharge() {
        mStartChargeTime = System.currentTimeMillis();
        LogUtils.d(TAG, "startCharge mStartChargeTime= " + mStartChargeTime);
    }

    /**
     * Does nothing when no period is running. Elapsed time is truncated to whole minutes, so 119 s
     * counts as 1 and 59 s counts as 0, which saves nothing.
     */
    public void endCharge(Context context) {
        LogUtils.d(TAG, "endCharge mStartChargeTime= " + mStartChargeTime);
        if (mStartChargeTime == INVALID_TIME) {
            return;
        }
        long endTime = System.currentTimeMillis();
        int gameChargeTime = (int) (((endTime - mStartChargeTime) / 1000) / 60);
        LogUtils.d(TAG, "endTime = " + endTime + ", gameChargeTime = " + gameChargeTime);
        if (gameChargeTime > 0) {
            // A logged-in VIP with type 1 saves the minutes as play time and uploads them; any
            // other VIP type saves nothing; a user who is not logged in or not a VIP saves the
            // minutes as trial time.
            if (UserApi.isLogin(context) && UserApi.isVIP(context)) {
                if (UserApi.getVipType(context) == 1) {
                    LogUtils.d(TAG, "saveGamePlayTime = " + gameChargeTime);
                    UserApi.saveGamePlayTime(context, gameChargeTime);
                    uploadPlayGameTime(UserApi.getAccount(context), gameChargeTime);
                } else {
                    LogUtils.d(TAG, "no need save time");
                }
            } else {
                LogUtils.d(TAG, "saveGameTrialTime = " + gameChargeTime);
                UserApi.saveGameTrialTime(context, gameChargeTime);
            }
        }
        // Reset whenever a period was running, even when it counted 0 minutes, so a repeated call
        // does nothing.
        mStartChargeTime = INVALID_TIME;
    }

    /**
     * Two steps: fetch a stamp from the server, then upload the minutes signed with it.
     */
    private void uploadPlayGameTime(final String id, final int time) {
        getStamp(id, time);
    }

    /**
     * A failed stamp request only logs, so those minutes are not uploaded, although they were
     * already saved locally.
     */
    private void getStamp(final String id, final int time) {
        LogUtils.d(TAG, "get stamp");
        NetworkImp networkImp = NetworkImp.getInstance();
        networkImp.fetchData(networkImp.getStampUrl(), new NetworkListener<StampModel>() {
            @Override
            public void onSuccess(StampModel data) {
                String stamp = data.getData();
                LogUtils.d(TAG, "get stamp onSuccess, stamp = " + stamp);
                uploadPlayGameTime(id, time, stamp);
            }

            @Override
            public void onFail(String errMsg) {
                LogUtils.d(TAG, "get stamp failed");
            }
        });
    }

    /**
     * For example, id "u1", 3 minutes and stamp "abcdefg" hash the text "u13efg", because
     * substring(4) keeps "efg".
     */
    private void uploadPlayGameTime(final String id, final int time, String stamp) {
        //"token": "md5_comp(id + use_minutes + stamp的第5位到最后一位)"
        String token = MD5.encoderByMd5(id + time + stamp.substring(4));
        LogUtils.d(TAG, "uploadPlayGameTime, token = " + token);
        // The stamp is sent as received alongside the token, so both are built from the same stamp
        // value.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("use_minutes", time + "");
        params.put("stamp", stamp);
        params.put("token", token);

        NetworkImp networkImp = NetworkImp.getInstance();
        networkImp.fetchData(networkImp.getUploadGameTimeUrl(), params, new NetworkListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel businessResp) {
                LogUtils.d(TAG, "uploadPlayGameTime onSuccess");
            }

            @Override
            public void onFail(String errMsg) {
                LogUtils.d(TAG, "uploadPlayGameTime onFail, reason = " + errMsg);
            }
        });

    }

    /**
     * Uploads on a new thread with the open source current when that thread runs, plus the card id
     * and type.
     */
    public void uploadQuestionnaire(final Context context, final String cardId, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkImp networkImp = NetworkImp.getInstance();
                final HashMap<String, String> params = networkImp.getQuestionnaireParams(context, mOpenSrc, cardId, type);
                final String url = networkImp.getUploadInfoUrl();
                networkImp.uploadInfo(url, params, new NetworkListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        LogUtils.d(TAG, "upload questionnaire info success");
                    }

                    @Override
                    public void onFail(String errMsg) {
                        LogUtils.d(TAG, "upload questionnaire info failed, reason = " + errMsg);
                    }
                });
            }
        }).start();
    }

    /**
     * Synchronous read that uses the application context; a missing or empty file yields the list
     * of a new PopularGameModel.
     */
    public static List<GameDetailInfoModel.GameDetailInfoData> getRecentLocalList(Context context) {
        PopularGameModel result = new PopularGameModel();
        File file = FileUtils.getRecentGameFile(context.getApplicationContext());
        if (file.exists() && file.length() > 0) {
            result = FileUtils.readRecentGameList(file);
        }
        return result.getList();
    }

    /**
     * Without subscribeOn, the file read runs on the thread that subscribes. One list is emitted
     * and then completion is signalled; an exception thrown by the read goes to the observer's
     * onError.
     */
    public static void getRecentLocalListAsync(final Context context,
                                               Observer<List<GameDetailInfoModel.GameDetailInfoData>> observer) {
        Observable.create(new ObservableOnSubscribe<List<GameDetailInfoModel.GameDetailInfoData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GameDetailInfoModel.GameDetailInfoData>> emitter) throws Exception {
                PopularGameModel result = new PopularGameModel();
                File file = FileUtils.getRecentGameFile(context);
                if (file.exists() && file.length() > 0) {
                    result = FileUtils.readRecentGameList(file);
                }
                emitter.onNext(result.getList());
                emitter.onComplete();
            }
        }).subscribe(observer);
    }

    /**
     * Cancels and drops any pending config or speed-test request; the exit tip and exit reasons
     * already stored stay in place.
     */
    public void clear() {
        if (mGetBackExitTipListener != null) {
            mGetBackExitTipListener.cancel();
            mGetBackExitTipListener = null;
        }
        if (mGetGameExitReasonListener != null) {
            mGetGameExitReasonListener.cancel();
            mGetGameExitReasonListener = null;
        }
        if (mTestNetworkListener != null) {
            mTestNetworkListener.cancel();
            mTestNetworkListener = null;
        }
    }

    public int getOpenPage() {
        return mOpenPage;
    }

    public long getId() {
        return mId;
    }

    public boolean isHMSdkInitSuccess() {
        return isHMSdkInitSuccess;
    }

    public boolean isNativeLibsInitSuccess() {
        return isNativeLibsInitSuccess;
    }

    public String getBackExitTip() {
        return mBackExitTip;
    }

    /**
     * Starts two independent requests and keeps their listeners so clear() can cancel them. The
     * exit tip changes only when the response and its data are non-null, so a failure keeps the
     * earlier tip. Exit reasons are replaced on success and set to null on failure.
     */
    public void initConfig() {
        LogUtils.d(TAG, "initConfig");
        NetworkImp networkImp = NetworkImp.getInstance();
        mGetBackExitTipListener = new NetworkListener<MessageModel>() {
            @Override
            public void onSuccess(MessageModel model) {
                LogUtils.d(TAG, "get back exit tip success");
                if (model != null && model.getData() != null) {
                    mBackExitTip = model.getData().getMsg();
                }
                LogUtils.d(TAG, "get back exit tip success, mBackExitTip = " + mBackExitTip);
            }

            @Override
            public void onFail(String errMsg) {
                LogUtils.d(TAG, "get back exit tip failed, reason = " + errMsg);
            }
        };
        networkImp.fetchData(networkImp.getBackExitUrl(), mGetBackExitTipListener);

        mGetGameExitReasonListener = new NetworkListener<GameExitReasonModel>() {
            @Override
            public void onSuccess(GameExitReasonModel gameExitReasonModel) {
                mGameExitReasonData = gameExitReasonModel.getData();
                LogUtils.d(TAG, "get back exit tip success, mBackExitTip = " + mBackExitTip);
            }

            @Override
            public void onFail(String errMsg) {
                LogUtils.d(TAG, "get exit reason failed, reason = " + errMsg);
                mGameExitReasonData = null;
            }
        };
        networkImp.fetchData(networkImp.getExitGameReasonsUrl(), mGetGameExitReasonListener);
    }

    /**
     * Two steps: fetch the test URL and repeat count from the server, then run
     * TestNetworkSpeedHelper with them.
     */
    public void testNetworkSpeed(final Context context) {
        NetworkImp networkImp = NetworkImp.getInstance();
        mTestNetworkListener = new NetworkListener<TestNetworkModel>() {
            @Override
            public void onSuccess(TestNetworkModel testNetworkResp) {
                LogUtils.d(TAG, "request test info success");
                TestNetworkModel.TestNetworkData testNetworkData = testNetworkResp.getData();
                testNetworkSpeed(context, testNetworkData.getTestUrl(), testNetworkData.getTestCount());
            }

            @Override
            public void onFail(String errMsg) {
                LogUtils.d(TAG, "request test info failed");
            }
        };
        networkImp.fetchData(networkImp.getTestNetworkUrl(), mTestNetworkListener);
    }

    /**
     * An empty test URL skips the test; otherwise the helper starts with the given count.
     */
    private void testNetworkSpeed(Context context, String url, int count) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "testNetworkSpeed mTestNetworkUrl is empty");
            return;
        }
        LogUtils.d(TAG, String.format("testNetworkSpeed, url = %s, count = %s", url, count));
        TestNetworkSpeedHelper testNetworkSpeedHelper = new TestNetworkSpeedHelper(context, url, count);
        testNetworkSpeedHelper.startTest();
    }

    /**
     * Null until the exit reasons have been fetched, and again after a failed fetch.
     */
    public List<GameExitReasonModel.GameExitReasonItem> getGameExitReasonList() {
        if (mGameExitReasonData == null) {
            return null;
        }
        return mGameExitReasonData.getReasons();
    }

    /**
     * With no data this gives 5; a server value of 0 or -3 also gives 5, while 10 gives 10.
     */
    public int getShowExitReasonTime() {
        if (mGameExitReasonData == null) {
            return SHOW_EXIT_REASON_TIME;
        }
        int playMinutes = mGameExitReasonData.getPlayMinutes();
        return playMinutes <= 0 ? SHOW_EXIT_REASON_TIME : playMinutes;
    }
    /**
     * Requests patch info with fixed parameters and downloads the patch into destFile only when
     * needUpdate is set, with the download reporting to update. A null response, no update or a
     * failure never calls update.
     */
    public void getPatchData(final File destFile, final NetworkListener<Object> update) {
        HashMap<String, String> params = new HashMap<>();
        params.put("version_code", "29");
        params.put("channel", "1000");
        new PatchModel().getPatchData(params, new NetworkListener<PatchModel>() {
            @Override
            public void onSuccess(PatchModel data) {
                if (data == null) return;
                if (data.patchData.needUpdate) {
                    NetworkImp networkImp = NetworkImp.getInstance();
                    networkImp.download(data.patchData.patchUrl, destFile, update);
                }
            }

            @Override
            public void onFail(String errMsg) {
            }


        });
    }
    /**
     * Sends one upload of the home label event from the calling thread; failures are only logged.
     */
    public static void uploadHomeLabelParams(final Context context, int labelId) {
        final NetworkImp networkImp = NetworkImp.getInstance();
        final String url = networkImp.getUploadInfoUrl();
        HashMap<String, String> params = networkImp.getHomeLabelParams(context, labelId);
        networkImp.uploadInfo(url,params, new NetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                LogUtils.d(TAG, "uploadHomeLabelParams success");
            }

            @Override
            public void onFail(String error) {
                LogUtils.d(TAG, "uploadHomeLabelParams failed, reason = " + error);
            }
        });
    }
    /**
     * Same pattern as the label upload, with the label and category ids in the params.
     */
    public static void uploadHomeCategoryParams(final Context context, int labelId, int categoryId) {
        final NetworkImp networkImp = NetworkImp.getInstance();
        final String url = networkImp.getUploadInfoUrl();
        HashMap<String, String> params = networkImp.getHomeCategoryParams(context, labelId , categoryId);
        networkImp.uploadInfo(url,params, new NetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                LogUtils.d(TAG, "uploadHomeCategoryParams success");
            }

            @Override
            public void onFail(String error) {
                LogUtils.d(TAG, "uploadHomeCategoryParams failed, reason = " + error);
            }
        });
    }
    /**
     * Same pattern again, with the VIP entry source in the params.
     */
    public static void uploadEnterVipParams(final Context context, int source) {
        final NetworkImp networkImp = NetworkImp.getInstance();
        final String url = networkImp.getUploadInfoUrl();
        HashMap<String, String> params = networkImp.getEnterVipParams(context, source);
        networkImp.uploadInfo(url,params, new NetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                LogUtils.d(TAG, "uploadEnterVipParams success");
            }

            @Override
            public void onFail(String error) {
                LogUtils.d(TAG, "uploadEnterVipParams failed, reason = " + error);
            }
        });
    }
}
