/*
 * Consumer settings, with the same fields as the common settings, bound under the default consumer
 * prefix.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("spring.cloud.stream.azurestorageblob.default.consumer")
public class CamelConsumerProperties extends CamelCommonProperties { }
