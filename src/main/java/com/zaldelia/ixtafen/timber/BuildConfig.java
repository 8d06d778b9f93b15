package com.zaldelia.ixtafen.timber;

public final class BuildConfig {
  public static final Boolean APP_DEBUG = false;

  public static final String APPLICATION_ID = "com.wood.lumber.out";

  public static final Boolean APP_DEMO = APP_DEBUG;

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String FILE_PROVIDER = "com.wood.lumber.out.provider";

  public static final String FLAVOR = "googlePlay";

  public static final String SDKX_PLUGIN_VERSION = "1.20.5";

  public static final int VERSION_CODE = 49;

  public static final String VERSION_NAME = "0.19.6";
}
