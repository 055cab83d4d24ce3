/*
 * Checks that CamelErrorMessageHandler settles a failed message's acknowledgment callback by the
 * cause of the failure: REQUEUE when the cause is a RequeueCurrentMessageException, and REJECT for
 * any other exception.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.support;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.stream.binder.RequeueCurrentMessageException;
import org.springframework.integration.IntegrationMessageHeaderAccessor;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.integration.acks.AcknowledgmentCallback.Status;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.ErrorMessage;
import org.springframework.messaging.support.MessageBuilder;

class CamelErrorMessageHandlerTest {

	@Test
	void requeuesOnRequeueCurrentMessageExceptionAndRejectsOtherwise() {
		// Two separate mocks, so each verify proves which status came from which error message.
		AcknowledgmentCallback requeued = mock(AcknowledgmentCallback.class);
		AcknowledgmentCallback rejected = mock(AcknowledgmentCallback.class);
		// the callback is found in the error message's header, or else in the failed message's
		new CamelErrorMessageHandler().handleMessage(new ErrorMessage(
				new MessagingException("failed", new RequeueCurrentMessageException("again")),
				Map.of(IntegrationMessageHeaderAccessor.ACKNOWLEDGMENT_CALLBACK, requeued)));
		// Here the callback sits only on the failed message passed as the error message's original
		// message, and the exception is a plain IllegalStateException.
		new CamelErrorMessageHandler().handleMessage(new ErrorMessage(new IllegalStateException("failed"),
				MessageBuilder.withPayload("m").setHeader("acknowledgmentCallback", rejected).build()));
		verify(requeued).acknowledge(Status.REQUEUE);
		verify(rejected).acknowledge(Status.REJECT);
	}
}
