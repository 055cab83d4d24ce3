/*
 * Builds the fallback inbound route. It reads from the destination's endpoint URI and forwards
 * each exchange to the terminal direct endpoint. Exceptions are routed to the error direct
 * endpoint.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provider.CamelEndpointUriProvider;
import com.jalverex.spring.cloud.stream.binder.apache.camel.util.CamelRouteInfo;

import java.util.Collections;

import org.apache.camel.LoggingLevel;
import org.apache.camel.builder.RouteBuilder;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;

public class DefaultConsumerRouteBuilder implements ConsumerRouteBuilder {

    @Override
    public RouteBuilder configureRoute(String name, String group,
                                ExtendedConsumerProperties<CamelConsumerProperties> properties,
                                CamelRouteInfo camelRouteInfo,
                                CamelRouteInfo camelErrorRouteInfo,
                                CamelEndpointUriProvider camelEndpointUriProvider) {
        return new RouteBuilder() {
            @Override
            public void configure() {
                // handled(false) keeps the exception on the exchange after the error endpoint has
                // run, so the consuming endpoint still sees the failure.
                onException(Throwable.class)
                        .handled(false)
                        .to(camelErrorRouteInfo.directEndpointUri());

                // The destination name itself is the base URI, so name "file:in" with
                // {delete=true} gives "file:in?delete=true". The map is passed as a read-only
                // view, so the URI provider cannot change the configured parameters.
                String endpointUri = camelEndpointUriProvider.createUri(name, Collections.unmodifiableMap(properties.getExtension().getEndpoint().getQueryParameters()));
                from(endpointUri)
                        .routeId(camelRouteInfo.routeId())
                        .autoStartup(false)
                        .log(LoggingLevel.TRACE, "Receiving message from ${routeId}")
                        .to(camelRouteInfo.directEndpointUri())
                ;
            }
        };
    }
}
