/*
 * Defines the extension point for supplying producer-side Camel routes.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelProducerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provider.CamelEndpointUriProvider;
import com.jalverex.spring.cloud.stream.binder.apache.camel.util.CamelRouteInfo;

import org.apache.camel.builder.RouteBuilder;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;

public interface ProducerRouteBuilder {

    /**
     * Returning false makes the provider skip this builder. Its presence in the list still keeps
     * the default builder from running.
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * Receives the destination name, its properties, the route info whose direct endpoint the
     * route should read from, and the URI provider to use.
     */
    RouteBuilder configureRoute(String name,
                                ExtendedProducerProperties<CamelProducerProperties> properties,
                                CamelRouteInfo camelRouteInfo,
                                CamelEndpointUriProvider camelEndpointUriProvider);
}
