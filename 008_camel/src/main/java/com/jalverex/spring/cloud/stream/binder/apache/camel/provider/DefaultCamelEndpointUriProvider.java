/*
 * Builds an endpoint URI by appending a query string to the base URI. Before that, it can wrap the
 * values of chosen keys in RAW(...).
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provider;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DefaultCamelEndpointUriProvider implements CamelEndpointUriProvider {

    @Override
    public String createUri(String baseUri, Map<String, String> queryParams) {
        return createUri(baseUri, queryParams, List.of());
    }
    
    @Override
    public String createUri(String baseUri, Map<String, String> queryParams, List<String> wrapInRawForKeys) {
        // Wrapping happens only when the key list is non-null and non-empty. For example, with key
        // list ["k"], {k=a+b} gives "k=RAW(a+b)". Values must be non-null, because
        // Collectors.toMap rejects null values.
        if (wrapInRawForKeys != null && !wrapInRawForKeys.isEmpty()) {
            Map<String, String> modifiedQueryParams = queryParams.entrySet().stream()
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            e -> wrapInRawForKeys.contains(e.getKey()) ? String.format("RAW(%s)", e.getValue()) : e.getValue())
                    );
            return baseUri + createQuery(modifiedQueryParams);
        } else {
            return baseUri + createQuery(queryParams);
        }
    }
    
    /**
     * Joins each entry as key=value with "&" after a leading "?", in the map's iteration order,
     * without URL-encoding. An empty map returns "", so "file:x" stays "file:x", while {a=1} gives
     * "file:x?a=1".
     */
    protected String createQuery(Map<String, String> queryParams) {
        String query;
        if (!queryParams.isEmpty()) {
            query = "?" + queryParams.entrySet().stream().map(e -> {
                String value = e.getValue();
                // "$#{" in a value is turned into "${" in the endpoint URI
                value = value.contains("$#{") ? value.replace("$#{", "${") : value;
                return String.join("=", e.getKey(), value);
            }).collect(Collectors.joining("&"));
        } else {
            query = "";
        }
        return query;
    }
}
