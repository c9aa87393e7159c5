package seltavik.test;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seltavik.slingocom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "slingocom";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "3.0";

  public static final boolean isProductionBuild = true;
  public static final String adjustAppID = "YOUR_ADJUST_APP_TOKEN";
  public static final String stagingUrl = "https://www.gaming-app-staging.example";
  public static final String productionUrl = "https://www.gaming-app.example";
  public static final String hostName = "https://www.gaming-app.example";
}
