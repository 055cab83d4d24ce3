package com.jalverex.connector.core.jsonschema.annotation.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A conditional part of a schema: if the value matches one of the given schemas, all the others apply.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SchemaCondition {

  /**
   * The schema applies the {@link #thenAllOf()} schemas when the value matches one of these.
   */
  Class<?>[] ifOneOf();

  // Every one of these applies once the value matches a schema in ifOneOf.
  Class<?>[] thenAllOf();
}
