/*
 * Runtime annotation on a type or method that carries schema keywords the other schema annotations
 * lack; contentMediaType gives the media type of the content.
 */
package com.jalverex.connector.core.jsonschema.annotation.keyword.standard;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Schema keywords the schema annotations do not carry.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface AdditionalSchemaAttributes {

  String contentMediaType() default "";
}
