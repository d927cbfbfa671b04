package com.ralrebex.game.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reads device details: MAC addresses, Wi-Fi SSID and BSSID, screen metrics, attached USB and
 * Bluetooth devices, and brightness.
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * @return 设备mac地址，优先取有线mac
     */
    public static String readDevMac() {

        String eth0Mac = getEth0Mac();

        // eth0 yields "" when the interface is missing or its address is not 6 bytes. wlan0 is
        // tried then, and may also be "".
        if (TextUtils.isEmpty(eth0Mac)) {

            String wlan0Mac = getWlan0Mac();


            return wlan0Mac;
        } else {
            return eth0Mac;


        }
    }

    /**
     * Returns the connected SSID if there is one. Otherwise it returns the SSID of the strongest
     * scan result, or null when there are no scan results.
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = null;
        if (wifiInfo != null && wifiInfo.getSSID() != null
                && !WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            ssid = wifiInfo.getSSID();
            return ssid;
        }
        List<ScanResult> configuredNetworks = wifiManager.getScanResults();
        if (configuredNetworks == null) {
            return null;
        }

        int size = configuredNetworks.size();
        // Starts below any real dBm signal level, so the first non-null scan result is always
        // taken as the initial maximum.
        int max = -10000;
        int index = -1;

        for (int i = 0; i < size; i++) {
            ScanResult wifiConfig = configuredNetworks.get(i);
            if (wifiConfig == null) {
                continue;
            }

            if (wifiConfig.level > max) {
                max = wifiConfig.level;
                index = i;
            }
        }

        if (index >= 0) {
            ssid = configuredNetworks.get(index).SSID;
        }

        return ssid;
    }

    public static String getBSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return "";
        }

        String bssid = "";

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // An all-zero BSSID is treated as not connected and falls through to the scan results.
        if (wifiInfo != null && wifiInfo.getBSSID() != null && !wifiInfo.getBSSID().equals("00:00:00:00:00:00")) {
            bssid = wifiInfo.getBSSID();
            return bssid;
        }

        List<ScanResult> configuredNetworks = null;
        // getScanResults can throw, for example without location permission; "" is returned then.
        try {
            configuredNetworks = wifiManager.getScanResults();
        } catch (Exception e) {
            e.printStackTrace();
            return bssid;
        }

        if (configuredNetworks == null) {
            return bssid;
        }

        int max = -10000;
        int index = -1;
        int size = configuredNetworks.size();
        for (int i = 0; i < size; i++) {
            ScanResult wifiConfig = configuredNetworks.get(i);
            if (wifiConfig.level > max) {
                max = wifiConfig.level;
                index = i;
            }
        }

        if (index >= 0) {
            bssid = configuredNetworks.get(index).BSSID;
        }

        return bssid;
    }


    /**
     * 得到有线mac地址
     */
    private static String getEth0Mac() {

        return getMac("eth0");


    }

    /**
     * 得到无线mac地址
     */

    private static String getWlan0Mac() {


        return getMac("wlan0");
    }

    /**
     * Returns lowercase "xx:xx:xx:xx:xx:xx", or "" on any exception, including an interface that
     * does not exist, or when the address is null or not 6 bytes long.
     */
    private static String getMac(String ifName) {

        byte[] macAddr = null;
        String addrStr = "";

        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(ifName);

            macAddr = networkInterface.getHardwareAddress();
            StringBuilder res1 = new StringBuilder();
            if (macAddr != null && macAddr.length == 6) {
                res1.append(parseByteToHex(macAddr[0])).append(":")
                        .append(parseByteToHex(macAddr[1])).append(":")
                        .append(parseByteToHex(macAddr[2])).append(":")
                        .append(parseByteToHex(macAddr[3])).append(":")
                        .append(parseByteToHex(macAddr[4])).append(":")
                        .append(parseByteToHex(macAddr[5]));
                addrStr = res1.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addrStr;

    }

    /**
     * 生成string格式的mac地址，将byte转化为16进制的string
     *
     * @param b byte
     * @return string
     */
    private static String parseByteToHex(byte b) {
        // toHexString sign-extends negative bytes: (byte) 0xAB gives "ffffffab", and the last two
        // chars keep "ab". For 0x05 the string "005" becomes "05".
        String ret = "00" + Integer.toHexString(b);
        return ret.substring(ret.length() - 2);
    }


    /**
     * @return 屏幕尺寸和分辨率信息
     */
    public static HashMap<String, String> getScreenParam(Context context) {
        HashMap<String, String> screenInfoMap = new HashMap();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        float density = dm.density;
        screenInfoMap.put("px_width", widthPixels + "");
        screenInfoMap.put("px_height", heightPixels + "");
        // dp = px / density. For example, 1920 px at density 2.0 gives "960.0".
        screenInfoMap.put("dp_width", widthPixels / density + "");
        screenInfoMap.put("dp_height", heightPixels / density + "");
        screenInfoMap.put("density", density + "");
        return screenInfoMap;
    }

    public static List<String> getUsbDeviceInfo(Context context) {
        List<String> usbDevices = null;
        // The manufacturer and product names need API 21. Older systems read the kernel input
        // device list instead.
        if (Build.VERSION.SDK_INT >= 21) {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (manager != null) {
                HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
                // The result is null when UsbManager is unavailable, and an empty list when no
                // device is attached.
                usbDevices = new ArrayList<>();
                Iterator<String> iterator = deviceList.keySet().iterator();
                while (iterator.hasNext()) {
                    UsbDevice device = deviceList.get(iterator.next());
                    usbDevices.add(device.getManufacturerName() + " " + device.getProductName());
                }
            }
        } else {
            usbDevices = getUsbDeviceInfoFromFile();
        }
        return usbDevices;
    }

    /**
     * 通过该文件可以查看当前连接的USB外设
     */
    private static List<String> getUsbDeviceInfoFromFile() {
        Log.i(TAG, "getUsbDeviceInfo()");
        List<String> result = new ArrayList<>();

        String usbStatus = "/proc/bus/input/devices";
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("cat " + usbStatus);
            reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines have the form N: Name="..."; the text after '=' is taken and its
                // surrounding quotes are stripped.
                if (line.startsWith("N: Name")) {
                    String[] split = line.split("=");
                    String name = split[1];
                    result.add(name.substring(1, name.length() - 1));
                }
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * 通过反射获取蓝牙设备连接
     */
    public static List<String> getBlueToothDeviceInfo() {
        BluetoothAdapter adapter = BluetoothAdapter
                .getDefaultAdapter();
        List<String> result = new ArrayList<>();
        try {
            Method getConnectionState = BluetoothAdapter.class
                    .getDeclaredMethod("getConnectionState");
            getConnectionState.setAccessible(true);
            int invoke = (int) getConnectionState.invoke(adapter);
            // Bonded devices are checked only while the adapter reports a connected state.
            if (invoke == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = adapter
                        .getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class
                            .getDeclaredMethod("isConnected");
                    getConnectionState.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod
                            .invoke(device);
                    if (isConnected) {
                        LogUtils.i("BLUETOOTH", "connected:" + device.getName());
                        result.add(device.getName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 获取系统亮度
     *
     * @return 当前系统亮度
     */
    public static int getSystemBrightness(Context context) {
        // Returns 0 when the setting is not found.
        int systemBrightness = 0;
        try {
            systemBrightness = android.provider.Settings.System.getInt(context
                    .getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * 动态改变应用亮度，自动调节模式brightness为-1，其他为0-255
     */
    public static void changeAppBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 removes the window override so the system brightness applies. Other values are scaled
        // over 255, and values of 0 or below are raised to 1. For example, 128 gives about 0.502.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = brightness / 255.0f;
        }
        window.setAttributes(lp);
    }
}
