package com.ralrizo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pellavio.delivery";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "foodyprod";
  public static final int VERSION_CODE = 215004;
  public static final String VERSION_NAME = "2.1.5";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
