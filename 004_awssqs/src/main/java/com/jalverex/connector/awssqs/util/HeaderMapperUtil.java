/*
 * Converts between Solace destinations and strings of the form TYPE:name, so a destination can
 * travel as plain text and be rebuilt later. Parsing treats unprefixed text as a topic. Formatting
 * always writes a TOPIC or QUEUE prefix, so a formatted name without surrounding whitespace parses
 * back to the same kind and name.
 */
package com.jalverex.connector.awssqs.util;

import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.Topic;

import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;

public class HeaderMapperUtil {
	public static final String TOPIC_PREFIX = "TOPIC:";
	public static final String QUEUE_PREFIX = "QUEUE:";

	private HeaderMapperUtil() {
	}

	public static Destination getDestinationFromString(@Nullable String destinationString) {
		// Reject null, empty or blank input
		if (!StringUtils.hasText(destinationString)) {
			throw new IllegalArgumentException("Destination string cannot be null or empty.");
		}

		// Trim whitespace
		String trimmedString = destinationString.trim();

		// if no prefix, assume topic
		if (!trimmedString.startsWith(TOPIC_PREFIX) && !trimmedString.startsWith(QUEUE_PREFIX)) {
			// For example, orders/new becomes a topic named orders/new.
			return JCSMPFactory.onlyInstance().createTopic(trimmedString);
		}

		// remove the prefix
		String name = getDestinationName(trimmedString);

		// Determine if it's a topic or queue
		if (trimmedString.startsWith(TOPIC_PREFIX)) {
			return JCSMPFactory.onlyInstance().createTopic(name);
		}

		return JCSMPFactory.onlyInstance().createQueue(name);
	}

	/**
	 * Cuts at the first colon, which belongs to the prefix, so later colons stay in the name:
	 * QUEUE:a:b gives a:b.
	 */
	private static String getDestinationName(String trimmedString) {
		return trimmedString.substring(trimmedString.indexOf(":") + 1);
	}

	public static String getDestinationAsString(@Nullable Destination destination) {
		if (destination == null) {
			throw new IllegalArgumentException("Destination cannot be null.");
		}

		final String name = destination.getName();
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Destination name cannot be null or empty.");
		}

		// Any destination that is not a Topic is written with the QUEUE prefix.
		final String destinationType = destination instanceof Topic
				? "TOPIC"
				: "QUEUE";

		return String.format("%s:%s", destinationType, name);
	}
}
