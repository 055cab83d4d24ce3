package com.jalverex.spring.cloud.stream.binder.apache.camel.headers;

/**
 * Keys used for Camel headers.
 */
public class CamelBinderHeaders {
	/**
	 * Prefix for Camel headers (internal use within binder).
	 */
	private static final String PREFIX = "camel_scst_";

	/**
	 * When sending messages with this header and with payload 'null', a null
	 * payload is forwarded to the target system and not the string "null".
	 */
	public static final String NULL_PAYLOAD = PREFIX + "nullPayload";

}
