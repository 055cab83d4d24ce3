package com.jalverex.connector.core.io.provider;

/**
 * The payload types a producer binding may accept.
 */
public enum PayloadDataType {
  /**
   * Only these two; narrow() treats any other payload type as null.
   */
  STRING, BINARY
}
