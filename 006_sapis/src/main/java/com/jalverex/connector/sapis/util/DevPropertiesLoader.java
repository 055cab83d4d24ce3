/*
 * Reads an optional classpath resource once, when the class is first used, and exposes its
 * comma-separated list of logger-name prefixes whose messages are to be raised to error level.
 */
package com.jalverex.connector.sapis.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class DevPropertiesLoader {

	private static final String DEV_PROPERTIES = "solace-dev.properties";
	private static final String KEY_LOGGING_REDIRECT_TO_ERROR = "logging.redirect.to.error";
	/**
	 * Loaded during class initialization; a missing resource leaves this empty, while a read
	 * failure is thrown and so makes class initialization fail.
	 */
	private static final Properties properties = loadProperties(DEV_PROPERTIES);

	public static Set<String> getLoggingRedirectToError() {
		return getLoggingRedirectToErrorImpl(properties);
	}

	static Set<String> getLoggingRedirectToErrorImpl(Properties props) {
		// Splits on commas and trims each piece, e.g. "a.b, c" gives {"a.b", "c"}; without the key
		// the result is an empty set.
		return Optional.ofNullable(props.getProperty(KEY_LOGGING_REDIRECT_TO_ERROR))
				.map(p -> Arrays.stream(p.split(",")).map(String::trim).collect(Collectors.toSet()))
				.orElse(Collections.emptySet());
	}

	static Properties loadProperties(String resourcePath) {
		Properties properties = new Properties();
		if (DevPropertiesLoader.class.getClassLoader().getResource(resourcePath) != null) {
			try (InputStream stream = DevPropertiesLoader.class.getClassLoader().getResourceAsStream(resourcePath)) {
				properties.load(stream);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return properties;
	}
}
