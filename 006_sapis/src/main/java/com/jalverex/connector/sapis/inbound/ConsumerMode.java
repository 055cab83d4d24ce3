package com.jalverex.connector.sapis.inbound;

/**
 * Modes of consumption from a Solace queue/topic supported
 * by the Camel component.
 *
 */
public enum ConsumerMode {
	/**
	 * Types the consumer can read from; this file gives no meaning to these modes beyond their
	 * names.
	 */
	DIRECT,
	GUARANTEED,
	DTE
}
