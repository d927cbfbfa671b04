package com.ralrebex.game.report;

import android.content.Context;

import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;

import java.util.HashMap;

/**
 * Reports a patch result as an analytics beacon: NetworkImp's common params plus the report type
 * and its detail, sent to the analytics URL.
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
     * @param type   3 patch installed, 4 patch failed
     * @param detail what went wrong, "" when nothing did
     */
    public HashMap<String, String> buildReportParams(Context context, String launchSrc, int type, String detail) {
        HashMap<String, String> params = NetworkImp.getInstance().getCommonParams(context, launchSrc);
        params.put("type", type + "");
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
