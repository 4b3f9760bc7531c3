package com.calnorel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calnorel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_play";
  public static final int VERSION_CODE = 201;
  public static final String VERSION_NAME = "5.63";
}
