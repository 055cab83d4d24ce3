package com.jalverex.spring.cloud.stream.binder.apache.camel.health;

import org.springframework.boot.actuate.health.Health;

/**
 * To contribute the health indicators to the binder one.
 */
public interface CamelAdditionalHealthIndicator {

	/**
	 * To contribute the health indicators to the binder one.
	 * 
	 * @param builder spring health builder
	 * @return new health builder
	 */
	public Health.Builder healthCheck(Health.Builder builder);

}
