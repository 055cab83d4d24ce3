package com.jalverex.connector.core.io.util;

import org.springframework.core.AttributeAccessor;
import org.springframework.integration.support.ErrorMessageStrategy;
import org.springframework.integration.support.ErrorMessageUtils;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.ErrorMessage;

/**
 * Builds the error message for a failed inbound event, holding the failed message when the
 * attributes carry one.
 */
public class SFDCErrorMessageStrategy implements ErrorMessageStrategy {

	@Override
	public ErrorMessage buildErrorMessage(Throwable throwable, AttributeAccessor attributeAccessor) {
		// A null accessor is accepted. The error message then has no original message, and
		// SFDCErrorMessageHandler logs "(unknown)".
		Object inputMessage = attributeAccessor == null ? null
				: attributeAccessor.getAttribute(ErrorMessageUtils.INPUT_MESSAGE_CONTEXT_KEY);
		// An attribute that is missing or is not a Message also gives an error message without an
		// original.
		return inputMessage instanceof Message<?> message ? new ErrorMessage(throwable, message)
				: new ErrorMessage(throwable);
	}
}
