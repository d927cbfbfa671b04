/*
 * Static methods store and read user state in two private SharedPreferences files. The account
 * file holds the current account, login flag, QR code, tokens, questionnaire ids and first-launch
 * flag. It also holds per-account values such as phone, VIP type, remaining game time and validity
 * dates, each keyed as the account, an underscore and a suffix. The free-trial file holds the
 * trial play time, its refresh time and a trial user id built from device network addresses.
 * Per-account reads look up the stored account first, so they depend on saveAccount or
 * changeLoginStatus having stored one.
 */
package com.ralrebex.game.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.MD5;
import com.ralrebex.info.InfoApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class UserApi {

    private static final String TAG = UserApi.class.getSimpleName();

    private static final String DEFAULT_KEY_FIRST_LAUNCH = "1";
    private static final String SP_FREE_TRIAL_TIME = "free_trial_time";
    public static final String SP_ACCOUNT_FILE_NAME = "account";
    private static final String KEY_IS_VIP = "has_is_vip";
    private static final String KEY_LOGIN_STATUS = "login_status";
    private static final String KEY_HAS_BEEN_A_VIP = "has_been_a_vip";
    private static final String KEY_GAME_TIME = "game_time";
    private static final String KEY_EFFECTIVE_DATE = "effective_date";
    private static final String KEY_EXPIRATION_DATE = "expiration_date";
    private static final String KEY_IS_FIRST_LAUNCH = "is_first_launch";
    private static final String KEY_QR_CODE = "qr_code";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_VIP_TYPE = "vip_type";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PERIOD_DESCRIPTION = "period_description";
    /** 试玩时长刷新时间，与试玩时长在一个表中 **/
    private static final String KEY_TRIAL_TIME_REFRESH_DATE = "trial_time_refresh_date";
    /** 试玩时长 **/
    private static final String KEY_TRIAL_TIME_SUFFIX = "trial_time";
    /** 问卷 **/
    private static final String KEY_QUESTIONNAIRE = "questionnaire";
    /** 试玩用户ID **/
    private static final String KEY_TRIAL_USER_ID = "trial_user_id";

    /**
     * Latest results of getGameUserId and getUserToken; both methods recompute the value on every
     * call and overwrite these fields.
     */
    private static String mUserId = "";
    private static String mUserToken = "";

    /**
     * Sets the account that prefixes every per-account key, so after a switch the per-account
     * reads return the new account's values.
     */
    public static void saveAccount(Context context, String account) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ACCOUNT, account);
        editor.apply();
    }

    public static String getAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_ACCOUNT, "");
    }

    /**
     * Unlike the getter, takes the account as an argument, so a number can be stored for an
     * account other than the current one.
     */
    public static void savePhoneNumber(Context context, String account, String phoneNumber) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(account + "_" + KEY_PHONE, phoneNumber);
        editor.apply();
    }

    /**
     * Reads the number stored under the current account, or an empty string when none is stored.
     */
    public static String getPhoneNumber(Context context) {
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(account + "_" + KEY_PHONE, "");
    }

    public static String getEncryptPhoneNumber(Context context) {
        return encryptPhoneNumber(getPhoneNumber(context));
    }

    /**
     * Masks only strings of exactly eleven digits: the first three and last three digits stay and
     * five asterisks replace the middle, so 12345678901 becomes 123*****901. Any other input,
     * including null, is returned unchanged.
     */
    public static String encryptPhoneNumber(String phoneNumber) {
        if (!isPhoneNumber(phoneNumber)) {
            return phoneNumber;
        }
        phoneNumber = phoneNumber.substring(0, 3) + "*****" + phoneNumber.substring(phoneNumber.length() - 3);
        return phoneNumber;
    }

    /**
     * matches() needs the whole string to be eleven ASCII digits, so shorter, longer or spaced
     * input fails. A null input makes matcher throw, and the exception is caught, logged and
     * reported as false.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        Pattern pattern = Pattern.compile("[0-9]{11}");  //设定大小
        try {
            if (!pattern.matcher(phoneNumber).matches()) {
                return false;
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Writes the account and the login flag in one edit, so the prefix for per-account keys and
     * the login state change together.
     */
    public static void changeLoginStatus(Context context, String account, boolean isLogin) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ACCOUNT, account);
        editor.putBoolean(KEY_LOGIN_STATUS, isLogin);
        editor.apply();
    }

    public static boolean isLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_LOGIN_STATUS, false);
    }

    public static void saveQrCode(Context context, String qrCode) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QR_CODE, qrCode);
        editor.apply();
    }

    public static String getQrCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_QR_CODE, "");
    }

    public static void saveVipType(Context context, int vipType) {
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(account + "_" + KEY_VIP_TYPE, vipType);
        editor.apply();
    }

    /**
     * Returns -1 when no type is stored for the current account.
     */
    public static int getVipType(Context context) {
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(account + "_" + KEY_VIP_TYPE, -1);
    }

    /**
     * Subtracts the played time from the remaining game time and stores the result, which
     * saveGameTime clamps at zero. For example, 300 left and 120 played leaves 180, while 500
     * played stores 0 rather than -200.
     */
    public static void saveGamePlayTime(Context context, long playTime) {
        long playTimeExist = getGameTime(context);
        long playTimeNew = playTimeExist - playTime;

        //  保存到本地表
        saveGameTime(context, playTimeNew);
    }

    /**
     * Negative values are stored as 0, so the stored remaining time never goes below zero.
     */
    public static void saveGameTime(Context context, long time) {
        long toBeSaveTime = time;
        if (time < 0) {
            toBeSaveTime = 0;
        }

        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(account + "_" + KEY_GAME_TIME, toBeSaveTime);
        editor.apply();
    }

    /**
     * Remaining game time for the current account, or 0 when unset; isVIP treats any value above 0
     * as keeping VIP status.
     */
    public static long getGameTime(Context context) {
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(account + "_" + KEY_GAME_TIME, 0);
    }

    /**
     * Stores the flag under the account followed by _account, the same key that hasBeenAVIP reads,
     * so both methods must keep using that key.
     */
    public static void changeVipStatus(Context context, String account, boolean openVip) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(account + "_" + KEY_ACCOUNT, openVip);
        editor.apply();
    }

    public static boolean hasBeenAVIP(Context context) {
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(account + "_" + KEY_ACCOUNT, false);
    }

    /**
     * The user counts as VIP only when an account is set and the VIP flag is stored for it, and
     * also either the expiration day has not passed or remaining game time is above zero.
     */
    public static boolean isVIP(Context context) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        boolean validDate = false;
        Date now = new Date();
        try {
            // The stored value must be a date alone, because the time of day is appended. With no
            // stored date, a fixed date far in the past is parsed instead, so validDate ends up
            // false.
            String dateString = TextUtils.isEmpty(UserApi.expirationDate(context)) ? "1970-01-01"
                    : UserApi.expirationDate(context);
            dateString += " " + "23:59:59";
            LogUtils.i(TAG, "expirationDate = " + dateString);
            // A stored string in any other format throws ParseException, which is caught and
            // leaves validDate false.
            Date expireDate = sf.parse(dateString);
            validDate = expireDate.after(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 有效期未过或剩余时长大于0时，仍视为VIP用户
        boolean hasBeenAVIP = hasBeenAVIP(context);
        // && binds tighter than ||, so the last part means that the date has expired and no time
        // is left; an expired date with 60 units of time left still returns true.
        if (TextUtils.isEmpty(getAccount(context)) || !hasBeenAVIP || !validDate && getGameTime(context) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Takes the account as an argument, while effectiveDate and expirationDate read under the
     * current account.
     */
    public static void saveEffectiveDate(Context context, String account, String effectiveDate) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(account + "_" + KEY_EFFECTIVE_DATE, effectiveDate);
        editor.apply();
    }

    /**
     * Falls back to a fixed past date when nothing is stored, whereas expirationDate falls back to
     * an empty string.
     */
    public static String effectiveDate(Context context) {
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(account + "_" + KEY_EFFECTIVE_DATE, "1970-01-01");
    }

    public static void saveExpirationDate(Context context, String account, String expirationDate) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(account + "_" + KEY_EXPIRATION_DATE, expirationDate);
        editor.apply();
    }

    /**
     * Returns an empty string when unset, and isVIP replaces that with its past fallback date.
     */
    public static String expirationDate(Context context) {
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(account + "_" + KEY_EXPIRATION_DATE, "");
    }

    /** 保存时间描述(包含时间和日期等) **/
    public static void savePeriodDescription(Context context, String periodDescription) {
        // Keyed under the current account, unlike the two dates, which take the account as an
        // argument.
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(account + "_" + KEY_PERIOD_DESCRIPTION, periodDescription);
        editor.apply();
    }

    /** 获取周期描述（包含时间和日期等） **/
    public static String getPeriodDescription(Context context) {
        String account = getAccount(context);
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(account + "_" + KEY_PERIOD_DESCRIPTION, "");
    }

    /** 记录试玩时长刷新时间 **/
    public static void recordTrialTimeRefreshTime(Context context, long refreshTime) {
        // Stored in the free-trial file, not under any account, so every account shares the same
        // value.
        context.getSharedPreferences(SP_FREE_TRIAL_TIME,
                Context.MODE_PRIVATE).edit().putLong(KEY_TRIAL_TIME_REFRESH_DATE, refreshTime).apply();
    }

    /** 获取试玩时长刷新值，未记录时返回当前时间 **/
    public static long getTrialTimeRefreshTime(Context context) {
        // Because the fallback is the current time, the result before any refresh is recorded is
        // simply now.
        return context.getSharedPreferences(SP_FREE_TRIAL_TIME,
                Context.MODE_PRIVATE).getLong(KEY_TRIAL_TIME_REFRESH_DATE, System.currentTimeMillis());
    }

    /** 重置试玩时长为0 **/
    public static void resetGameTrialTime(Context context) {
        // 清除数据
        context.getSharedPreferences(SP_FREE_TRIAL_TIME,
                Context.MODE_PRIVATE).edit().putInt(KEY_TRIAL_TIME_SUFFIX, 0).apply();
    }

    /** 累加保存试玩时长 **/
    public static void saveGameTrialTime(Context context, int trialTime) {
        // Adds to the stored total instead of replacing it, and ignores zero or negative amounts.
        // In the shown code only resetGameTrialTime lowers the total. For example, 30 stored plus
        // 45 gives 75.
        if (trialTime <= 0) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FREE_TRIAL_TIME, Context.MODE_PRIVATE);
        int lastTrialTime = sharedPreferences.getInt(KEY_TRIAL_TIME_SUFFIX, 0);
        lastTrialTime += trialTime;
        sharedPreferences.edit().putInt(KEY_TRIAL_TIME_SUFFIX, lastTrialTime).apply();
    }

    /** 获取试玩时间 **/
    public static int getGameTrialTime(Context context) {
        // Returns the accumulated total, or 0 when nothing is stored or after a reset.
        return context.getSharedPreferences(SP_FREE_TRIAL_TIME, Context.MODE_PRIVATE).getInt(KEY_TRIAL_TIME_SUFFIX, 0);
    }

    /**
     * 在判断是否参与调查问卷，未参与时记录该问卷ID.
     *
     * @param context  上下文
     * @param questionnaireId   调查问卷ID
     *
     * @return      true: 参与过问卷调查，false: 未参与问卷调查
     */
    public static boolean hasParticipatedQuestionnaire(Context context, String questionnaireId) {
        // Both answers and records: the first call with a new id returns false and stores the id,
        // so a second call with that id returns true.
        boolean has = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);

        Set<String> questionnaire = sharedPreferences.getStringSet(KEY_QUESTIONNAIRE, new HashSet<String>());
        for (String id : questionnaire) {
            if (questionnaireId.equals(id)) {
                has = true;
                break;
            }
        }
        if (!has) {
            // 不能修改 getStringSet 返回的集合，需复制后再保存
            Set<String> updated = new HashSet<>(questionnaire);
            updated.add(questionnaireId);
            sharedPreferences.edit().putStringSet(KEY_QUESTIONNAIRE, updated).apply();
        }
        return has;
    }

    /**
     * 获取用户ID.<br/>
     * 登录为账号，未登录为试玩ID。此部分ID可以用于游戏等。
     *
     * @param context 上下文
     *
     * @return  用户ID
     */
    public static String getGameUserId(Context context) {
        // Uses the account while logged in and the trial id otherwise, so the result changes when
        // the login flag changes. getTrialUserId may create and save a trial id on first use.
        if (isLogin(context)) {
            mUserId = getAccount(context); // use account
        } else {
            mUserId = getTrialUserId(context); // 试玩ID
        }
        return mUserId;
    }

    /**
     * 获取令牌（Token）
     *
     * @param context 上下文
     *
     * @return      令牌
     */
    public static String getUserToken(Context context) {
        // Computes the token each time as the MD5 of the current game user id; it does not read
        // the tokens stored by saveToken.
        mUserToken = MD5.encoderByMd5(UserApi.getGameUserId(context));

        return mUserToken;
    }

    /**
     * 保存令牌
     *
     * @param context   上下文
     * @param key       键（关键字）
     * @param token     令牌
     */
    public static void saveToken(Context context, String key, String token) {
        // The key is the caller's key followed by _token, so getToken must be given the same key.
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key + "_" + KEY_TOKEN, token);
        editor.apply();
    }

    /**
     * 获取令牌
     *
     * @param context   上下文
     * @param key       键（关键字）
     *
     * @return 令牌
     */
    public static String getToken(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key + "_" + KEY_TOKEN, "");
    }
    /**
     * 获取首次启动状态，首次调用后将状态置为 "0"
     *
     * @param context 上下文
     *
     * @return 首次启动返回 "1"
     */
    public static String getFirstLaunch(Context context) {
        SharedPreferences firstLaunch = context.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 1, so the first call returns 1 and switches the stored state to
        // 0, and every later call returns 0.
        String state = firstLaunch.getString(KEY_IS_FIRST_LAUNCH, DEFAULT_KEY_FIRST_LAUNCH);
        //当第一次launch时，改变状态
        if (DEFAULT_KEY_FIRST_LAUNCH.equalsIgnoreCase(state)) {
            // commit writes synchronously, unlike the apply calls elsewhere, so the new state is
            // on disk before the method returns.
            firstLaunch.edit().putString(KEY_IS_FIRST_LAUNCH, "0").commit();
        }
        return state;
    }

    /**
     * 1) 创建试玩ID。试玩ID使用 eth0 + wlan0 + bssid 三个值拼合为字符串处理。<br/>
     * 2) 从缓存中获取试玩ID
     */
    public static String getTrialUserId(Context context) {
        // Returns the stored trial id when there is one; otherwise it builds an id, saves it and
        // returns it, so later calls return the same id without reading the network interfaces
        // again.
        SharedPreferences sp = context.getSharedPreferences(SP_FREE_TRIAL_TIME, Context.MODE_PRIVATE);

        String userId = sp.getString(KEY_TRIAL_USER_ID, "");
        LogUtils.d(TAG, "trialUserId = " + userId);
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        // mac, wifi mac, bssid
        String eth0Mac = InfoApi.getEth0Mac();

        String wlanMac = InfoApi.getWlan0Mac(context);

        String bssid = InfoApi.getBSSID(context);

        // The three values are concatenated and hashed, so the id depends on all three at the time
        // it is created; once saved, it stays the same even if they change.
        String tag = eth0Mac + wlanMac + bssid;
        LogUtils.d(TAG, "create user id = " + tag);

        String id =  MD5.encoderByMd5(tag); // md5 编码
        LogUtils.d(TAG, "md5 encode = " + id);
        // commit writes synchronously before the id is returned.
        sp.edit().putString(KEY_TRIAL_USER_ID, id).commit(); // save

        return id;
    }

}
