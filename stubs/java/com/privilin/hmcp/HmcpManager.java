/*
 * Stand-in for com.privilin.hmcp.HmcpManager of the cloud-game SDK (outside code that can't be had).
 * Written from its callers: MainActivityHelper.initHMSdk (init with the access key id and channel
 * id), HmcpUIManager (cloud service after a queue, resolutions, recommended game) and
 * PlayGameFragment (resolutions). The SDK's servers are not rebuilt: init checks its values
 * locally, and the resolutions are the fixed set the stand-in session (HmcpVideoView) streams.
 */
package com.privilin.hmcp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.ralrebex.game.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HmcpManager {

    private static final String TAG = "HmcpManager";

    /** Bundle key of init: the access key id of the SDK account. */
    public static final String ACCESS_KEY_ID = "accessKeyId";

    /** Bundle key of init: the channel id of the SDK account. */
    public static final String CHANNEL_ID = "channelId";

    /**
     * The one setting of the stand-in servers (the app's NetworkImp reads it too): scheme://host:port
     * of the local server, whose path COUNTLY_PATH stands in for the SDK's analytics (Countly)
     * server. Unset, CountlyUtil keeps its events queued.
     */
    private static final String SERVER_PROPERTY = "game.server";

    private static final String COUNTLY_PATH = "/countly";

    private static HmcpManager sInstance;

    private List<ResolutionInfo> mResolutionDatas;

    private WeakReference<HmcpVideoView> mVideoView = new WeakReference<>(null);

    private HmcpManager() {
    }

    public static synchronized HmcpManager getInstance() {
        if (sInstance == null) {
            sInstance = new HmcpManager();
        }
        return sInstance;
    }

    /**
     * Checks the account values of the bundle (ACCESS_KEY_ID, CHANNEL_ID) and reports on the main
     * thread: success when both are non-empty, else fail with the reason. On success the SDK's
     * analytics start (CountlyUtil.init) and the resolutions become available.
     */
    public void init(Bundle bundle, Context context, final OnInitCallBackListener listener) {
        String accessKeyId = bundle == null ? null : bundle.getString(ACCESS_KEY_ID);
        String channelId = bundle == null ? null : bundle.getString(CHANNEL_ID);
        LogUtils.i(TAG, "init accessKeyId=" + accessKeyId + ", channelId=" + channelId);
        final String reason;
        if (TextUtils.isEmpty(accessKeyId)) {
            reason = "accessKeyId is empty";
        } else if (TextUtils.isEmpty(channelId)) {
            reason = "channelId is empty";
        } else {
            reason = null;
            mResolutionDatas = createResolutions();
            CountlyUtil.mAccessKey = accessKeyId;
            CountlyUtil.mChannelId = channelId;
            String server = System.getProperty(SERVER_PROPERTY);
            CountlyUtil.init(context.getApplicationContext(), server == null ? null : server + COUNTLY_PATH, accessKeyId);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reason == null) {
                    listener.success();
                } else {
                    listener.fail(reason);
                }
            }
        });
    }

    /**
     * The resolutions of the stand-in stream, best first; null before a successful init.
     */
    public List<ResolutionInfo> getResolutionDatas() {
        return mResolutionDatas;
    }

    /**
     * Asks for a cloud instance again for the session waiting in a queue (after the user accepted
     * the queue prompt); the session then connects.
     */
    public void getCloudService(int priority, int type) {
        LogUtils.i(TAG, "getCloudService priority=" + priority + ", type=" + type);
        HmcpVideoView videoView = mVideoView.get();
        if (videoView != null) {
            videoView.play();
        }
    }

    /**
     * The stand-in's game server recommends no game to download, so prompts show no download
     * block.
     */
    public RecommendInfo getRecommendInfo() {
        return null;
    }

    /**
     * Stand-in wiring: the view that plays the current session (set by HmcpVideoView.play).
     */
    public void setCurrentVideoView(HmcpVideoView videoView) {
        mVideoView = new WeakReference<>(videoView);
    }

    private static List<ResolutionInfo> createResolutions() {
        List<ResolutionInfo> list = new ArrayList<>();
        list.add(resolution("1", "超清", "8000"));
        list.add(resolution("2", "高清", "4000"));
        list.add(resolution("3", "标清", "2000"));
        return Collections.unmodifiableList(list);
    }

    private static ResolutionInfo resolution(String id, String name, String peakBitRate) {
        ResolutionInfo info = new ResolutionInfo();
        info.id = id;
        info.name = name;
        info.peakBitRate = peakBitRate;
        return info;
    }
}
