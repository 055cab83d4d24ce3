package com.jalverex.connector.awssns;

import com.jalverex.connector.test.extensions.AbstractBasicITExtension;

import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Routes the vendor bindings to the "sns" binder and points it at a fauxqs emulator started for
 * the test class.
 */
public class SnsBasicITExtension extends AbstractBasicITExtension {

  private static final String SNS_ENDPOINT = "spring.cloud.aws.sns.endpoint";

  private Fauxqs fauxqs;

  @Override
  protected String getVendorBinderName() {
    return "sns";
  }

  @Override
  public void beforeAll(ExtensionContext context) {
    super.beforeAll(context);
    // Started after the base setup, and once per test class.
    fauxqs = new Fauxqs();
    // Points the SNS client at the emulator instead of AWS.
    System.setProperty(SNS_ENDPOINT, fauxqs.endpoint());
  }

  @Override
  public void afterAll(ExtensionContext context) {
    super.afterAll(context);
    // Cleared before closing so later test classes don't use a stopped endpoint.
    System.clearProperty(SNS_ENDPOINT);
    fauxqs.close();
  }
}
