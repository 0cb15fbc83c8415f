package io.solrovel.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.solrovel.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20000;
  public static final String VERSION_NAME = "2.0.0";
  // Fields from build type: release
  public static final String AD_BASE_URL = "https://engine.adserver.example";
  public static final String CREATIVE_LOADER_BASE_URL = "https://creative-loader.adserver.example";
  public static final String EVENT_BASE_URL = "https://collector.adserver.example";
}
