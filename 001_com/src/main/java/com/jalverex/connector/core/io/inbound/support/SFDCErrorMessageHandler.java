package com.jalverex.connector.core.io.inbound.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.ErrorMessage;

/**
 * Handles the error messages of a consumer binding. Salesforce events carry no acknowledgment, so
 * a failed event is logged with its replay position and the subscription goes on.
 */
public class SFDCErrorMessageHandler implements MessageHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SFDCErrorMessageHandler.class);

    @Override
    public void handleMessage(Message<?> message) throws MessagingException {
        // Nothing is rethrown here, so this handler never ends the subscription.
        if (!(message instanceof ErrorMessage errorMessage)) {
            LOGGER.warn("Expected an ErrorMessage, not a {} for: {}", message.getClass(), message);
            return;
        }
        // This is null when the error message was built without an input message, as
        // SFDCErrorMessageStrategy does when it has none.
        Message<?> failed = errorMessage.getOriginalMessage();
        // The payload is a Throwable. As the argument after the last placeholder, SLF4J logs it
        // with its stack trace instead of putting it into the text.
        LOGGER.error("Failed to process Salesforce event {}",
                failed != null ? failed.getHeaders() : "(unknown)", errorMessage.getPayload());
    }
}
