/*
 * Pairs a route identifier with the URI of its direct endpoint.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.util;

public record CamelRouteInfo(String routeId, String directEndpointUri) {
}
