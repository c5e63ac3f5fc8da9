package com.lanlevio.news;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanlevio.news";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 244063;
  public static final String VERSION_NAME = "5.0";
}
