package com.ralrebex.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR_channel = "dangbei";
  public static final String FLAVOR_type = "single";
  public static final String FLAVOR = "singleDangbei";
  public static final String APPLICATION_ID = "com.ralrebex.game";

  public static final boolean LOG_DEBUG = false;
  public static final String WEBSOCKET_HOST = "wss://game.example/";
  public static final String PAY_WEBSOCKET_HOST = "wss://pay.example/";
  public static final String HOST = "https://game.example/";
  public static final String PAY_HOST = "https://pay.example/";
  public static final String UPLOAD_INFO_URL = "http://analysis.example/q.png";
  public static final String UPLOAD_FILE_URL = "http://upload.example/file.do";

  public static final String CHANNEL_NUMBER = "1000";

  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "2.1.2.5-release";
}
