/*
 * Holds a single mutable static int shared across the process, starting at -1.
 */
package com.example.saas_ui.UIcode.utils;

public class SettingDataUtils {

    public static int step = -1;    // 步长

}
