/*
 * Converts Spring message headers into a flat map for an outgoing message. mapHeaders first copies
 * an allow-listed set of keys. It then rewrites the reply-to destination and the replication group
 * id into strings. Last, it gathers each header whose name lacks the solace_ prefix into one JSON
 * text stored under the user-properties key. All methods are static and share one ObjectMapper,
 * which only builds JSON nodes.
 */
package com.jalverex.connector.awssns.utils;

import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.Topic;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.util.Strings;
import org.jspecify.annotations.Nullable;
import org.springframework.messaging.MessageHeaders;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;

public class LegacyMapperUtil {

    public static final String SOLACE_HEADER_PREFIX = "solace_";
    /**
     * Keys must match exactly. Keys outside this set are left out of the result unless they reach
     * the user-properties JSON.
     */
    public static final Set<String> PROPERTIES_TO_KEEP = Set.of(
      "solace_correlationId",
      "solace_expiration",
      "solace_applicationMessageId",
      "solace_replyTo",
      "solace_replicationGroupMessageId",
      "message-group-id",
      "message-deduplication-id",
      "scst_targetDestination",
      Constants.SOLACE_USER_PROPERTIES,
      "solace_connector_scst_publishAcknowledgmentCallback"
    );
    /**
     * Shared by all calls, and used here only to create empty ObjectNode instances.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();


    private LegacyMapperUtil() {
    }



    /**
     * Encodes a destination as type:name. For example, a Topic named orders/new gives
     * TOPIC:orders/new, and any other Destination type is labelled QUEUE. A null destination or an
     * empty name throws IllegalArgumentException.
     */
    public static String getDestinationAsString(@Nullable final Destination destination) {
        if (destination == null) {
            throw new IllegalArgumentException("Destination cannot be null.");
        }

        final String name = destination.getName();
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Destination name cannot be null or empty.");
        }

        final String destinationType = (destination instanceof Topic) ? "TOPIC" : "QUEUE";
        return String.format("%s:%s", destinationType, name);
    }

    public static Map<String, Object> mapHeaders(MessageHeaders headers) {
        Map<String, Object> mappedHeaders = new HashMap<>();
        // Order matters: the two rewrites act on values already copied, and the user-properties
        // step runs last so its JSON replaces any solace_user_properties value copied from the
        // input.
        copyPrioritizedHeaders(headers, mappedHeaders);
        mapReplyToDestinationIfPresent(mappedHeaders);
        mapReplicationGroupId(mappedHeaders);
        mapUserProperties(mappedHeaders, headers);
        return mappedHeaders;
    }

    private static void copyPrioritizedHeaders(MessageHeaders headers, Map<String, Object> mappedHeaders) {
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            if (PROPERTIES_TO_KEEP.contains(entry.getKey())) {
                mappedHeaders.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private static void mapReplyToDestinationIfPresent(Map<String, Object> mappedHeaders) {
        // Replaces the Destination object with its TOPIC: or QUEUE: string form. When the key is
        // absent, the map is left unchanged.
        mappedHeaders.computeIfPresent("solace_replyTo", (key, value) -> getDestinationAsString((Destination) value));
    }

    private static void mapReplicationGroupId(Map<String, Object> mappedHeaders) {
        // Stores the id as its toString text, not as the object itself.
        mappedHeaders.computeIfPresent("solace_replicationGroupMessageId", (key, value) -> value.toString());
    }

    private static void mapUserProperties(Map<String, Object> mappedHeaders,MessageHeaders headers) {
        ObjectNode userPropertiesJson = objectMapper.createObjectNode();
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            // Reads the original headers, not the filtered map. Allow-listed keys without the
            // prefix, such as message-group-id, therefore appear both in the map and inside the
            // JSON.
            if (!header.getKey().startsWith(SOLACE_HEADER_PREFIX)) {
                addPropertyToJson(userPropertiesJson, header);
            }
        }
        // When no header qualifies, the key is left out entirely rather than set to an empty JSON
        // object.
        if (!userPropertiesJson.isEmpty()) {
            mappedHeaders.put(Constants.SOLACE_USER_PROPERTIES, userPropertiesJson.toString());
        }
    }

    // Simple values are stored as text, non-empty byte arrays as Base64; anything else is skipped.
    private static void addPropertyToJson(ObjectNode userPropertiesJson, Map.Entry<String, Object> header) {
        String property = header.getKey();
        Object value = header.getValue();
        // Headers with an empty name and the timestamp header never enter the JSON.
        if (Strings.isNotEmpty(property) && !"timestamp".equals(property)) {
            if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
                userPropertiesJson.put(property, value.toString());
            } else if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                if (bytes.length > 0) {
                    userPropertiesJson.put(property, Base64.getEncoder().encodeToString(bytes));
                }
            }
        }
    }
}
