package com.jalverex.spring.cloud.stream.binder.apache.camel.headers;

import org.springframework.messaging.MessageHeaders;

/**
 * To customize the headers ot the each messages sent from the binder.
 */
public interface HeaderCustomizer {

	/**
	 * To customize the headers ot the each messages sent from the binder.
	 * 
	 * @param headers current headers
	 * @return modified headers
	 */
	public MessageHeaders customizeHeaders(MessageHeaders headers);

}
