package com.jalverex.connector.core.jsonschema.annotation.keyword.custom;

/**
 * How a schema property's value is handled: a SECRET value is masked.
 */
public enum SolaceSchemaSensitivity {
  /**
   * NONE leaves the value as entered and is the annotation's default.
   */
  NONE, SECRET
}
