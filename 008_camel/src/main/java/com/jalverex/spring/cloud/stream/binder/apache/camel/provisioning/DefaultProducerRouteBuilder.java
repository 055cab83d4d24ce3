/*
 * Builds the fallback outbound route. It consumes from the terminal direct endpoint and sends each
 * exchange to the URI built from the destination name and configured query parameters.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelProducerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provider.CamelEndpointUriProvider;
import com.jalverex.spring.cloud.stream.binder.apache.camel.util.CamelRouteInfo;

import java.util.Collections;

import org.apache.camel.LoggingLevel;
import org.apache.camel.builder.RouteBuilder;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;

public class DefaultProducerRouteBuilder implements ProducerRouteBuilder {

    @Override
    public RouteBuilder configureRoute(String name, final ExtendedProducerProperties<CamelProducerProperties> properties,
                                       CamelRouteInfo camelRouteInfo,
                                       CamelEndpointUriProvider camelEndpointUriProvider) {
        return new RouteBuilder() {
            @Override
            public void configure() {
                // Reads from the same direct URI that the producer destination carries, so the
                // provider's route info links this route to the destination.
                from(camelRouteInfo.directEndpointUri())
                        .routeId(camelRouteInfo.routeId())
                        .autoStartup(false)
                        .log(LoggingLevel.TRACE, "Sending ${headers.id} to ${routeId}")
                        .to(
                                camelEndpointUriProvider.createUri(name, Collections.unmodifiableMap(properties.getExtension().getEndpoint().getQueryParameters()))
                        );
            }
        };
    }
}
