package com.jalverex.example.salesforce;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.messaging.Message;

/**
 * Logs every event of the Salesforce topic /event/Example__e (binding log-in-0). So that there is
 * something to log, a numbered event is published to the same topic every five seconds (binding
 * tick-out-0).
 */
@SpringBootApplication
public class SalesforceExampleApplication {
    private static final Logger LOGGER = LoggerFactory.getLogger(SalesforceExampleApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(SalesforceExampleApplication.class, args);
    }

    @Bean
    public Consumer<Message<String>> log() {
        // A missing header is logged as null; it does not stop the message from being logged.
        return message -> LOGGER.info("{} replay id {}: {}", message.getHeaders().get("SALESFORCE_EVENT_NAME"),
                message.getHeaders().get("SALESFORCE_REPLAY_ID"), message.getPayload());
    }

    @Bean
    public Supplier<String> tick() {
        // The counter belongs to this bean, so numbering starts again at 1 on every start of the
        // application. The first event is {"Text__c":"tick 1"}.
        AtomicLong count = new AtomicLong();
        return () -> "{\"Text__c\":\"tick " + count.incrementAndGet() + "\"}";
    }
}
