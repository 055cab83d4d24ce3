/*
 * Runs the shared basic integration tests against the "sns" binder, using fauxqs started by
 * SnsBasicITExtension.
 */
package com.jalverex.connector.awssns;

import com.jalverex.connector.test.AbstractBasicIT;

import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(SnsBasicITExtension.class)
class SnsBasicIT extends AbstractBasicIT {

  @Override
  protected String getVendorBinderName() {
    return "sns";
  }
}
