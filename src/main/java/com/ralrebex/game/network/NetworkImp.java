/*
 * Central HTTP client for the game app. A lazily built singleton wraps one Retrofit service, with
 * Gson conversion and RxJava 2 call adapting, and exposes URL builders, report-parameter builders,
 * generic GET and POST fetches, zipped multi-endpoint page loads, fire-and-forget reports,
 * multipart uploads and downloads. Requests are subscribed on the io scheduler and results reach a
 * NetworkListener, on the Android main thread except in downloadFile; a listener that reports
 * itself cancelled is skipped. Report parameter maps start from getCommonParams, whose fixed
 * device and app fields are cached in the singleton and topped up per call with user state. Server
 * roots come from BuildConfig through host(), which lets a JVM system property redirect them.
 */
package com.ralrebex.game.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralrebex.game.BuildConfig;
import com.ralrebex.game.model.BaseModel;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.HotCategoryModel;
import com.ralrebex.game.model.HotFootModel;
import com.ralrebex.game.model.HotRecentModel;
import com.ralrebex.game.model.HotTopModel;
import com.ralrebex.game.model.MostModel;
import com.ralrebex.game.model.MostPlayedGameModel;
import com.ralrebex.game.model.MostTopModel;
import com.ralrebex.game.model.MyGamesModel;
import com.ralrebex.game.model.PopularGameModel;
import com.ralrebex.game.model.RecentGameModel;
import com.ralrebex.game.model.RecommendAndCategoryModel;
import com.ralrebex.game.model.RemoteControlGameModel;
import com.ralrebex.game.model.RemoteModel;
import com.ralrebex.game.model.RemoteTopModel;
import com.ralrebex.game.model.SuggestGameModel;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.test.DownloadResult;
import com.ralrebex.game.network.test.TestNetworkSpeedHelper;
import com.ralrebex.game.util.DeviceUtils;
import com.ralrebex.game.util.FileUtils;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.info.InfoApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkImp implements NetworkApi {
    private static final String TAG = "NetworkImp";
    /**
     * JVM system property read by host(). When it is unset or empty, every BuildConfig root is
     * used unchanged.
     */
    private static final String SERVER_PROPERTY = "game.server";
    private static final String URL_SEPARATE = "/";
    private static final String PATCH_DATA_URL = "";
    private static final String RECOMMEND_RELATIVE_URL = "game/recommend";
    private static final String CATEGORY_RELATIVE_URL = "game/group_list";
    private static final String CATEGORY_DETAIL_RELATIVE_URL = "game/group";
    private static final String RECENT_GAMELURL = "game/home/hot";
    private static final String SUGGEST_GAMELURL = "/game/mine/like";
    public static final String REMOTECONTROL_GAME_TOP_LURL = "game/remote/recommend";
    private static final String REMOTECONTROLGAME_GAMELURL = "/game/remote/group";
    public static final String MOST_PLAYED_GAMEL_TOP_URL = "game/our/recommend";
    private static final String MOST_PLAYED_GAMELURL = "game/our/other";
    private static final String GAME_DETAIL_INFO_RELATIVE_URL = "game/info";
    private static final String GAME_PAD_RELATIVE_URL = "gamepad/buy";
    private static final String TUTORIAL_RELATIVE_URL = "tutorial";
    private static final String PRODUCT_URL = "member/items";
    private static final String MEMBERSHIP_URL = "member";
    private static final String CONTACT_URL = "contact";
    private static final String LOGIN_QR_CODE_URL = "l/hm/code";
    private static final String PURCHASE_QR_CODE_URL = "l/hm/pay/code";
    private static final String QUESTIONNAIRE_URL = "handshank/guide";
    private static final String BACK_EXIT_URL = "config/tips/focus";
    private static final String PUT_PRODUCTS_INTO_SHOPPING_CART_URL = "p/cart/put";
    private static final String ORDER_INFO_URL = "p/checkout";
    private static final String ORDER_TOKEN_URL = "p/token";
    /**
     * Resolved once, when the class is initialised, so the system property must already be set by
     * then. A later change does not reach this value or mBaseUrl, but the pay and websocket
     * getters call host() on every use and do follow it.
     */
    private static final String UPLOAD_FILE_URL = host(BuildConfig.UPLOAD_FILE_URL);
    private static final String LOGIN_WEB_SOCKET_URL = "l/hm/websocket/";
    private static final String PAYMENT_WEB_SOCKET_URL = "p/websocket/";
    private static final String CANCEL_ORDER_URL = "p/order/cancel";
    private static final String GENERATE_A_SHOPPING_CART_URL = "p/cart/list";
    private static final String GENERATE_PAYMENT_QR_CODE_URL = "p/cart/qr";
    private static final String EXIT_GAME_REASONS_RELATIVE_URL = "exit/reasons";
    private static final String TEST_NETWORK_RELATIVE_URL = "config/networkSpeedTestConfig";
    private static final String UPLOAD_GAME_TIME = "member/onlinetime";
    private static final String UPLOAD_GAME_TIME_NEW = "member/minus_time";

    private static final String POPULAR_GAME_URL = "game/hot";

    private static final String RECOMMEND_CONFIG_URL = "game/recommend/config";
    private static final String TAG_LIST_URL = "tag/convert_list";
    private static final String GET_STAMP = "member/getStamp";
    private static final String GAME_STATUS_RELATIVE_URL = "game/status";

    public static final int HOME_LABEL_HOT = 1; //热门
    public static final int HOME_LABEL_MINE = 2; //我的游戏
    public static final int HOME_LABEL_REMOTE = 3; //遥控游戏
    public static final int HOME_LABEL_EVERYONE = 4; //大家玩的
    public static final int VIP_FROM_HOME_QUESTION = 1; //vip弹窗，问卷页面
    public static final int VIP_FROM_HOME_BUTTON_LOGIN = 2; //vip弹窗，首页登录按钮
    public static final int VIP_FROM_HOME_BUTTON_VIP = 3; //vip弹窗，首页开通VIP按钮
    public static final int VIP_FROM_GAME_DETAIL = 4; //vip弹窗，游戏详情页
    public static final int VIP_FROM_GAME_ONGOING_NO_TIME = 5; //游戏中没有时间提示弹窗
    public static final int VIP_FROM_NO_TIME_DIRECT_INTO_GAME = 6; //没有时间时直接进入游戏，弹出会员弹窗

    public static final String NEW_RECOMMEND_GAME_TOP_LURL = "game/home/hot";

    /**
     * Connect, read and write timeouts, in seconds, applied by the constructor to the single
     * OkHttp client, so each phase of a stalled request fails after 8 s.
     */
    private static final int DEFAULT_TIMEOUT = 8;
    private static final int READ_TIME_OUT = 8;
    private static final int WRITE_TIME_OUT = 8;

    /**
     * Content type of the empty fallback body that stands in for a failed request in the zipped
     * page loads.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared Gson used for two-pass decoding: first as BaseModel to read the status, then as the
     * concrete model type.
     */
    private Gson mGson;
    /**
     * Retrofit-generated service through which every request goes; its base URL is fixed to
     * mBaseUrl when the singleton is built.
     */
    private NetworkService mNetworkService;

    /**
     * Root for all relative endpoints. Retrofit rejects a base URL that does not end in '/', so
     * once the constructor succeeds, a join like mBaseUrl + RECOMMEND_RELATIVE_URL has exactly one
     * slash between root and path.
     */
    private static String mBaseUrl = host(BuildConfig.HOST);

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile NetworkImp INSTANCE;

    /**
     * With the system property game.server set (e.g. http://127.0.0.1:8080), its value replaces
     * scheme://host[:port] of a BuildConfig URL, as ws:// (or wss://) for the websocket hosts.
     */
    private static String host(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // No override: the BuildConfig value passes through untouched.
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Skips past the scheme separator; the host ends at the next '/', and everything from that
        // slash on is kept as the path.
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        // A URL with no slash after the host keeps no path. One whose path is /api/ yields the
        // override's root followed by /api/.
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        // Decided by the prefix of the BuildConfig value, not the override. Only the leading
        // 'http' of the override is rewritten, so any 's' after it survives.
        if (url.startsWith("ws")) {
            server = server.replaceFirst("^http", "ws");
        }
        // Trailing slashes of the override are stripped before joining, because the kept path
        // begins with '/'. An override ending in two slashes plus path /v1/ gives a single slash
        // before v1.
        return server.replaceFirst("/+$", "") + path;
    }

    /**
     * Lazily creates the one instance. The second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static NetworkImp getInstance() {
        if (INSTANCE == null) {
            synchronized (NetworkImp.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkImp();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds the OkHttp client and Retrofit service once. The create() call adapter is
     * synchronous, so a request runs on whichever thread subscribes to it; that is why every
     * caller adds subscribeOn(Schedulers.io()).
     */
    private NetworkImp() {
        mGson = new Gson();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .followRedirects(true);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in debug builds; otherwise the
        // interceptor logs nothing.
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(mBaseUrl)
                .client(builder.build())
                .build();
        mNetworkService = retrofit.create(NetworkService.class);
    }

    /**
     * These getters join mBaseUrl with a relative path on every call, so they all share mBaseUrl's
     * resolution at class initialisation.
     */
    public String getRecommendUrl() {
        return mBaseUrl + RECOMMEND_RELATIVE_URL;
    }

    public String getCategoryUrl() {
        return mBaseUrl + CATEGORY_RELATIVE_URL;
    }

    /**
     * The id is appended as a path segment after a '/' without encoding; id 12 gives mBaseUrl +
     * game/group/12.
     */
    public String getCategoryDetailUrl(String categoryId) {
        return mBaseUrl + CATEGORY_DETAIL_RELATIVE_URL + URL_SEPARATE + categoryId;
    }

    /**
     * Same relative path as getHotRecentUrl and NEW_RECOMMEND_GAME_TOP_LURL, so the my-games load
     * and the hot page read the same endpoint.
     */
    public String getRecentGamelUrl() {
        return mBaseUrl + RECENT_GAMELURL;
    }

    public String getSuggestGamelUrl() {
        return mBaseUrl + SUGGEST_GAMELURL;
    }

    public String getRemoteTopGameUrl() {
        return mBaseUrl + REMOTECONTROL_GAME_TOP_LURL;
    }

    public String getRemoteControlGameUrl() {
        return mBaseUrl + REMOTECONTROLGAME_GAMELURL;
    }

    public String getMostTopGameUrl() {
        return mBaseUrl + MOST_PLAYED_GAMEL_TOP_URL;
    }

    public String getMostPlayedGameModelUrl() {
        return mBaseUrl + MOST_PLAYED_GAMELURL;
    }

    /**
     * Same path-segment join as getCategoryDetailUrl; id 345 gives mBaseUrl + game/info/345.
     */
    public String getGameDetailInfoUrl(String gameId) {
        return mBaseUrl + GAME_DETAIL_INFO_RELATIVE_URL + URL_SEPARATE + gameId;
    }

    public String getGamePadUrl() {
        return mBaseUrl + GAME_PAD_RELATIVE_URL;
    }

    public String getTutorialUrl() {
        return mBaseUrl + TUTORIAL_RELATIVE_URL;
    }

    public String getProductUrl() {
        return mBaseUrl + PRODUCT_URL;
    }

    public String getMembershipUrl() {
        return mBaseUrl + MEMBERSHIP_URL;
    }

    public String getContactUrl() {
        return mBaseUrl + CONTACT_URL;
    }

    public String getLoginQrCodeUrl() {
        return mBaseUrl + LOGIN_QR_CODE_URL;
    }

    public String getPurchaseQrCodeUrl() {
        return mBaseUrl + PURCHASE_QR_CODE_URL;
    }

    public String getQuestionnaireUrl() {
        return mBaseUrl + QUESTIONNAIRE_URL;
    }

    public String getBackExitUrl() {
        return mBaseUrl + BACK_EXIT_URL;
    }

    public String getTagListUrl() {
        return mBaseUrl + TAG_LIST_URL;
    }

    public String getRecommendConfigUrl() {
        return mBaseUrl + RECOMMEND_CONFIG_URL;
    }

    /**
     * The four hot-page paths are written inline rather than as constants, and
     * fetchRecommendAndCategoryData zips all four.
     */
    public String getHotTopUrl() {
        return mBaseUrl + "game/home/top/recommend";
    }

    public String getHotRecentUrl() {
        return mBaseUrl + "game/home/hot";
    }

    public String getHotCategoryUrl() {
        return mBaseUrl + "game/home/group_list";
    }

    public String getHotFootUrl() {
        return mBaseUrl + "game/home/foot/recommend";
    }

    public String getExitGameReasonsUrl() {
        return mBaseUrl + EXIT_GAME_REASONS_RELATIVE_URL;
    }

    public String getTestNetworkUrl() {
        return mBaseUrl + TEST_NETWORK_RELATIVE_URL;
    }

    public String getUploadGameTimeUrl() {
        return mBaseUrl + UPLOAD_GAME_TIME_NEW;
    }

    public String getPopularGameUrl() {
        return mBaseUrl + POPULAR_GAME_URL;
    }

    public String getStampUrl() {
        return mBaseUrl + GET_STAMP;
    }

    public String getGameStatusUrl() {
        return mBaseUrl + GAME_STATUS_RELATIVE_URL;
    }

    /**
     * Each report builder below starts from a fresh map of the common fields, so adding keys never
     * touches the cache. Here 'i' names the event and 'action' the tab; HOME_LABEL_REMOTE gives
     * action=3.
     */
    public HashMap<String, String> getHomeLabelParams(Context context, int action) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, ""));
        params.put("i", "1020"); //切换标签页
        params.put("action", action + "");
        return params;
    }

    /**
     * Adds the category id next to the tab action; action 1 with group 7 gives action=1 and
     * group_id=7.
     */
    public HashMap<String, String> getHomeCategoryParams(Context context, int action, int group_id) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, ""));
        params.put("i", "1021"); //首页品类游戏列表
        params.put("action", action + "");
        params.put("group_id", group_id + "");
        return params;
    }

    /**
     * tipFrom is one of the VIP_FROM_ constants and is sent as the action; VIP_FROM_GAME_DETAIL
     * gives action=4.
     */
    public HashMap<String, String> getEnterVipParams(Context context, int tipFrom) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, ""));
        params.put("i", "1022"); //进入开通VIP页面
        params.put("action", tipFrom + "");
        return params;
    }


    /**
     * Unlike the home-page builders, these pass launchSrc on, so a non-empty launchSrc also
     * replaces the cached launch_src for every later report.
     */
    public HashMap<String, String> getOpenCardParams(Context context, String launchSrc) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, launchSrc));
        params.put("i", "1001");
        params.put("action", "0");
        params.put("page", "0");
        return params;
    }

    public HashMap<String, String> getLauncherParams(Context context, String launchSrc) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, launchSrc));
        params.put("i", "1002");
        return params;
    }

    /**
     * cardId and action are sent as given, with no check for null or empty.
     */
    public HashMap<String, String> getQuestionnaireParams(Context context, String launchSrc, String cardId, String action) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, launchSrc));
        params.put("i", "1005");
        params.put("card_id", cardId);
        params.put("action", action);
        return params;
    }

    /**
     * Event 1003 with action 0; no duration is sent on enter.
     */
    public HashMap<String, String> getEnterGameParams(Context context, long gameId, long enterTimestamp, String launchSrc) {
        return getEnterOrExitGameParams(context, true, gameId, enterTimestamp, launchSrc);
    }

    public HashMap<String, String> getExitGameParams(Context context, long gameId, long enterTimestamp, String launchSrc) {
        return getEnterOrExitGameParams(context, false, gameId, enterTimestamp, launchSrc);
    }

    /**
     * Enter and exit share event 1003 and differ in action 0 or 1; both carry enter_timestamp, and
     * only exit adds dt.
     */
    private HashMap<String, String> getEnterOrExitGameParams(Context context, boolean isEnter, long gameId, long enterTimestamp, String launchSrc) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, launchSrc));
        params.put("i", "1003");
        params.put("game_id", gameId + "");
        if (isEnter) {
            params.put("action", "0");
        } else {
            params.put("action", "1");
            // Duration in whole seconds from the caller's enter time in milliseconds to now,
            // truncated by integer division. Entering at 1,000 and exiting at 62,500 gives dt=61.
            long endTimestamp = System.currentTimeMillis();
            long duration = (endTimestamp - enterTimestamp) / 1000;
            LogUtils.d(TAG, "play game time = " + duration);
            params.put("dt", duration + "");
        }

        params.put("enter_timestamp", enterTimestamp + "");
        return params;
    }

    /**
     * Game-detail entry event 1004, always sent with action 0.
     */
    public HashMap<String, String> getEnterGameDetailParams(Context context, String launchSrc, long gameId) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, launchSrc));
        params.put("i", "1004");
        params.put("game_id", gameId + "");
        params.put("action", "0");
        return params;
    }

    public HashMap<String, String> getExitGameReasonParams(Context context, String launchSrc, long gameId, int exitReasonId) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, launchSrc));
        params.put("i", "1010");
        params.put("game_id", gameId + "");
        params.put("exit_reason_id", exitReasonId + "");
        return params;
    }

    /**
     * The two speeds are passed through as already formatted strings.
     */
    public HashMap<String, String> getTestSpeedParams(Context context, String launchSrc, String totalSpeed, String downloadSpeed) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, launchSrc));
        params.put("i", "1013");
        params.put("total_speed", totalSpeed);
        params.put("download_speed", downloadSpeed);
        return params;
    }

    public HashMap<String, String> getBrightnessParams(Context context, String launchSrc, int originalBrightness, int topBrightness) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(context, launchSrc));
        params.put("i", "1014");
        // Joined as original|top|difference; 40 and 85 give 40|85|45, and the difference is
        // negative when top is below original.
        params.put("brightness_info", originalBrightness + "|" + topBrightness + "|" + (topBrightness - originalBrightness));
        return params;
    }

    /**
     * Holds only the fixed report fields. It is read and written under getCommonParams' lock and
     * is never handed out directly.
     */
    private HashMap<String, String> mUploadInfoCommonParams;

    /**
     * 上报的公用参数，固定部分只在第一次调用时生成并缓存
     */
    public synchronized HashMap<String, String> getCommonParams(Context context, String launchSrc) {
        // The size check also rebuilds an emptied cache, so the device, package and hash lookups
        // below run only when the cache has no entries.
        if (mUploadInfoCommonParams == null || mUploadInfoCommonParams.size() <= 0) {
            mUploadInfoCommonParams = new HashMap<>();
            mUploadInfoCommonParams.put("p", "1007");
            mUploadInfoCommonParams.put("android_version", Build.VERSION.SDK_INT + "");
            mUploadInfoCommonParams.put("lat", "");
            mUploadInfoCommonParams.put("lng", "");
            mUploadInfoCommonParams.put("card_apk_id", "hmCloudGame");
            // The first caller's launchSrc is stored here, even if empty; a later non-empty value
            // overwrites it below.
            mUploadInfoCommonParams.put("launch_src", launchSrc);
            mUploadInfoCommonParams.put("launch_dest", "0");
            mUploadInfoCommonParams.put("down_src", "singleDangbei");

            String packageName = context.getPackageName();
            mUploadInfoCommonParams.put("pkg_name", packageName);
            // Stays 0 if the package cannot be found, so apk_version then reports 0 instead of the
            // report failing.
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mUploadInfoCommonParams.put("apk_version", versionCode + "");
            mUploadInfoCommonParams.put("md5", FileUtils.getApkMd5(context));
            mUploadInfoCommonParams.put("is_first_launch", UserApi.getFirstLaunch(context)); //判断是不是第一次
            mUploadInfoCommonParams.put("channel_number", "1000");
            // Screen fields are merged as whatever entries DeviceUtils returns; a key equal to one
            // put above would overwrite it.
            mUploadInfoCommonParams.putAll(DeviceUtils.getScreenParam(context));
            mUploadInfoCommonParams.put("cpu_abi", InfoApi.getCPU_ABI(","));
            mUploadInfoCommonParams.put("mac_id", InfoApi.getEth0Mac());
            mUploadInfoCommonParams.put("wifi", InfoApi.getWlan0Mac(context));
            mUploadInfoCommonParams.put("bssid", InfoApi.getBSSID(context));
            mUploadInfoCommonParams.put("product_id", "");
            mUploadInfoCommonParams.put("in_framework", "false");
            mUploadInfoCommonParams.put("machine_type", Build.MODEL);
            mUploadInfoCommonParams.put("user_id", UserApi.getTrialUserId(context));
        }
        // Writes into the cache itself, not the copy, so the last non-empty launchSrc sticks. A
        // call with 'home' followed by one with '' still reports launch_src=home.
        if (!TextUtils.isEmpty(launchSrc)) {
            mUploadInfoCommonParams.put("launch_src", launchSrc);
        }
        // User-dependent fields go into a per-call copy, so VIP, login, phone and expiry are read
        // fresh each time and never cached.
        HashMap<String, String> commonParamsCopy = new HashMap<>(mUploadInfoCommonParams);
        if (UserApi.hasBeenAVIP(context)) {
            commonParamsCopy.put("is_vip", "1");
        } else {
            commonParamsCopy.put("is_vip", "0");
        }

        commonParamsCopy.put("game_u_id", UserApi.getGameUserId(context)); //游戏用户id
        commonParamsCopy.put("mobile", UserApi.getPhoneNumber(context)); //手机号码
        if (UserApi.isLogin(context)) { //是否登录
            commonParamsCopy.put("is_login", "1");
        } else {
            commonParamsCopy.put("is_login", "0");
        }
        commonParamsCopy.put("vip_valid_date", UserApi.expirationDate(context)); //vip到期时间

        return commonParamsCopy;
    }

    /**
     * Joins the ids with commas and no trailing comma: (3, 5, 9) gives ids=3,5,9, and no ids gives
     * an empty value. Unlike the report builders, this map carries no common fields.
     */
    public HashMap<String, String> getRequestGameStatusParams(long... ids) {
        HashMap<String, String> params = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(ids[i]);
        }
        LogUtils.d(TAG, "getRequestGameStatusParams, ids = " + stringBuilder.toString());
        params.put("ids", stringBuilder.toString());
        return params;
    }


    /**
     * GET with no extra parameters; delegates with a null map, which the next overload replaces
     * with an empty one.
     */
    @Override
    public <T extends BaseModel> void fetchData(final String url, NetworkListener<T> listener) {
        fetchData(url, null, listener);
    }

    @Override
    public <T extends BaseModel> void fetchData(final String url, HashMap<String, String> params, final NetworkListener<T> listener) {
        // An empty url fails at once through the listener and no request is made.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFail("url is empty");
            }
            return;
        }

        HashMap<String, String> urlParams = new HashMap<>();
        // urlSkipParams may place parameters from the url into urlParams; the url it returns is
        // the one requested.
        String final_url = UrlUtils.urlSkipParams(url, urlParams);//调用处理URL方法

        if (params == null) {
            params = new HashMap<>();
        }

        Observable<ResponseBody> call;
        // Merges any url parameters into params, and uses the query-map call only when the merged
        // map has entries.
        if (checkHasParams(params, urlParams)) {//装配参数到map

            call = mNetworkService.getWithMap(final_url, params);
        } else {
            call = mNetworkService.get(final_url);
        }

        call.subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, T>() {
                    @Override
                    public T apply(ResponseBody responseBody) throws Exception {
                        // The body is read into a string once, because it can be consumed only
                        // once yet is decoded twice below.
                        String json = responseBody.string();
                        // The first pass decodes just the BaseModel status; only an ok answer is
                        // decoded into the model type.
                        if (mGson.fromJson(json, BaseModel.class).isOk()) {
                            // The model class is read from the listener's generic superclass. The
                            // listener must therefore be a subclass of a parameterized class whose
                            // first type argument is the model, such as one declared with
                            // <HotTopModel>; otherwise this cast throws and the call ends in
                            // onFail.
                            Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                            T t = mGson.fromJson(json, (Class<T>) type);
                            // RxJava 2 does not allow map to return null; a null becomes a
                            // NullPointerException that reaches onError. So a not-ok status, or a
                            // model without data, ends in listener.onFail, never in
                            // onSuccess(null).
                            if (!t.hasData()) {
                                return null;
                            }
                            return t;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<T>() {
                    @Override
                    public void onNext(@NonNull T t) {
                        // Runs on the main thread after observeOn; the cancel flag is checked at
                        // delivery time, so a listener cancelled mid-request gets nothing.
                        if (listener != null && !listener.isCancel()) {
                            listener.onSuccess(t);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (listener != null && !listener.isCancel()) {
                            listener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 发送post请求,  responseBody必须是Json格式的
     *
     * @param body RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonStr);
     */
    public <T extends BaseModel> void fetchDataWithPost(String url, RequestBody body, NetworkListener<T> listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFail("url is empty");
            }
            return;
        }
        // Unlike fetchData, the url is used as given with no parameter extraction, and the
        // caller's body is posted unchanged.
        mNetworkService.postWithMap(url, body)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, T>() {
                    @Override
                    public T apply(ResponseBody responseBody) throws Exception {
                        String json = responseBody.string();
                        if (mGson.fromJson(json, BaseModel.class).isOk()) {
                            Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                            // No hasData check here, so an ok answer is delivered even without
                            // data. A not-ok answer maps to null and, as in fetchData, ends in
                            // onFail.
                            T t = mGson.fromJson(json, (Class<T>) type);
                            return t;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<T>() {
                    @Override
                    public void onNext(@NonNull T t) {
                        if (listener != null && !listener.isCancel()) {
                            listener.onSuccess(t);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (listener != null && !listener.isCancel()) {
                            listener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    public void fetchMostGamesData(final NetworkListener<MostModel> listener) {
        // Pre-filled with empty parts so the listener always receives non-null sub-models; a part
        // is replaced only when its own answer decodes as ok.
        final MostModel mostModel = new MostModel();
        mostModel.mostTopModel = new MostTopModel();
        mostModel.mostPlayedGameModel = new MostPlayedGameModel();
        ResponseBody responseBody = getEmptyResponseBody();
        // Each request falls back to the shared empty body on failure, so one failing endpoint
        // cannot fail the zip and the other part still loads.
        final Observable<ResponseBody> observable1 = mNetworkService.get(getMostTopGameUrl()).onErrorReturnItem(responseBody);
        final Observable<ResponseBody> observable2 = mNetworkService.get(getMostPlayedGameModelUrl()).onErrorReturnItem(responseBody);
        // With the synchronous call adapter, zip subscribes to the two requests in turn on the one
        // io thread, so they run one after the other, not together.
        Observable.zip(observable1, observable2, new BiFunction<ResponseBody, ResponseBody, MostModel>() {
            @Override
            public MostModel apply(@NonNull ResponseBody mostTopBody, @NonNull ResponseBody mostPlayBody) throws Exception {
                LogUtils.d(TAG, "mostTopBody = " + mostTopBody + ", mostPlayBody = " + mostPlayBody);
                try {
                    String json = mostTopBody.string();
                    if (isOk(json)) {
                        mostModel.mostTopModel = mGson.fromJson(json, MostTopModel.class);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                try {
                    String json = mostPlayBody.string();
                    if (isOk(json)) {
                        mostModel.mostPlayedGameModel = mGson.fromJson(json, MostPlayedGameModel.class);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return mostModel;
            }
        }).onErrorReturnItem(mostModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MostModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(@NonNull MostModel mostModel) {
                if (listener != null && !listener.isCancel()) {
                    listener.onSuccess(mostModel);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null && !listener.isCancel()) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same pattern as fetchMostGamesData for the two remote-control endpoints: failures fall back
     * to empty bodies, and parts that are not ok stay as empty models.
     */
    public void fetchRemoteGamesData(final NetworkListener<RemoteModel> listener) {
        final RemoteModel remoteModel = new RemoteModel();
        remoteModel.remoteTopModel = new RemoteTopModel();
        remoteModel.remoteControlGameModel = new RemoteControlGameModel();
        ResponseBody responseBody = getEmptyResponseBody();
        final Observable<ResponseBody> observable1 = mNetworkService.get(getRemoteTopGameUrl()).onErrorReturnItem(responseBody);
        final Observable<ResponseBody> observable2 = mNetworkService.get(getRemoteControlGameUrl()).onErrorReturnItem(responseBody);
        Observable.zip(observable1, observable2, new BiFunction<ResponseBody, ResponseBody, RemoteModel>() {
            @Override
            public RemoteModel apply(@NonNull ResponseBody remoteTopBody, @NonNull ResponseBody remoteControlBody) throws Exception {
                LogUtils.d(TAG, "remoteTopBody = " + remoteTopBody + ", remoteControlBody = " + remoteControlBody);
                try {
                    String json = remoteTopBody.string();
                    if (isOk(json)) {
                        remoteModel.remoteTopModel = mGson.fromJson(json, RemoteTopModel.class);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                try {
                    String json = remoteControlBody.string();
                    if (isOk(json)) {
                        remoteModel.remoteControlGameModel = mGson.fromJson(json, RemoteControlGameModel.class);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return remoteModel;
            }
        }).onErrorReturnItem(remoteModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RemoteModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(@NonNull RemoteModel remoteModel) {
                if (listener != null && !listener.isCancel()) {
                    listener.onSuccess(remoteModel);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null && !listener.isCancel()) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void fetchMyGamesData(final Context context, final NetworkListener<MyGamesModel> listener) {
        final MyGamesModel myGamesModel = new MyGamesModel();
        myGamesModel.recentGameModel = new RecentGameModel();
        myGamesModel.suggestGameModel = new SuggestGameModel();
        ResponseBody responseBody = getEmptyResponseBody();
        final Observable<ResponseBody> observable1 = mNetworkService.get(getRecentGamelUrl()).onErrorReturnItem(responseBody);
        // The suggestion request needs the recently played ids, which come from a local file, so
        // the file read is chained into the request with flatMap.
        final Observable<ResponseBody> observable2 = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String playedIds = getRecentGameids(context);
                e.onNext(playedIds);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {

                    @Override
                    public ObservableSource<ResponseBody> apply(@NonNull String playedId) throws Exception {

                        HashMap<String, String> paramsMap = new HashMap<>();
                        // An empty history gives playedIds as an empty string, which is still sent
                        // as a parameter.
                        paramsMap.put("playedIds", playedId);
                        return mNetworkService.getWithMap(getSuggestGamelUrl(), paramsMap);
                    }
                }).onErrorReturnItem(responseBody);
        Observable.zip(observable1, observable2, new BiFunction<ResponseBody, ResponseBody, MyGamesModel>() {
            @Override
            public MyGamesModel apply(@NonNull ResponseBody recentGameBody, @NonNull ResponseBody suggestGameBody) throws Exception {
                LogUtils.d(TAG, "recentBody = " + recentGameBody + ", suggestBody = " + suggestGameBody);
                try {
                    String json = recentGameBody.string();
                    if (isOk(json)) {
                        myGamesModel.recentGameModel = mGson.fromJson(json, RecentGameModel.class);
                        // Only a decoded ok answer is merged with local data; the empty default
                        // recent model is left unmerged, unlike the hot-page load.
                        myGamesModel.recentGameModel.merge(context);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                try {
                    String json = suggestGameBody.string();
                    if (isOk(json)) {
                        myGamesModel.suggestGameModel = mGson.fromJson(json, SuggestGameModel.class);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return myGamesModel;
            }
        }).onErrorReturnItem(myGamesModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MyGamesModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(@NonNull MyGamesModel myGamesModel) {
                if (listener != null && !listener.isCancel()) {
                    listener.onSuccess(myGamesModel);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null && !listener.isCancel()) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public String getRecentGameids(Context context) {
        String playedIds = "";
        PopularGameModel popularGameModel = new PopularGameModel();
        File file = FileUtils.getRecentGameFile(context.getApplicationContext());
        // Without a non-empty history file the new empty model is used, and the method ends with
        // an empty string.
        if (file.exists() && file.length() > 0) {
            popularGameModel = FileUtils.readRecentGameList(file);
        }
        List<GameDetailInfoModel.GameDetailInfoData> list = popularGameModel.getList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Appends a comma after every id, then drops the last character: ids 12 and 7 give
                // '12,7,' and then '12,7'.
                playedIds = playedIds + list.get(i).getId() + ",";
            }
            return playedIds.substring(0, playedIds.length() - 1);
        } else {
            return "";
        }

    }

    public void fetchRecommendAndCategoryData(final Context context, final NetworkListener<RecommendAndCategoryModel> listener) {
        final RecommendAndCategoryModel recommendAndCategoryModel = new RecommendAndCategoryModel();
        recommendAndCategoryModel.setHotTopModel(new HotTopModel());
        recommendAndCategoryModel.setHotRecentModel(new HotRecentModel());
        recommendAndCategoryModel.setHotCategoryModel(new HotCategoryModel());
        recommendAndCategoryModel.setHotFootModel(new HotFootModel());
        ResponseBody responseBody = getEmptyResponseBody();
        final Observable<ResponseBody> observable1 = mNetworkService.get(getHotTopUrl()).onErrorReturnItem(responseBody);
        final Observable<ResponseBody> observable2 = mNetworkService.get(getHotRecentUrl()).onErrorReturnItem(responseBody);
        final Observable<ResponseBody> observable3 = mNetworkService.get(getHotCategoryUrl()).onErrorReturnItem(responseBody);
        final Observable<ResponseBody> observable4 = mNetworkService.get(getHotFootUrl()).onErrorReturnItem(responseBody);
        // Four-way zip over the hot page's top, recent, category and foot endpoints, each with the
        // empty-body fallback; the synchronous requests run one after another on one io thread.
        Observable.zip(observable1, observable2, observable3, observable4, new Function4<ResponseBody, ResponseBody, ResponseBody, ResponseBody, RecommendAndCategoryModel>() {
            @Override
            public RecommendAndCategoryModel apply(@NonNull ResponseBody hotTopBody, @NonNull ResponseBody hotRecentBody, @NonNull ResponseBody hotCategoryBody, @NonNull ResponseBody hotFootBody) throws Exception {
                LogUtils.d(TAG, "hotTopBody = " + hotTopBody + ", hotRecentBody = " + hotRecentBody
                        + ", hotCategoryBody = " + hotCategoryBody + ", hotFootBody = " + hotFootBody);
                try {
                    String json = hotTopBody.string();
                    if (isOk(json)) {
                        recommendAndCategoryModel.setHotTopModel(mGson.fromJson(json, HotTopModel.class));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                try {
                    String json = hotRecentBody.string();
                    if (isOk(json)) {
                        recommendAndCategoryModel.setHotRecentModel(mGson.fromJson(json, HotRecentModel.class));
                    }
                    // Merged even when the answer was not ok, so the default empty recent model is
                    // still merged with local data. A JsonSyntaxException skips the merge.
                    recommendAndCategoryModel.getHotRecentModel().merge(context);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                try {
                    String json = hotCategoryBody.string();
                    if (isOk(json)) {
                        recommendAndCategoryModel.setHotCategoryModel(mGson.fromJson(json, HotCategoryModel.class));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                try {
                    String json = hotFootBody.string();
                    if (isOk(json)) {
                        recommendAndCategoryModel.setHotFootModel(mGson.fromJson(json, HotFootModel.class));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return recommendAndCategoryModel;
            }
        }).onErrorReturnItem(recommendAndCategoryModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RecommendAndCategoryModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(@NonNull RecommendAndCategoryModel recommendAndCategoryModel) {
                if (listener != null && !listener.isCancel()) {
                    listener.onSuccess(recommendAndCategoryModel);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null && !listener.isCancel()) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Whether a zipped part's body is an ok answer. The empty fallback body of a failed part parses
     * to null and counts as not ok, so the other part is still read.
     */
    private boolean isOk(String json) {
        BaseModel baseModel = mGson.fromJson(json, BaseModel.class);
        return baseModel != null && baseModel.isOk();
    }

    /**
     * Fallback item for a failed request; one instance is shared by every onErrorReturnItem within
     * a method.
     */
    private ResponseBody getEmptyResponseBody() {
        return ResponseBody.create(MEDIA_TYPE_JSON, "");
    }

    /**
     * Generic event report: eventId becomes 'i'. Only events 1004, 1007 and 1008 add the id that
     * concerns them, and the other id argument is ignored. Sent with no listener, so the outcome
     * is not observed.
     */
    public void collectUserBehaviour(Context c, String eventId, int action, long dt, String gameId, String categoryId) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(c, ""));
        params.put("i", eventId);
        params.put("action", action + "");
        params.put("dt", dt + "");
        if (eventId.equals("1004")) {
            params.put("game_id", gameId);
        }
        if (eventId.equals("1007")) {
            params.put("category_id", categoryId);
        }
        if (eventId.equals("1008")) {
            params.put("category_id", categoryId);
        }
        uploadInfo(getUploadInfoUrl(), params, null);
    }

    /**
     * Event 1008 variant that sends the last enter time instead of a category id.
     */
    public void collectUserBehaviour(Context c, int action, long dt, long last_enter_timestamp) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(c, ""));
        params.put("i", "1008");
        params.put("action", action + "");
        params.put("dt", dt + "");
        params.put("enter_timestamp", last_enter_timestamp + "");
        uploadInfo(getUploadInfoUrl(), params, null);
    }

    /**
     * Event 1009 with the caller's action and the common fields; no listener.
     */
    public void uploadPaymentAction(Context c, int action) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(c, ""));
        params.put("i", "1009");
        params.put("action", action + "");
        uploadInfo(getUploadInfoUrl(), params, null);
    }

    public void uploadGamePadSettingInfo(Context c, String info) {
        HashMap<String, String> params = new HashMap<>(getCommonParams(c, ""));
        params.put("i", "1011");
        params.put("info", info);
        uploadInfo(getUploadInfoUrl(), params, null);
    }

    //1012 游戏手柄按键配置事件
    public void uploadGamePadConfigEvent(Context c, int action) {
        LogUtils.i(TAG, "uploadGamePadConfigEvent ACTION = " + action);
        // Starts as usable; only actions 0 and 3 consult the stored setting.
        boolean isGamePadUsable = true;

        if ((action == 0 || action == 3)) {
            SharedPreferences mDataSharedPreferences = c.getSharedPreferences("key_for_wzry", Context.MODE_PRIVATE);
            // A missing entry returns the default -1 and marks the pad as not usable; any stored
            // value counts as usable.
            int value = mDataSharedPreferences.getInt("96", -1);
            if (value == -1) {
                isGamePadUsable = false;
            }
        }

        HashMap<String, String> params = new HashMap<>(getCommonParams(c, ""));
        params.put("i", "1012");
        params.put("action", action + "");
        // status=1 when usable, 0 otherwise.
        params.put("status", isGamePadUsable == true ? "1" : "0");
        LogUtils.i(TAG, "uploadGamePadConfigEvent : " + params.toString());
        uploadInfo(getUploadInfoUrl(), params, null);
    }

    @Override
    public void uploadInfo(String url, HashMap<String, String> params, final NetworkListener<Boolean> listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFail("url is empty");
            }
            return;
        }

        // Same url handling as fetchData: parameters found in the url are merged into params
        // before sending.
        HashMap<String, String> urlParams = new HashMap<>();
        String final_url = UrlUtils.urlSkipParams(url, urlParams);
        if (params == null) {
            params = new HashMap<>();
        }
        Observable<ResponseBody> call;
        // The merged map is logged before sending, and decides between the query-map call and a
        // plain GET.
        if (checkHasParams(params, urlParams)) {
            LogUtils.d(TAG, "upload info, params = " + params);
            call = mNetworkService.getWithMap(final_url, params);
        } else {
            call = mNetworkService.get(final_url);
        }
        call.subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) throws Exception {
                        // The body is ignored: any successful HTTP answer counts as success.
                        // Retrofit's RxJava adapter signals non-2xx codes and network failures as
                        // errors, which go to onFail.
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        if (listener != null && !listener.isCancel()) {
                            listener.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (listener != null && !listener.isCancel()) {
                            listener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void uploadFile(String url, Map<String, String> params, File file, NetworkListener<Boolean> listener) {
        // Wraps the single file in a one-element list so both overloads share one path.
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        uploadFile(url, params, fileList, listener);
    }

    @Override
    public void uploadFile(String url, Map<String, String> params, List<File> fileList, final NetworkListener<Boolean> listener) {
        // An empty url or a null or empty list fails through the listener, and no request is made.
        if (TextUtils.isEmpty(url) || fileList == null || fileList.size() <= 0) {
            if (listener != null) {
                listener.onFail("url is empty or files is null or size <= 0");
            }
            return;
        }

        HashMap<String, String> urlParams = new HashMap<>();
        // Parameters found in the url are pulled out here, and checkHasParams below merges them
        // into params.
        String final_url = UrlUtils.urlSkipParams(url, urlParams);
        if (params == null) {
            params = new HashMap<>();
        }
        // checkHasParams runs before the observable is built; its result picks the upload overload
        // with or without the field map.
        getUploadFileObservable(final_url, checkHasParams(params, urlParams), params, fileList).subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) throws Exception {
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        if (listener != null && !listener.isCancel()) {
                            listener.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (listener != null && !listener.isCancel()) {
                            listener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private Observable<ResponseBody> getUploadFileObservable(String url, boolean hasParams, Map<String, String> params, List<File> fileList) {
        Observable<ResponseBody> observable = null;
        // One file is sent as a single part, two or more as a list of parts. The four service
        // overloads cover the combinations with and without fields.
        boolean hasMultiContent = fileList.size() > 1;
        if (hasParams) {
            if (hasMultiContent) {
                observable = mNetworkService.uploadFile(url, params, convert2PartList(fileList));
            } else {
                observable = mNetworkService.uploadFile(url, params, convertFile2Part(fileList.get(0)));
            }
        } else {
            if (hasMultiContent) {
                observable = mNetworkService.uploadFile(url, convert2PartList(fileList));
            } else {
                observable = mNetworkService.uploadFile(url, convertFile2Part(fileList.get(0)));
            }
        }
        return observable;
    }

    /**
     * Content type given to each file's request body.
     */
    private static MediaType MEDIA_TYPE_MULTIPART_FORM_DATA = MediaType.parse("multipart/form-data");

    /**
     * Converts each file in order, so parts keep the list's order.
     */
    private List<MultipartBody.Part> convert2PartList(List<File> fileList) {
        List<MultipartBody.Part> partList = new ArrayList<>();
        for (File file : fileList) {
            partList.add(convertFile2Part(file));
        }
        return partList;
    }

    private MultipartBody.Part convertFile2Part(File file) {
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MULTIPART_FORM_DATA, file);
        // Every part uses the form field name 'file' with the file's own name, so several files
        // share one field name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return part;
    }

    /**
     * 装配参数到params的map
     *
     * @return 装配后是否有参数
     */
    private boolean checkHasParams(Map<String, String> params, HashMap<String, String> urlParams) {
        // Changes the given map in place: url parameters are added to params and overwrite caller
        // entries with the same key. The result is true if the merged map has any entry; empty
        // params plus one url parameter gives true.
        if (urlParams.size() > 0) {
            params.putAll(urlParams);
        }
        return params.size() > 0;
    }

    /**
     * Already resolved through host() when the class was initialised, so it is returned as is.
     */
    public String getUploadFileUrl() {
        return UPLOAD_FILE_URL;
    }

    public String getPatchDataUrl() {
        return mBaseUrl + PATCH_DATA_URL;
    }

    /**
     * 下载数据，在子线程进行网络请求及写文件
     */
    public void download(final String url, final File file, final NetworkListener<Object> listener) {
        // The request and unsubscription run on io, the file is written on the computation
        // scheduler, and the written stream itself is then passed to the listener on the main
        // thread.
        mNetworkService.download(url).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(ResponseBody responseBody) throws Exception {
                        // Only the stream is taken here; FileUtils.writeFile consumes it in the
                        // next step.
                        return responseBody.byteStream();
                    }
                }).observeOn(Schedulers.computation()).doOnNext(new Consumer<InputStream>() {
            @Override
            public void accept(InputStream inputStream) throws Exception {
                FileUtils.writeFile(inputStream, file);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
                if (listener != null && !listener.isCancel()) {
                    listener.onSuccess(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null && !listener.isCancel()) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void downloadFile(String url, final String savePath, final NetworkListener<DownloadResult> listener) {
        // Invalid arguments throw at once instead of being reported through the listener, unlike
        // the other methods.
        if (listener == null) {
            throw new IllegalArgumentException("listener can't be null");
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }

        if (TextUtils.isEmpty(savePath)) {
            throw new IllegalArgumentException("save path is null");
        }

        LogUtils.d(TAG, "start");
        // Start of the timing window: the measured time covers both the request and the saving of
        // the file.
        final long start = System.currentTimeMillis();
        Observable<ResponseBody> call;
        // Building the call can throw before any request is made; that is reported as a failure
        // result through onSuccess, the same channel the stream's errors use.
        try {
            call = mNetworkService.download(url);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "request failed, message = " + e.getMessage());
            listener.onSuccess(DownloadResult.getFailureResult(TestNetworkSpeedHelper.REASON_REQUEST_FAILED));
            return;
        }

        call.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, DownloadResult>() {
                    @Override
                    public DownloadResult apply(ResponseBody responseBody) throws Exception {
                        LogUtils.d(TAG, "request success");
                        if (responseBody == null) {
                            return DownloadResult.getFailureResult(TestNetworkSpeedHelper.REASON_BODY_IS_NULL);
                        }

                        long contentLength = responseBody.contentLength();
                        // OkHttp reports -1 when the length is unknown and 0 for an empty body;
                        // both end as a failure result, because no speed can be computed.
                        if (contentLength <= 0) {
                            return DownloadResult.getFailureResult(TestNetworkSpeedHelper.REASON_BODY_LENGTH_IS_ZERO);
                        }

                        long requestEnd = System.currentTimeMillis();
                        LogUtils.d(TAG, String.format("request info, spend time %s ms, content length = %s", requestEnd - start, contentLength));

                        InputStream inputStream = responseBody.byteStream();
                        // The body is fully written to disk inside this timing window, so a slow
                        // write lowers the reported speed.
                        if (!FileUtils.writeFile2(inputStream, savePath)) {
                            return DownloadResult.getFailureResult(TestNetworkSpeedHelper.REASON_SAVE_FILE_FAILED);
                        }

                        long saveFileEnd = System.currentTimeMillis();
                        LogUtils.d(TAG, String.format("save file, spend time %s ms", saveFileEnd - requestEnd));

                        long downloadTimeMillis = saveFileEnd - start;
                        LogUtils.d(TAG, String.format("total spend time %s ms", downloadTimeMillis));

                        // Bytes per millisecond scaled to KB per second: 2,097,152 bytes in 4,000
                        // ms give 524.288 * 1000 / 1024 = 512 KB/s.
                        float speedKBs = contentLength * 1.0f / downloadTimeMillis * 1000 / 1024;
                        return DownloadResult.getSuccessResult(speedKBs);
                    }
                })
                .subscribe(new Observer<DownloadResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DownloadResult downloadResult) {
                        if (!listener.isCancel()) {
                            listener.onSuccess(downloadResult);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!listener.isCancel()) {
                            String message = e.getMessage();
                            LogUtils.d(TAG, "error, message = " + message);
                            // Stream errors are also turned into a failure result on onSuccess;
                            // this method never calls onFail.
                            listener.onSuccess(DownloadResult.getFailureResult(TestNetworkSpeedHelper.REASON_REQUEST_FAILED));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The payment and websocket getters call host() on every use, so unlike mBaseUrl they follow
     * the system property's current value.
     */
    public String getCancelOrderUrl() {
        return host(BuildConfig.PAY_HOST) + CANCEL_ORDER_URL;
    }

    public String getGenerateAShoppingCartUrl() {
        return host(BuildConfig.PAY_HOST) + GENERATE_A_SHOPPING_CART_URL;
    }

    public String getGeneratePaymentQrCodeUrl() {
        return host(BuildConfig.PAY_HOST) + GENERATE_PAYMENT_QR_CODE_URL;
    }

    /**
     * host() turns an http override into ws for this websocket root, and the relative path is
     * appended after it.
     */
    public String getLoginWebSocketUrl() {
        return host(BuildConfig.WEBSOCKET_HOST) + LOGIN_WEB_SOCKET_URL;
    }

    public String getOrderInfoUrl() {
        return host(BuildConfig.PAY_HOST) + ORDER_INFO_URL;
    }

    public String getOrderTokenUrl() {
        return host(BuildConfig.PAY_HOST) + ORDER_TOKEN_URL;
    }

    public String getPaymentWebSocketUrl() {
        return host(BuildConfig.PAY_WEBSOCKET_HOST) + PAYMENT_WEB_SOCKET_URL;
    }

    public String getPutProductsIntoShoppingCartUrl() {
        return host(BuildConfig.PAY_HOST) + PUT_PRODUCTS_INTO_SHOPPING_CART_URL;
    }

    /**
     * Used as a complete URL with no relative path added. collectUserBehaviour,
     * uploadPaymentAction and the two game-pad reports send to it.
     */
    public String getUploadInfoUrl() {
        return host(BuildConfig.UPLOAD_INFO_URL);
    }

}
