/*
 * Builds analytics events as maps tagged with session fields held in public statics, and posts
 * them through an HttpCountly sender. Until init succeeds, recordEvent queues only events whose id
 * passes isCacheEvent, and only while caching is allowed. init creates the sender, marks the util
 * as started and drains that queue on a background thread. closeCache stops queuing and drops what
 * is already queued, openCache allows queuing again, and unInit clears the queue once started.
 * Everything is static, so all callers share one sender, one queue and one set of session fields.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.ralrebex.game.util.LogUtils;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据中心上报工具类
 */

public class CountlyUtil {
    private final static String TAG = CountlyUtil.class.getSimpleName();
    /**
     * Read only before start; an event recorded while this is false and the util is unstarted is
     * dropped instead of queued.
     */
    private static boolean allowCache = true;//是否缓存没初始化成功的事件
    public static boolean mStart = false;

    public static String mDeviceID;
    public static String mCloudID;
    public static String mAccessKey;
    public static String mNetworkType;
    public static String mNetStatus;
    public static String mChannelId;//用户请求渠道
    public static String mExtraId;//额外ID
    public static String mUID;
    public static String mTransid;
    /**
     * Appended to the transaction id when positive: mTransid t with mSEQ 3 gives clientTransId
     * t.3, while 0 gives plain t.
     */
    public static int mSEQ = 0;
    public static String mResolutionID;
    public static String mServerTimestamp;

    public static HttpCountly httpCountly;
    /**
     * A concurrent queue, because recordEvent can add from any thread while sendCacheEvent polls
     * on its own thread.
     */
    private static ConcurrentLinkedQueue<Map> eventQueue = new ConcurrentLinkedQueue<Map>();

    public static void init(Context mContext, String serverCountlyUrl, String countly_app_key) {
        LogUtils.i(TAG, "==init===" + serverCountlyUrl);
        try {
            // A second init after a successful one does nothing and keeps the first URL and key.
            if (!mStart) {
                // Any null argument returns quietly and leaves the util unstarted, so whitelisted
                // events keep being queued.
                if (mContext == null || serverCountlyUrl == null || countly_app_key == null) {
                    return;
                }
                httpCountly = new HttpCountly(mContext, serverCountlyUrl, countly_app_key);
                // recordEvent decides whether to queue under the same lock, and the drain starts
                // after this flag is set, so each event is either queued in time for the drain or
                // posted directly.
                synchronized (CountlyUtil.class) {
                    mStart = true;
                }
                sendCacheEvent();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    public static void closeCache() {
        allowCache = false;
        // Dropping queued events here means they are never sent, even if init succeeds later.
        clearCache();
    }

    public static void openCache() {
        allowCache = true;
    }

    private static void clearCache() {
        eventQueue.clear();
    }

    private static String getAndroidID(Context mContext) {
        // A stored id is used first, so once saved the id stays the same across launches.
        String android_id = DataUtils.getSharedInstance(mContext).getPreferences("countly_device_id", "");
        if (!TextUtils.isEmpty(android_id)) {
            LogUtils.d(TAG, "getAndroidID in sp");
        } else {
            android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The system id is rejected when it is null, equal to the listed constant or shorter
            // than 15 characters. It is then replaced by a random 64-bit number in hex, which can
            // have fewer than 16 digits because leading zeros are dropped.
            if (android_id == null || android_id.equals("9774d56d682e549c") || android_id.length() < 15) {
                SecureRandom secureRandom = new SecureRandom();
                android_id = new BigInteger(64, secureRandom).toString(16);
            }
            LogUtils.d(TAG, "getAndroidID new id");
            // Whichever id was chosen is saved, so later calls reuse it.
            DataUtils.getSharedInstance(mContext).putPreferences("countly_device_id", android_id);
        }
        return android_id;
    }

    public static void unInit() {
        LogUtils.i(TAG, "==unInit===");
        if (mStart) {
            clearCache();
        }
    }

    public static void recordEvent(String eventID, String eventData) {
        // A timestamp of 0 tells the full overload to use the current time.
        recordEvent(eventID, eventData, 0);
    }

    public static void recordEvent(String eventID) {
        // Records the event without event data, so the map gets no eventData key.
        recordEvent(eventID, null);
    }

    public static void recordEvent(String eventID, String eventData, long timeStamp) {
        LogUtils.i(TAG, "===recordEvent==" + eventID);
        String timeS = "";
        // Zero means use the current time in milliseconds; any other value, even a negative one,
        // is sent as given.
        if (timeStamp != 0) {
            timeS += timeStamp;
        } else {
            timeS = String.valueOf(System.currentTimeMillis());
        }

        Map map = new HashMap();
        // Each field is added only when it is non-empty, so null or empty values are left out of
        // the map rather than sent blank.
        if (!TextUtils.isEmpty(eventID)) {
            map.put("eventID", eventID);
        }
        if (!TextUtils.isEmpty(timeS)) {
            map.put("timeStamp", timeS);
        }
        if (!TextUtils.isEmpty(mDeviceID)) {
            map.put("deviceID", mDeviceID);
        }
        if (!TextUtils.isEmpty(mCloudID)) {
            map.put("cloudID", mCloudID);
        }
        if (!TextUtils.isEmpty(mAccessKey)) {
            map.put("accessKeyId", mAccessKey);
        }
        if (!TextUtils.isEmpty(mNetworkType)) {
            map.put("networkType", mNetworkType);
        }
        if (!TextUtils.isEmpty(mNetStatus)) {
            map.put("netStatus", mNetStatus);
        }
        if (!TextUtils.isEmpty(mChannelId)) {
            map.put("channel", mChannelId);
        }
        if (!TextUtils.isEmpty(eventData)) {
            map.put("eventData", eventData);
        }
        if (!TextUtils.isEmpty(mExtraId)) {
            map.put("extraId", mExtraId);
        }


        if (!TextUtils.isEmpty("" + Constants.ANDROID_TYPE)) {
            map.put("key", "" + Constants.ANDROID_TYPE);
        }
        if (!TextUtils.isEmpty(mUID)) {
            map.put("uid", mUID);
        }
        if (!TextUtils.isEmpty(mServerTimestamp)) {
            map.put("serverTimestamp", mServerTimestamp + "");
        }
        if (!TextUtils.isEmpty(mTransid)) {
            String SEQ = mSEQ > 0 ? "." + mSEQ : "";
            String clientTransId = mTransid + SEQ;
            map.put("clientTransId", clientTransId);
        }
        LogUtils.i(TAG, "===recordEvent==" + eventID + "==clientTransId==" + map.get("clientTransId") + "==serverTimestamp==" + mServerTimestamp +
                "==timeStamp==" + timeS + "==did==" + mDeviceID + "==cid==" + mCloudID + "==accessKey==" + mAccessKey + "==networkType==" + mNetworkType + "==netStatus==" + mNetStatus + "==channel id=="+ mChannelId+ "==extra id==" + mExtraId + "==uid==" + mUID + "==eventData==" + eventData);
        // The start check shares init's lock, so it sees mStart and the queuing decision
        // consistently.
        synchronized (CountlyUtil.class) {
            if (!mStart) {
                // Ids that are not whitelisted are dropped before start, so they are never sent.
                if (allowCache && isCacheEvent(eventID)) {//关键点上报信息
                    eventQueue.add(map);
                }
                return;
            }
        }
        try {
            // The post happens outside the lock; if it throws, the error is logged and the event
            // is lost with no retry.
            httpCountly.postEventData("HMCPAndroidEvent", map, 1);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    public static void recordErrorEvent(String eventData) {
        try {
            // Event data is URL-encoded as UTF-8 before recording; if encoding throws, for example
            // on null data, a fixed marker text is sent instead, so an error event still goes out.
            recordEvent("12200", URLEncoder.encode(eventData, "utf-8"));
        } catch (Exception e) {
            recordEvent("12200", "URLEncoder.encode.error");
        }
    }

    /**
     * Whitelist of event ids that may be queued before start; any id not listed, including null,
     * returns false.
     */
    private static boolean isCacheEvent(String eventID) {
        if ("10012".equals(eventID)) return true;
        if ("10039".equals(eventID)) return true;
        if ("12011".equals(eventID)) return true;//服务器列表
        if ("12012".equals(eventID)) return true;//用户基本信息
        if ("12013".equals(eventID)) return true;//用户服务信息
        if ("12014".equals(eventID)) return true;//拉起服务器信息
        if ("12015".equals(eventID)) return true;
        if ("12016".equals(eventID)) return true;//登录到云端
        if ("12017".equals(eventID)) return true;
        if ("12018".equals(eventID)) return true;//请求断开
        if ("12019".equals(eventID)) return true;//接到请求断开应答 12019
        if ("12020".equals(eventID)) return true;//媒体编解码器初始化完成
        if ("12021".equals(eventID)) return true;//开始接收的数据
        if ("12024".equals(eventID)) return true;//发出MedisServer连接请求
        if ("12025".equals(eventID)) return true;
        if ("12026".equals(eventID)) return true;

        if ("12027".equals(eventID)) return true;//发出UserCloud注册请求
        if ("12028".equals(eventID)) return true;
        if ("12029".equals(eventID)) return true;//发出结束游戏事件
        if ("12030".equals(eventID)) return true;
        if ("12031".equals(eventID)) return true;//发出结束游戏事件

        if ("12032".equals(eventID)) return true;
        if ("12033".equals(eventID)) return true;//编码器开始编码

        if ("12034".equals(eventID)) return true;//结束上下行
        if ("12035".equals(eventID)) return true;//接收MediaServer的stopGame应答


        if ("12036".equals(eventID)) return true;
        if ("12039".equals(eventID)) return true;

        if ("12040".equals(eventID)) return true;//请求连接断开

        if ("12041".equals(eventID)) return true;//12041
        if ("12060".equals(eventID)) return true;//调用登录游戏渠道
        if ("12061".equals(eventID)) return true;//登录游戏渠道的回调
        if ("12062".equals(eventID)) return true;//调用支付接口
        if ("12065".equals(eventID)) return true;//支付回调
        if ("12064".equals(eventID)) return true;//发起支付
        if ("12046".equals(eventID)) return true;//心跳检测主动请求下线
        if ("12063".equals(eventID)) return true;//开始发货
        if ("12078".equals(eventID)) return true;//进入轮询等待状态
        if ("12084".equals(eventID)) return true;//出现可开战提示
        if ("12080".equals(eventID)) return true;//点击确认需要排队
        if ("12081".equals(eventID)) return true;//点击确认预约
        if ("12082".equals(eventID)) return true;//点击取消预约
        if ("12072".equals(eventID)) return true;//点击可开战确认
        if ("12073".equals(eventID)) return true;//点击可开战取消
        if ("12088".equals(eventID)) return true;//出现服务器排队状态
        if ("12089".equals(eventID)) return true;//出现预约成功
        if ("12090".equals(eventID)) return true;//出现预约弹窗
        if ("12050".equals(eventID)) return true;//确立连接成功
        if ("12083".equals(eventID)) return true;//轮询询问队列状态
        if ("12074".equals(eventID)) return true;//排队弹框的确认操作
        if ("12075".equals(eventID)) return true;//点击排队等待
        if ("12120".equals(eventID)) return true;//登录ap校验
        if ("12121".equals(eventID)) return true;//登录购买页面校验
        if ("12122".equals(eventID)) return true;//登录服务器列表校验

        if ("12044".equals(eventID)) return true;//12044
        if ("12085".equals(eventID)) return true;//获取微信合作方标识，是否需要倒计时
        if ("10021".equals(eventID)) return true;
        if ("10022".equals(eventID)) return true;
        if ("12049".equals(eventID)) return true;//MediaServer接受成功
        if ("12086".equals(eventID)) return true;//出现资源等待状态
        if ("12087".equals(eventID)) return true;//资源等待状态确认
        if ("12045".equals(eventID)) return true;//12045
        if ("12091".equals(eventID)) return true;//领取注册赠送游戏币
        if ("12076".equals(eventID)) return true;//出现开战弹框
        if ("12077".equals(eventID)) return true;//准备信息同步
        if ("12053".equals(eventID)) return true;//发起channel连接
        if ("12054".equals(eventID)) return true;//发起Trickle连接
        if ("12055".equals(eventID)) return true;//connection开启
        if ("12200".equals(eventID)) return true;//错误事件
        if ("12299".equals(eventID)) return true;//业务详情


        if ("13002".equals(eventID)) return true;//体验可开战确认框展示
        if ("13005".equals(eventID)) return true;
        if ("13006".equals(eventID)) return true;
        if ("13003".equals(eventID)) return true;
        if ("13007".equals(eventID)) return true;
        if ("13008".equals(eventID)) return true;// 商户不支持体验可开战模式，通知服务器
        if ("13004".equals(eventID)) return true;
        if ("13009".equals(eventID)) return true;// 体验可续费确认框展示
        if ("13010".equals(eventID)) return true;// 商户不支持体验可续费模式，通知服务器
        if ("13011".equals(eventID)) return true;
        if ("13012".equals(eventID)) return true;// 体验可续费-充值失败，稍后从服务器获取状态，时间应 < 5s
        if ("13013".equals(eventID)) return true;// 体验结时，点击踢出玩家
        if ("13014".equals(eventID)) return true;// 体验结时，点击结束发送消息给服务器
        if ("13015".equals(eventID)) return true;// 体验结时，正式充值成功，页面消失
        if ("13016".equals(eventID)) return true;// 体验结时，正式充值失败
        return false;
    }

    private static void sendCacheEvent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Drains until the queue is empty, including events added during the drain; at one
                // post per 50 ms, a queue of 20 events takes about a second.
                while (!eventQueue.isEmpty()) {
                    Map event = eventQueue.poll();
                    httpCountly.postEventData("HMCPAndroidEvent", event, 1);
                    LogUtils.e(TAG, "sendCacheEvent:" + event.toString());
                    try {
                        // The pause spaces out posts to the server; an interrupt just ends the
                        // pause early and the loop carries on.
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {

                    }
                }
            }
        }).start();

    }
}
