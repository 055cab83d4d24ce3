/*
 * Turns a failure into a Spring Integration error message, copying any acknowledgment callback and
 * source data from the attribute accessor into the standard headers and attaching the failed input
 * message when present. The public constants name the attributes read.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.AttributeAccessor;
import org.springframework.integration.IntegrationMessageHeaderAccessor;
import org.springframework.integration.support.ErrorMessageStrategy;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.ErrorMessage;

public class CamelErrorMessageStrategy implements ErrorMessageStrategy {
	public static final String ACKNOWLEDGMENT_CALLBACK_KEY = "Camel_acknowledgmentCallback";
	public static final String SOURCE_MESSAGE_KEY = "Camel_sourceData";
	private static final Logger LOGGER = LoggerFactory.getLogger(CamelErrorMessageStrategy.class);

	@Override
	public ErrorMessage buildErrorMessage(Throwable throwable, AttributeAccessor attributeAccessor) {
		Map<String, Object> headers = new HashMap<>();
		Object inputMessage;
		// A null accessor is allowed: the headers stay empty and no input message is attached.
		if (attributeAccessor == null) {
			LOGGER.debug("No attributeAccessor was found, making empty ErrorMessage with just the throwable");
			inputMessage = null;
		} else {
			inputMessage = attributeAccessor.getAttribute("inputMessage");
			Object acknowledgmentCallback = attributeAccessor.getAttribute(ACKNOWLEDGMENT_CALLBACK_KEY);
			if (acknowledgmentCallback != null) {
				headers.put(IntegrationMessageHeaderAccessor.ACKNOWLEDGMENT_CALLBACK, acknowledgmentCallback);
			}

			Object sourceData = attributeAccessor.getAttribute(SOURCE_MESSAGE_KEY);
			if (sourceData != null) {
				headers.put(IntegrationMessageHeaderAccessor.SOURCE_DATA, sourceData);
			}
		}

		// Only a Message-typed input attribute is attached; null or other values use the
		// two-argument constructor, so the error carries no original message.
		return inputMessage instanceof Message ? new ErrorMessage(throwable, headers, (Message) inputMessage) : new ErrorMessage(throwable, headers);
	}
}
