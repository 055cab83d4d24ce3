/*
 * Runs the shared basic connector test suite against the "sqs" binder with SqsITExtension.
 */
package com.jalverex.connector.awssqs;

import com.jalverex.connector.test.AbstractBasicIT;

import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(SqsITExtension.class)
class SqsBasicIT extends AbstractBasicIT {

  @Override
  protected String getVendorBinderName() {
    return "sqs";
  }
}
