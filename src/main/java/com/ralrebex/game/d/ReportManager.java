/*
 * Builds update-result report parameters by reusing the patch report parameters and adding an
 * upgrade status.
 */
package com.ralrebex.game.d;

import android.content.Context;

import java.util.HashMap;

/**
 * 升级结果上报：与补丁结果上报相同，另加状态
 */
public class ReportManager extends com.ralrebex.game.report.ReportManager {
    /**
     * A singleton of its own, separate from the base class's INSTANCE, so getInstance() here
     * returns this subclass.
     */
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
        // Uses the base overload for the common params, type and info, then adds the status as a
        // decimal string. For example, status 2 becomes "2".
        HashMap<String, String> params = buildReportParams(context, launchSrc, type, detail);
        params.put("status", status + "");
        return params;
    }
}
