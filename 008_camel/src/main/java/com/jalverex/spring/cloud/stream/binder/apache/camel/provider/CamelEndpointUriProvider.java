/*
 * Turns a base endpoint URI and query parameters into a Camel endpoint URI. The two-argument form
 * passes an empty key list, so it wraps no values.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provider;

import java.util.List;
import java.util.Map;

public interface CamelEndpointUriProvider {
    
    default String createUri(String baseUri, Map<String, String> queryParams) {
        return createUri(baseUri, queryParams, List.of());
    }
    
    String createUri(String baseUri, Map<String, String> queryParams, List<String> wrapInRawForKeys);
}
