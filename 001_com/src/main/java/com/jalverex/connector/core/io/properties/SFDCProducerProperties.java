/*
 * Holds producer options bound under the default producer prefix; asyncPublish starts as true.
 */
package com.jalverex.connector.core.io.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("spring.cloud.stream.salesforce.default.producer")
public class SFDCProducerProperties {

	private boolean asyncPublish = true;
}
