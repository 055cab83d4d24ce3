package com.jalverex.connector.core.jsonschema.annotation.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a configuration schema model as the root of one block of the connector's configuration.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RootConfigSchema {

  // Defaults to MULTIPLE; mark a block SINGLETON when the configuration allows at most one.
  Repeatability repeatability() default Repeatability.MULTIPLE;

  enum Repeatability {
    /**
     * One block of this configuration at most.
     */
    SINGLETON,
    /**
     * One block per binding or workflow.
     */
    MULTIPLE
  }
}
