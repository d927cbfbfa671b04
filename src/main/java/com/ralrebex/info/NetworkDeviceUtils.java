/*
 * Reads this device's network identifiers and state from Android system services and Java's
 * NetworkInterface, turning missing or hidden values into empty strings. MAC lookups try the named
 * interface first and fall back to WifiInfo, with validMac dropping the placeholder addresses the
 * platform gives apps. The nearby Wi-Fi methods all read one scan list through
 * getWiFiNearbyResults, which never returns null. getNetworkInfo combines the active network's
 * LinkProperties with a DhcpInfo fallback into a string map under the KEY_ constants, which
 * NetInfo.init reads to decide whether a subnet scan can run. The scan itself is handed to
 * Discoverier through scanAround.
 */
package com.ralrebex.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralrebex.info.around.Discoverier;
import com.ralrebex.info.around.HardwareAddress;
import com.ralrebex.info.around.HostBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * MAC addresses, Wi-Fi, the current network and the devices around. Strings are never null: ""
 * where unknown.
 */
public class NetworkDeviceUtils {
    private static final String TAG = "NetworkDeviceUtils";

    /** keys of getNetworkInfo */
    public static final String KEY_TYPE = "type";
    public static final String KEY_IP = "ip";
    /**
     * The prefix length as decimal text, e.g. "24"; it stays "" when no prefix is known, which
     * NetInfo.init takes to mean there is nothing to scan.
     */
    public static final String KEY_CIDR = "cidr";
    public static final String KEY_NETMASK = "netmask";
    public static final String KEY_GATEWAY = "gateway";
    public static final String KEY_DNS = "dns";
    public static final String KEY_SSID = "ssid";
    public static final String KEY_BSSID = "bssid";
    public static final String KEY_SPEED = "speed";

    // what Android gives apps instead of a real MAC or BSSID
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";
    private static final String EMPTY_MAC = "00:00:00:00:00:00";

    public static String getWlan0Mac(Context context) {
        // The interface is read directly first, and WifiInfo is asked only when that yields
        // nothing; its answer may be the hidden placeholder, which also becomes "".
        String mac = getMac("wlan0");
        if (mac.isEmpty()) {
            WifiInfo wifiInfo = getWifiInfo(context);
            mac = wifiInfo == null ? "" : validMac(wifiInfo.getMacAddress());
        }
        return mac;
    }

    public static String getEth0Mac() {
        return getMac("eth0");
    }

    /**
     * [{"ssid", "bssid", "level", "frequency"}] of the last Wi-Fi scan.
     */
    public static JSONArray getWiFiNearbyList(Context context) {
        JSONArray list = new JSONArray();
        // getWiFiNearbyResults gives an empty list rather than null; an object that fails to build
        // is logged and skipped, and the rest of the list is kept.
        for (ScanResult result : getWiFiNearbyResults(context)) {
            try {
                JSONObject wifi = new JSONObject();
                wifi.put("ssid", result.SSID);
                wifi.put("bssid", result.BSSID);
                wifi.put("level", result.level);
                wifi.put("frequency", result.frequency);
                list.put(wifi);
            } catch (JSONException e) {
                Log.w(TAG, "getWiFiNearbyList: " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * The SSIDs of the last Wi-Fi scan, sorted, without empty (hidden) ones.
     */
    public static TreeSet<String> getWiFiNearby(Context context) {
        TreeSet<String> ssids = new TreeSet<>();
        for (ScanResult result : getWiFiNearbyResults(context)) {
            // Hidden networks report an empty SSID and are dropped; the TreeSet also merges access
            // points that share an SSID into one entry.
            if (!TextUtils.isEmpty(result.SSID)) {
                ssids.add(result.SSID);
            }
        }
        return ssids;
    }

    /**
     * The last Wi-Fi scan; empty without Wi-Fi or without the permission to see it.
     */
    public static List<ScanResult> getWiFiNearbyResults(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        List<ScanResult> results = null;
        try {
            // A SecurityException from getScanResults and a null result both end in the empty list
            // below.
            results = wifiManager == null ? null : wifiManager.getScanResults();
        } catch (SecurityException e) {
            Log.w(TAG, "getWiFiNearbyResults: " + e.getMessage());
        }
        return results == null ? Collections.<ScanResult>emptyList() : results;
    }

    public static String getSSID(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        // No manager, a null SSID and the platform's UNKNOWN_SSID placeholder all give "".
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Named networks come wrapped in double quotes, so "\"Home\"" becomes Home; the length
        // check matters because a lone quote of length 1 would make substring(1, 0) throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getConnectedBSSID(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        return wifiInfo == null ? "" : validMac(wifiInfo.getBSSID());
    }

    /**
     * The connected access point, else the strongest one of the last scan, else "".
     */
    public static String getBSSID(Context context) {
        String bssid = getConnectedBSSID(context);
        if (!bssid.isEmpty()) {
            return bssid;
        }
        // Scan levels are in dBm, so a higher value is stronger: -45 beats -70. On a tie the
        // earlier result is kept, because only a strictly greater level replaces it.
        ScanResult strongest = null;
        for (ScanResult result : getWiFiNearbyResults(context)) {
            if (strongest == null || result.level > strongest.level) {
                strongest = result;
            }
        }
        // validMac also filters a placeholder BSSID, so a hidden strongest entry gives "" rather
        // than falling back to the next strongest one.
        return strongest == null ? "" : validMac(strongest.BSSID);
    }

    /**
     * The active network: type, IPv4 address, prefix length (cidr), netmask, gateway, first DNS,
     * and for Wi-Fi the SSID, BSSID and link speed (Mbps). Values are "" where unknown.
     */
    public static Map<String, String> getNetworkInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        String ip = "";
        String gateway = "";
        String dns = "";
        int cidr = 0;
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        LinkProperties linkProperties = null;
        // getActiveNetwork exists only from API 23 (M), so older releases go straight to the
        // DhcpInfo fallback.
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cm.getActiveNetwork() != null) {
            linkProperties = cm.getLinkProperties(cm.getActiveNetwork());
        }
        if (linkProperties != null) {
            // Each IPv4 link address overwrites the previous one, so when there are several the
            // last one listed wins; IPv6 addresses are skipped.
            for (LinkAddress address : linkProperties.getLinkAddresses()) {
                if (address.getAddress() instanceof Inet4Address) {
                    ip = address.getAddress().getHostAddress();
                    cidr = address.getPrefixLength();
                }
            }
            // In the same way, the last IPv4 default route gives the gateway.
            for (RouteInfo route : linkProperties.getRoutes()) {
                if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
                    gateway = route.getGateway().getHostAddress();
                }
            }
            // Unlike the loops above, this keeps only the first DNS server.
            for (InetAddress server : linkProperties.getDnsServers()) {
                if (dns.isEmpty()) {
                    dns = server.getHostAddress();
                }
            }
        }
        WifiManager wifiManager = getWifiManager(context);
        // The DHCP fallback runs only when LinkProperties gave no IPv4 address, and when the lease
        // has an address it replaces ip, cidr, gateway and dns together.
        DhcpInfo dhcpInfo = ip.isEmpty() && wifiManager != null ? wifiManager.getDhcpInfo() : null;
        if (dhcpInfo != null && dhcpInfo.ipAddress != 0) {
            // DhcpInfo keeps addresses as ints in network (little-endian) byte order
            ip = intToIp(dhcpInfo.ipAddress);
            cidr = Integer.bitCount(dhcpInfo.netmask);
            // A zero gateway or DNS becomes "" instead of 0.0.0.0.
            gateway = dhcpInfo.gateway == 0 ? "" : intToIp(dhcpInfo.gateway);
            dns = dhcpInfo.dns1 == 0 ? "" : intToIp(dhcpInfo.dns1);
        }
        WifiInfo wifiInfo = getWifiInfo(context);
        info.put(KEY_TYPE, active == null || active.getTypeName() == null ? "" : active.getTypeName());
        info.put(KEY_IP, ip);
        // A cidr of 0 means none was found, so both cidr and netmask stay "".
        info.put(KEY_CIDR, cidr > 0 ? String.valueOf(cidr) : "");
        info.put(KEY_NETMASK, cidr > 0 ? cidrToNetmask(cidr) : "");
        info.put(KEY_GATEWAY, gateway);
        info.put(KEY_DNS, dns);
        // SSID, BSSID and speed come from WifiInfo whatever the active network type is, and each
        // falls back to "" on its own.
        info.put(KEY_SSID, getSSID(context));
        info.put(KEY_BSSID, getConnectedBSSID(context));
        // getLinkSpeed is negative when the speed is unknown, and that case becomes "".
        info.put(KEY_SPEED, wifiInfo == null || wifiInfo.getLinkSpeed() < 0 ? "" : String.valueOf(wifiInfo.getLinkSpeed()));
        return info;
    }

    /**
     * The MAC of ip in the ARP table, or "".
     */
    public static String getGatewayMac(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return "";
        }
        // HardwareAddress.getHardwareAddress takes a list, so the address is wrapped in a single
        // HostBean and only the first returned entry is read; an empty result or a null MAC gives
        // "".
        HostBean host = new HostBean();
        host.ipAddress = ip;
        List<HostBean> hosts = new ArrayList<>();
        hosts.add(host);
        List<HostBean> found = HardwareAddress.getHardwareAddress(hosts);
        return found.isEmpty() || found.get(0).hardwareAddress == null ? "" : found.get(0).hardwareAddress;
    }

    /**
     * Scans the local subnet (blocking, up to minutes: never on the main thread) and gives the
     * reachable devices other than the gateway: [{"ip", "mac", "responseTime"}].
     */
    public static JSONArray getAroundDevice(Context context) {
        Discoverier discoverier = scanAround(context);
        // The device list is read before destory is called, and a null list becomes an empty array
        // so callers can always iterate.
        JSONArray devices = discoverier.getDeviceList();
        discoverier.destory();
        return devices == null ? new JSONArray() : devices;
    }

    /**
     * Same scan as getAroundDevice, as the whole JSON text with the gateway and this device, or ""
     * when nothing was found.
     */
    public static String getAroundDeviceInfo(Context context) {
        Discoverier discoverier = scanAround(context);
        String result = discoverier.getResult();
        discoverier.destory();
        return result == null ? "" : result;
    }

    public static boolean isNetworkConnect(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as not connected.
        return active != null && active.isConnected();
    }

    private static Discoverier scanAround(Context context) {
        Discoverier discoverier = new Discoverier(context);
        // The scanner is initialised before start, and callers get it back only after start
        // returns.
        discoverier.init();
        discoverier.start();
        return discoverier;
    }

    /**
     * Lowercase "xx:xx:xx:xx:xx:xx" of the interface, or "" when it is missing.
     */
    private static String getMac(String ifName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(ifName);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            // A missing interface gives null here, and anything other than a six-byte hardware
            // address is rejected too.
            if (mac == null || mac.length != 6) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as "ff"
                // as two lowercase digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (SocketException e) {
            Log.w(TAG, "getMac " + ifName + ": " + e.getMessage());
            return "";
        }
    }

    private static String validMac(String mac) {
        if (mac == null || HIDDEN_MAC.equals(mac) || EMPTY_MAC.equals(mac)) {
            return "";
        }
        // Lowercasing matches the format getMac builds, so addresses from either source compare
        // equal as text.
        return mac.toLowerCase();
    }

    private static WifiManager getWifiManager(Context context) {
        // The Wi-Fi service comes from the application context; a null context gives null, which
        // each caller checks.
        return context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    private static String intToIp(int address) {
        return (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + "." + (address >> 24 & 0xff);
    }

    private static String cidrToNetmask(int cidr) {
        long mask = (0xffffffffL << (32 - cidr)) & 0xffffffffL;
        return (mask >> 24 & 0xff) + "." + (mask >> 16 & 0xff) + "." + (mask >> 8 & 0xff) + "." + (mask & 0xff);
    }
}
