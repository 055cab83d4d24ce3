/*
 * Settles the message behind a consumer binding's error. The acknowledgment callback is taken from
 * the ErrorMessage's headers, or else from its original message's headers. When no callback is
 * found, or the message is already acknowledged, the handler only logs. Otherwise the message is
 * requeued when a RequeueCurrentMessageException appears anywhere in the cause chain, and rejected
 * for any other failure. A message that is not an ErrorMessage is logged as a warning and ignored.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.support;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.binder.RequeueCurrentMessageException;
import org.springframework.integration.StaticMessageHeaderAccessor;
import org.springframework.integration.acks.AckUtils;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.ErrorMessage;

/**
 * Handles the error messages of a consumer binding: the failed message is requeued when a
 * RequeueCurrentMessageException is in the cause chain and rejected otherwise, unless it was
 * already acknowledged.
 */
public class CamelErrorMessageHandler implements MessageHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(CamelErrorMessageHandler.class);

	@Override
	public void handleMessage(Message<?> message) throws MessagingException {
		// The pattern variable errorMessage is bound only when the cast succeeds.
		if (!(message instanceof ErrorMessage errorMessage)) {
			LOGGER.warn("Expected an ErrorMessage, not a {} for: {}", message.getClass(), message);
			return;
		}

		Throwable throwable = errorMessage.getPayload();
		// The error message's own headers are checked first.
		AcknowledgmentCallback acknowledgmentCallback = StaticMessageHeaderAccessor.getAcknowledgmentCallback(errorMessage);
		// Once mapping succeeded the callback travels in the original message's headers instead
		if (acknowledgmentCallback == null && errorMessage.getOriginalMessage() != null) {
			acknowledgmentCallback = errorMessage.getOriginalMessage().getHeaders()
					.get("acknowledgmentCallback", AcknowledgmentCallback.class);
		}

		if (acknowledgmentCallback == null) {
			LOGGER.debug("No acknowledgment callback in error message, nothing to acknowledge", throwable);
			return;
		}

		// Settling a message a second time is skipped once something else has already acknowledged
		// it.
		if (acknowledgmentCallback.isAcknowledged()) {
			LOGGER.debug("Message is already acknowledged", throwable);
			return;
		}

		// indexOfType walks the whole cause chain and also matches subclasses. It returns -1 when
		// no such exception is found.
		if (ExceptionUtils.indexOfType(throwable, RequeueCurrentMessageException.class) > -1) {
			LOGGER.debug("Requeuing failed message", throwable);
			AckUtils.requeue(acknowledgmentCallback);
		} else {
			LOGGER.warn("Rejecting failed message", throwable);
			// Any other failure rejects the message, so it is not redelivered through this
			// callback.
			AckUtils.reject(acknowledgmentCallback);
		}
	}
}
