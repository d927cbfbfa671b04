package com.privilin.hmcp.saas_ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.privilin.hmcp.saas_ui";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "tv";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
