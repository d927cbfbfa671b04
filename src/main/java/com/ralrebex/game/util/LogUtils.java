/*
 * Wraps android.util.Log so that every level writes only while one static flag is on. setDebug
 * switches that flag for all callers at once.
 */
package com.ralrebex.game.util;

import android.util.Log;

public class LogUtils {
  /**
   * Starts as true, so logging stays on until setDebug(false) is called.
   */
  private static boolean isDebugable = true;

  public static void setDebug(boolean debug) {
    isDebugable = debug;
  }

  public static void v(String tag, String msg) {
    if (isDebugable) {
      Log.v(tag, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (isDebugable) {
      Log.d(tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (isDebugable) {
      Log.i(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (isDebugable) {
      Log.w(tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (isDebugable) {
      Log.e(tag, msg);
    }
  }

  public static void wtf(String tag, String msg) {
    if (isDebugable) {
      Log.wtf(tag, msg);
    }
  }

  /**
   * Writes the throwable at info level with an empty message, not at error level.
   */
  public static void printStackTrace(String tag, Throwable e) {

    if (isDebugable) {
      Log.i(tag, "", e);
    }
  }
}
