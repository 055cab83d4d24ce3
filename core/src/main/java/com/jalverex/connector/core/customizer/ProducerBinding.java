package com.jalverex.connector.core.customizer;

import org.springframework.cloud.stream.binder.ProducerProperties;

/**
 * A workflow's producer binding: the type of its binder and its properties (extended by the binder
 * when it has extended properties).
 */
public final class ProducerBinding {

  private final String binderType;
  private final ProducerProperties properties;

  /**
   * Both references are stored as given, so later changes to the properties object show through.
   */
  public ProducerBinding(String binderType, ProducerProperties properties) {
    this.binderType = binderType;
    this.properties = properties;
  }

  public String getBinderType() {
    return binderType;
  }

  public ProducerProperties getProperties() {
    return properties;
  }
}
