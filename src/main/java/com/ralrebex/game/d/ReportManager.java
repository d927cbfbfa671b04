package com.ralrebex.game.d;

import android.content.Context;

import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;

import java.util.HashMap;

/**
 * 升级结果上报：NetworkImp的公用参数加上报类型、状态和说明，发到统计地址
 */
public class ReportManager {
    private static final String TAG = "ReportManager";

    private static ReportManager INSTANCE;

    public static synchronized ReportManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReportManager();
        }
        return INSTANCE;
    }

    /**
     * @param type   上报类型，1为安装包升级
     * @param status 0成功，2下载失败
     * @param detail 说明，没有时为""
     */
    public HashMap<String, String> buildReportParams(Context context, String launchSrc, int type, int status,
                                                     String detail) {
        HashMap<String, String> params = NetworkImp.getInstance().getCommonParams(context, launchSrc);
        params.put("type", type + "");
        params.put("status", status + "");
        params.put("info", detail == null ? "" : detail);
        return params;
    }

    public String getReportUrl() {
        return NetworkImp.getInstance().getUploadInfoUrl();
    }

    public void report(String url, HashMap<String, String> params, NetworkListener<Boolean> listener) {
        NetworkImp.getInstance().uploadInfo(url, params, listener);
    }
}
