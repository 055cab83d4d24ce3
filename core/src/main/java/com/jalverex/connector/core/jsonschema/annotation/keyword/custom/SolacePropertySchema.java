package com.jalverex.connector.core.jsonschema.annotation.keyword.custom;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ties a schema property to the configuration property it sets.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface SolacePropertySchema {

  /**
   * The configuration property the schema property is written to; {{core.bindingId}} stands for
   * the binding the block configures.
   */
  String configurationProperty();

  // By default the value is unmasked and the property is shown; set SECRET so the value is masked.
  SolaceSchemaSensitivity sensitivity() default SolaceSchemaSensitivity.NONE;

  SolaceSchemaVisibility visibility() default SolaceSchemaVisibility.VISIBLE;
}
