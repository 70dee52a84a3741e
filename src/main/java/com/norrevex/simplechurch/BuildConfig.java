package com.norrevex.simplechurch;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norrevex.simplechurch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "simplechurch";
  public static final int VERSION_CODE = 98;
  public static final String VERSION_NAME = "1.8.9";
  public static final boolean LOG_ANALYTICS = true;
}
