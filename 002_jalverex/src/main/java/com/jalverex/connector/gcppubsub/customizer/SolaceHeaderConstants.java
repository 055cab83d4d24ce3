/*
 * Header-name constants used by the Solace consumer interceptor; solace_deliveryAttempt is built
 * from the prefix and the base name.
 */
package com.jalverex.connector.gcppubsub.customizer;

public final class SolaceHeaderConstants {

	public static final String SOLACE_HEADER_PREFIX = "solace_";

	public static final String DELIVERY_ATTEMPT = "deliveryAttempt";

	public static final String SOLACE_DELIVERY_ATTEMPT = SOLACE_HEADER_PREFIX
			+ DELIVERY_ATTEMPT;

	private SolaceHeaderConstants() {
	}
}
