package com.dratebex.dratebex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dratebex.bookorganizer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bookorganizer";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "18.12.31";
}
