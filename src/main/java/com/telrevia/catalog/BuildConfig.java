package com.telrevia.catalog;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
  public static final String PACKAGE_NAME = "com.telrevia.catalog";
  public static final int VERSION_CODE = 11;
  public static final String FLAVOR = "";
}
