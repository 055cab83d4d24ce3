/*
 * Carries the endpoint query parameters that consumer and producer settings share. Code reads the
 * raw map through getQueryParameters. Jackson skips that map and instead writes the output of
 * maskedQueryParameters under the name queryParameters.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.properties;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CamelCommonProperties {

    /**
     * matches() tests the whole key, ignoring case: "ssl.keystore.password" matches ".*password$",
     * but "passwordFile" matches no alternative.
     */
    private static Pattern PASSWORD_PATTERN = Pattern.compile(".*password$|.*sasl\\.jaas\\.config$|.*basic\\.auth\\.user\\.info|.*registry\\.auth\\.client-secret", Pattern.CASE_INSENSITIVE);
    private CamelEndpointProperties endpoint = new CamelEndpointProperties();

    @Setter
    public static class CamelEndpointProperties {

        @JsonIgnore
        Map<String, String> queryParameters = new HashMap<>();

        @JsonIgnore
        public Map<String, String> getQueryParameters() {
            return queryParameters;
        }

        /**
         * Builds a new map for JSON output, so the raw map is left unchanged. A non-null value
         * under a matching key becomes eight asterisks, and a null value stays null.
         */
        @JsonProperty("queryParameters")
        public Map<String, String> maskedQueryParameters() {
            Map<String, String> masked = new HashMap<>();
            queryParameters.forEach((key, value) -> {
                if (value!=null && PASSWORD_PATTERN.matcher(key).matches()) {
                    masked.put(key, "********");
                } else {
                    masked.put(key, value);
                }
            });
            return masked;
        }
    }
}
