package com.jalverex.connector.core.customizer;

import org.springframework.cloud.stream.binder.ConsumerProperties;

/**
 * A workflow's consumer binding: the type of its binder and its properties (extended by the binder
 * when it has extended properties).
 */
public final class ConsumerBinding {

  private final String binderType;
  private final ConsumerProperties properties;

  /**
   * Both references are stored as given, so later changes to the properties object show through.
   */
  public ConsumerBinding(String binderType, ConsumerProperties properties) {
    this.binderType = binderType;
    this.properties = properties;
  }

  public String getBinderType() {
    return binderType;
  }

  public ConsumerProperties getProperties() {
    return properties;
  }
}
