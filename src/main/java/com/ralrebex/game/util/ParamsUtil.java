/*
 * Pulls single values out of the base-parameter string from KyApiMain, treating it as a query
 * string of key=value pairs joined by "&". Each of these getters passes its key to
 * getValueFromUrl, which returns an empty string for a missing key. The getters that can return
 * null do so only when the base string itself is null. getSDKVersion turns the version field into
 * an int that JumpPluginUtil uses to choose its open call, and getDomain cuts a full URL down to
 * protocol, host and optional port.
 */
package com.ralrebex.game.util;

import android.text.TextUtils;

import com.ralrebex.smarttv.sdk.resource.api.KyApiMain;
import com.ralrebex.smarttv.sdk.resource.api.debug.Console;

import java.net.MalformedURLException;
import java.net.URL;

public class ParamsUtil {

    public static final String TAG = "ParamsUtil";

    public static final String COPYRIGHTID_LETV = "54";
    public static final String COPYRIGHTID_SONY = "65";
    public static final String COPYRIGHTID_TPV = "61";
    public static final String COPYRIGHTID_SKYWORTH = "49";
    public static final String COPYRIGHTID_TIANJIN = "81";
    public static final String COPYRIGHTID_NEIMENG_UNICOM = "26";
    public static final String COPYRIGHTID_CANTV = "84";
    public static final String COPYRIGHTID_LENOVO = "83";

    public static final String COPYRIGHTID_STORM_TV = "73";
    public static final String COPYRIGHTID_DAMAI = "75";
    public static final String COPYRIGHTID_PPTV = "76";

    public static final String COPYRIGHTID_XIAOMI = "57";


    public static final String COPYRIGHTID_GDDX_NORMAL = "77";
    public static final String COPYRIGHTID_GDDX_TEST = "42";
    public static final String COPYRIGHTID_OCN_TVOS = "70";

    public static String getCopyRightId() {
        String copyrightId = null;
        String params = KyApiMain.instance().getBaseParams();
        if (params != null) {
            // The key includes "=", so the value starts right after it. Null base params give
            // null, and a missing key gives "".
            copyrightId = getValueFromUrl(params, "copyRightId=");
        }
        return copyrightId;
    }

    public static String getMachineType() {
        String machineType = "";
        String params = KyApiMain.instance().getBaseParams();
        LogUtils.d(TAG, "params = " + params);
        if (params != null) {
            String clientAgent = getValueFromUrl(params, "Client-Agent=");
            LogUtils.d(TAG, "clientAgent = " + clientAgent);
            // Cuts at the first encoded slash: a value like "X%2F1.0" gives "X". A missing key
            // gives "", because splitting "" yields one empty piece.
            machineType = clientAgent.split("%2F")[0];
        }
        return machineType;
    }

    public static String getMac() {
        String mac = null;
        String params = KyApiMain.instance().getBaseParams();
        if (params != null) {
            // Decodes only the encoded colon, so "00%3A11" becomes "00:11". This path never
            // returns null.
            String imeiStr = getValueFromUrl(params, "IMEI=").replace("%3A", ":");
            return imeiStr;
        }
        return mac;
    }

    public static String getBSSID() {
        String bssid = null;
        String params = KyApiMain.instance().getBaseParams();
        if (params != null) {
            String bssIdStr = getValueFromUrl(params, "BSSID=").replace("%3A", ":");
            return bssIdStr;
        }
        return bssid;
    }

    public static boolean isKonka() {
        boolean isKonka = false;
        String copyRightId = (KyApiMain.TEST_VERSION) ? "55" : "51";
        isKonka = copyRightId.equals(getCopyRightId());
        return isKonka;
    }

    public static boolean isSkyworth() {
        boolean isSkyworth = false;
        String copyRightId = "49";
        isSkyworth = copyRightId.equals(getCopyRightId());
        return isSkyworth;
    }

    public static String getUserId() {
        String userId = null;
        String params = KyApiMain.instance().getBaseParams();
        if (params != null) {
            userId = getValueFromUrl(params, "user_id=");
        }
        return userId;
    }

    public static String getCardIdFromUrl(String url) {
        return getValueFromUrl(url, "card_id=");
    }

    public static int getSDKVersion() {
        int sdkVersion = 1;
        String params = KyApiMain.instance().getBaseParams();
        String sdkVersionValue = null;
        if (params != null) {
            sdkVersionValue = getValueFromUrl(params, "SDKVersion=");
        }
        try {
            // A missing key gives "", which Integer.parseInt rejects, so the catch also returns 1.
            // A value of "1002" gives 1002, which meets JumpPluginUtil's 1000 threshold.
            sdkVersion = Integer.parseInt(sdkVersionValue != null ? sdkVersionValue : "1");
        } catch (Exception exception) {
            Console.printStackTrace(exception);
            sdkVersion = 1;
        }
        return sdkVersion;
    }

    /**
     * Finds the first occurrence of param and returns the text up to the next "&" or the end of
     * the string. Example: url "a=1&SDKVersion=1002&b=2" with param "SDKVersion=" gives "1002".
     * The result is never null.
     */
    public static String getValueFromUrl(String url, String param) {
        String value = "";
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)
                && url.contains(param)) {
            int start = url.indexOf(param);
            int end = url.indexOf("&", start);
            value = (end >= 0) ? url.substring(start + param.length(), end) : url
                    .substring(start + param.length());
        }
        return value;
    }

    /**
     * Keeps protocol and host and adds ":port" only when the URL names a port, since getPort
     * returns -1 otherwise. The path and query are dropped, and a null, empty or malformed URL
     * gives "".
     */
    public static String getDomain(String url) {
        String domain = "";

        if (url != null && url.length() > 0) {
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (u != null) {
                domain = u.getProtocol() + "://" + u.getHost();
                int port = u.getPort();
                domain += port != -1 ? ":" + port : "";
            }
        }
        return domain;
    }

}
