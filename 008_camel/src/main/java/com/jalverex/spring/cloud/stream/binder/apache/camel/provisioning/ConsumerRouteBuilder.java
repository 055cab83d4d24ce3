/*
 * Defines the extension point for supplying consumer-side Camel routes.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provider.CamelEndpointUriProvider;
import com.jalverex.spring.cloud.stream.binder.apache.camel.util.CamelRouteInfo;

import org.apache.camel.builder.RouteBuilder;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;

public interface ConsumerRouteBuilder {

    /**
     * The provider skips a builder that returns false, but a disabled builder in the list still
     * keeps the default builder from running.
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * The provider passes the main and error route info it derived, and it adds the returned
     * RouteBuilder to its CamelContext.
     */
    RouteBuilder configureRoute(String name, String group,
                                ExtendedConsumerProperties<CamelConsumerProperties> properties, 
                                CamelRouteInfo camelRouteInfo, 
                                CamelRouteInfo camelErrorRouteInfo,
                                CamelEndpointUriProvider camelEndpointUriProvider);
}
