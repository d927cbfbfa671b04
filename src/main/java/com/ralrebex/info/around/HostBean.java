package com.ralrebex.info.around;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One host found by the subnet scan.
 */
public class HostBean {
    private static final String TAG = "HostBean";

    public String ipAddress;
    public String hardwareAddress;
    /** the probe timeout used, in ms */
    public int responseTime;

    /**
     * {"ip", "mac", "responseTime"}, or null if it can't be built.
     */
    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("ip", ipAddress == null ? "" : ipAddress);
            json.put("mac", hardwareAddress == null ? "" : hardwareAddress);
            json.put("responseTime", responseTime);
            return json;
        } catch (JSONException e) {
            Log.w(TAG, "toJSON: " + e.getMessage());
            return null;
        }
    }
}
