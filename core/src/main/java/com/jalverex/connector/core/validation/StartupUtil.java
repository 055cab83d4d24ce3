package com.jalverex.connector.core.validation;

/**
 * Start-up helpers called from a connector's main method before SpringApplication.run.
 */
public final class StartupUtil {

  static final String BANNER_LOCATION = "classpath:com/jalverex/connector/core/validation/banner.txt";

  private StartupUtil() {
  }

  /**
   * Shows the connector's banner (titled after the main class unless its jar names a title) at
   * start-up, unless a banner location is already set.
   */
  public static void setBanner(Class<?> mainClass) {
    // Both properties are set only when absent, so a value given with -D wins; this must run
    // before SpringApplication.run reads system properties.
    if (System.getProperty("spring.banner.location") == null) {
      System.setProperty("spring.banner.location", BANNER_LOCATION);
    }
    if (System.getProperty("connector.name") == null) {
      System.setProperty("connector.name", mainClass.getSimpleName());
    }
  }
}
