/*
 * Stand-in for com.privilin.hmcp.utils.StatusCallbackUtil of the cloud-game SDK (outside code that
 * can't be had). Builds the status JSON the session hands to HmcpUIListener.HmcpPlayerStatus:
 * {"status": <int>, "data": "<text, itself JSON for most statuses>"}.
 */
package com.privilin.hmcp.utils;

import com.ralrebex.game.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusCallbackUtil {

    private static final String TAG = "StatusCallbackUtil";

    public static final String STATUS = "status";

    public static final String DATA = "data";

    public static String getCallbackData(int status, String data) {
        JSONObject object = new JSONObject();
        try {
            object.put(STATUS, status);
            object.put(DATA, data == null ? "" : data);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getCallbackData: " + e.toString());
        }
        return object.toString();
    }
}
