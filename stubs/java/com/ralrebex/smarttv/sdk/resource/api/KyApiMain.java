/*
 * Stand-in for the TV launcher plugin framework's KyApiMain
 * (com.ralrebex.smarttv.sdk.resource.api), the host program's entry, which cannot be had. Written
 * from its callers. The host hands a plugin its base params (a URL-encoded query string with
 * copyRightId, Client-Agent, IMEI, BSSID, user_id, SDKVersion). This app runs as a standalone APK
 * with no host, so there are no base params: getBaseParams() gives null, which the callers read as
 * "not hosted".
 */
package com.ralrebex.smarttv.sdk.resource.api;

public class KyApiMain {
    public static boolean TEST_VERSION = false;

    private static KyApiMain INSTANCE;

    public static synchronized KyApiMain instance() {
        if (INSTANCE == null) {
            INSTANCE = new KyApiMain();
        }
        return INSTANCE;
    }

    public String getBaseParams() {
        // no host: nothing handed in
        return null;
    }
}
