package com.ralrebex.info.around;

import android.content.Context;
import android.text.TextUtils;

import com.ralrebex.info.NetworkDeviceUtils;

import java.util.Map;

/**
 * The network the scan runs on and this device on it, read by init().
 */
public class NetInfo {
    private static final String TAG = "NetInfo";

    private final Discoverier mDiscoverier;

    public String ip = "";
    public int cidr;
    public String netmaskIp = "";
    public String gatewayIp = "";
    public String bssid = "";
    public String ssid = "";
    /** Wi-Fi link speed in Mbps, "" when not on Wi-Fi */
    public String speed = "";
    public String currEth0Mac = "";
    public String currWlan0Mac = "";

    public NetInfo(Discoverier discoverier) {
        mDiscoverier = discoverier;
    }

    /**
     * False when there is no IPv4 network with a known prefix length to scan.
     */
    public boolean init() {
        Context context = mDiscoverier.getContext();
        if (context == null) {
            return false;
        }
        Map<String, String> info = NetworkDeviceUtils.getNetworkInfo(context);
        ip = info.get(NetworkDeviceUtils.KEY_IP);
        String cidrText = info.get(NetworkDeviceUtils.KEY_CIDR);
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(cidrText)) {
            return false;
        }
        cidr = Integer.parseInt(cidrText);
        netmaskIp = info.get(NetworkDeviceUtils.KEY_NETMASK);
        gatewayIp = info.get(NetworkDeviceUtils.KEY_GATEWAY);
        bssid = info.get(NetworkDeviceUtils.KEY_BSSID);
        ssid = info.get(NetworkDeviceUtils.KEY_SSID);
        speed = info.get(NetworkDeviceUtils.KEY_SPEED);
        currEth0Mac = NetworkDeviceUtils.getEth0Mac();
        currWlan0Mac = NetworkDeviceUtils.getWlan0Mac(context);
        return true;
    }

    /**
     * "192.168.1.10" gives 3232235786; 0 for text that is not a dotted IPv4 address.
     */
    public static long getUnsignedLongFromIp(String ip) {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                value = (value << 8) | (Integer.parseInt(part) & 0xff);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    public static String getIpFromLongUnsigned(long ip) {
        return (ip >> 24 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip & 0xff);
    }
}
