/*
 * Static facade that puts device, app and network queries behind one class. Each method forwards
 * its arguments unchanged to SystemInfoUtils, AppUtils or NetworkDeviceUtils and returns that
 * helper's result as is. The class holds no fields or shared state, so calls need no set-up and
 * can be made in any order. Any validation, caching or failure handling is left to the helpers,
 * since none is done here.
 */
package com.ralrebex.info;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;

public class InfoApi {
    /**
     * The build-level identifiers from here to getModel need no Context and go straight to
     * SystemInfoUtils.
     */
    public static String getBrand(){
        return SystemInfoUtils.getBrand();
    }
    public static String getManufacturer(){
        return  SystemInfoUtils.getManufacturer();
    };
    public static String getSerialNumber(){
        return  SystemInfoUtils.getSerialNumber();
    };
    public static String getModel(){
        return  SystemInfoUtils.getModel();
    };
    public static String getAndroidID(Context context){
        return  SystemInfoUtils.getAndroidID(context);
    };
    public static String getIMEI(Context context){
        return  SystemInfoUtils.getIMEI(context);
    };
    public static String getSystemVersion(){
        return SystemInfoUtils.getSystemVersion();
    };
    /**
     * The string argument is handed to SystemInfoUtils.getCpuInfo unchanged. This layer neither
     * checks nor interprets it, so a null argument is passed on as null.
     */
    public static String getCpuInfo(String cpuInfo){
        return  SystemInfoUtils.getCpuInfo(cpuInfo);
    };


    /**
     * The core-count and CPU frequency getters return plain int values from SystemInfoUtils, and
     * their units are defined there.
     */
    public static int getNumberOfCPUCores(){
        return  SystemInfoUtils.getNumberOfCPUCores();
    };
    public static int getMaxCpuFreq(){
        return  SystemInfoUtils.getMaxCpuFreq();
    };
    public static int getMinCpuFreq(){
        return  SystemInfoUtils.getMinCpuFreq();
    };
    public static int getCurrentCpuFreq(){
        return  SystemInfoUtils.getCurrentCpuFreq();
    };
    public static String getCPU_ABI(String info){
        return  SystemInfoUtils.getCPU_ABI(info);
    };
    /**
     * Memory and storage sizes are returned as long, so values above Integer.MAX_VALUE (about 2
     * GiB when counted in bytes) fit without overflow.
     */
    public static long getTotalMemoryBytes(Context context){
        return SystemInfoUtils.getTotalMemoryBytes(context);
    };
    public static long getAvailMemoryBytes(Context context){
        return  SystemInfoUtils.getAvailMemoryBytes(context);
    };
    public static long getTotalInternalStorageSize(Context context){
        return  SystemInfoUtils.getTotalInternalStorageSize(context);
    };
    public static long getAvailableInternalStorageSize(Context context){
        return  SystemInfoUtils.getAvailableInternalStorageSize(context);
    };
    public static long getTotalExternalStorageSize(Context context){
        return  SystemInfoUtils.getTotalExternalStorageSize(context);
    };
    public static long getAvailableExternalStorageSize(Context context){
        return  SystemInfoUtils.getAvailableExternalStorageSize(context);
    };
    /**
     * The caller gets the same array reference that SystemInfoUtils returns, and that class
     * decides its length and element order.
     */
    public static int[] getScreenPixels(Context context){
        return  SystemInfoUtils.getScreenPixels(context);
    };
    public static String getCurrentTimeZone(){
        return SystemInfoUtils.getCurrentTimeZone();
    };
    public static String getCurrentTime(){
        return SystemInfoUtils.getCurrentTime();
    }
    public static String getBootUpTime(){
        return SystemInfoUtils.getBootUpTime();
    }
    public static JSONArray getAppList(Context context) {
        return AppUtils.getAppList(context);
    }
    /**
     * number is forwarded as given, so any bound on it, or the handling of zero or negative
     * values, is up to AppUtils.
     */
    public static JSONArray getTopRunningAppList(Context context, int number) {
        return AppUtils.getTopRunningAppList(context, number);
    };
    public static ActivityManager.RunningTaskInfo getTopRunningAppInfo(Context mContext){
        return AppUtils.getTopRunningAppInfo(mContext);
    };
    /**
     * Returns an int rather than a boolean, exactly as AppUtils reports it, so callers must use
     * the meaning of each value defined there.
     */
    public static int isSelfAtforeground(Context context){
        return  AppUtils.isSelfAtforeground(context);
    };

    /**
     * 获取Wlan0 Mac地址
     */
    public static  String getWlan0Mac(Context context){
           return NetworkDeviceUtils.getWlan0Mac(context);
    };

    /**
     * 获取Eth0 Mac地址
     */
    public static  String getEth0Mac(){
        return NetworkDeviceUtils.getEth0Mac();
    };

    /**
     * 获取附近的WiFi列表
     */
    static public JSONArray getWiFiNearbyList(Context context){
        // getWiFiNearbyList, getWiFiNearby and getWiFiNearbyResults each make their own call into
        // NetworkDeviceUtils. Using all three therefore means three separate helper calls whose
        // results are not kept in step here.
        return NetworkDeviceUtils.getWiFiNearbyList(context);
    }



    /**
     * 获取附近的WiFi列表
     */
    static public TreeSet<String> getWiFiNearby(Context context) {
        return NetworkDeviceUtils.getWiFiNearby(context);
    }

    static public List<ScanResult> getWiFiNearbyResults( Context context) {
        return NetworkDeviceUtils.getWiFiNearbyResults(context);
    }

    /**
     * 获取当前连接WiFi的SSID
     */
   public static String getSSID(Context context){
        return NetworkDeviceUtils.getSSID(context);
    };

    /**
     * 获取连接的WiFi的BSSID
     */
    public static String getConnectedBSSID(Context context) {
        return NetworkDeviceUtils.getConnectedBSSID(context);
    }

    /**
     * 获取BSSID
     */
   public static String getBSSID(Context context){
         return NetworkDeviceUtils.getBSSID(context);
    };

    /**
     * 获取网络信息
     */
    public static Map<String,String> getNetworkInfo(Context context){
        return NetworkDeviceUtils.getNetworkInfo(context);
    }

    /**
     * 获取Gateway mac地址
     */
    public static String getGatewayMac(String ip){
        // The ip argument is forwarded as is, so the caller must already know the address to
        // query. This method does not find it.
        return NetworkDeviceUtils.getGatewayMac(ip);
    }

    /**
     * 获取附近设备的MAC地址
     */
    static public JSONArray getAroundDevice(Context context){
        return NetworkDeviceUtils.getAroundDevice(context);
    }

    public static String getAroundDeviceInfo(Context context){
        return NetworkDeviceUtils.getAroundDeviceInfo(context);
    }

    /**
     * Connectivity check forwarded to NetworkDeviceUtils, returning its boolean unchanged like the
     * other network methods above.
     */
    public static boolean isNetworkConnect(Context context){
        return NetworkDeviceUtils.isNetworkConnect(context);
    }

}
