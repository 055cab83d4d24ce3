/*
 * Builds one after-care callback per received SMF message and uses it to settle that message once
 * its Camel exchange ends. The factory holds three settings that are shared by every callback it
 * creates: the exception handler, the set of outcomes the flow may settle with, and the outcome to
 * use for failed exchanges. Each callback first decides an outcome from the exchange state.
 * ACCEPTED is used on success. On failure it uses the configured failure outcome, but only after
 * the retry context reports that no attempts remain. The callback then acks or settles the message
 * only if that outcome is in the enabled set.
 */
package com.jalverex.connector.sapis.inbound;

import com.jalverex.connector.sapis.retry.RetryContext;
import com.jalverex.connector.sapis.util.LogWrapper;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.XMLMessage;
import com.solacesystems.jcsmp.XMLMessage.Outcome;

import java.util.Set;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;
import org.apache.camel.spi.ExceptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class which generates the callback providing the JCSMP part of the after-care of the completed exchange:
 * the exchange outcome is checked and the smf message is settled with the appropriate outcome, if that outcome is enabled.
 *
 */
public class JCSMPAsyncCallbackFactory {
    private final ExceptionHandler exceptionHandler;
    /**
     * Outcomes the consumer flow was configured to settle with. Any outcome outside this set makes
     * the callback skip settlement and only log.
     */
    private final Set<Outcome> enabledSettlementOutcomes;
    /**
     * Outcome applied to a message whose exchange failed, once the retry context reports no
     * remaining attempts.
     */
    private final Outcome exchangeFailureSettlementOutcome;


    public JCSMPAsyncCallbackFactory(ExceptionHandler exceptionHandler,
                                         Set<Outcome> enabledSettlementOutcomes,
                                         Outcome exchangeFailureSettlementOutcome) {
        this.exceptionHandler = exceptionHandler;
        this.enabledSettlementOutcomes = enabledSettlementOutcomes;
        this.exchangeFailureSettlementOutcome = exchangeFailureSettlementOutcome;
    }

    /**
     * A fresh callback is built for each exchange, binding that exchange's message and retry
     * context to the factory-wide settings.
     */
    public AsyncCallback createAsyncCallback(Exchange exchange, XMLMessage smfMessages, RetryContext retryContext) {
        return new JCSMPAsyncCallback(exchange, smfMessages, exceptionHandler, enabledSettlementOutcomes, exchangeFailureSettlementOutcome, retryContext);
    }

    static class JCSMPAsyncCallback implements AsyncCallback {
        private final Exchange exchange;
        private final XMLMessage smfMessage;
        private final ExceptionHandler exceptionHandler;
        private final Set<Outcome> enabledSettlementOutcomes;
        private final Outcome exchangeFailureSettlementOutcome;
        private final RetryContext retryContext;


        private static final Logger logger = LoggerFactory.getLogger(JCSMPAsyncCallback.class);

        private JCSMPAsyncCallback(Exchange exchange,
                                   XMLMessage smfMessage,
                                   ExceptionHandler exceptionHandler,
                                   Set<Outcome> enabledSettlementOutcomes,
                                   Outcome exchangeFailureSettlementOutcome,
                                   RetryContext retryContext) {
            this.exchange = exchange;
            this.smfMessage = smfMessage;
            this.exceptionHandler = exceptionHandler;
            this.enabledSettlementOutcomes = enabledSettlementOutcomes;
            this.exchangeFailureSettlementOutcome = exchangeFailureSettlementOutcome;
            this.retryContext = retryContext;
        }

        @Override
        public void done(boolean doneSync) {
            Outcome outcome;
            if (exchange.isFailed()) {
                //Determine the outcome to apply for rejected incoming messages
                outcome = exchangeFailureSettlementOutcome;
                // The failure is reported to the exception handler on every failed attempt, before
                // the retry decision, so attempts that will be retried are reported too.
                exceptionHandler.handleException("Error processing exchange", exchange, exchange.getException());
                // The returned count decides settlement. Any value above zero returns without
                // touching the message so another attempt can follow. Zero or below falls through
                // to settle with the failure outcome. For example, with failure outcome REJECTED,
                // an enabled set of {ACCEPTED, REJECTED} and 0 attempts remaining, the message is
                // settled REJECTED.
                long attemptRemaining = retryContext.setRequiresRetryIfNecessary(doneSync);
                if (attemptRemaining > 0) {
                    //Attempts remain, skip settlement.
                    LogWrapper.DEBUG.log(logger, "[exchange:{}] {} processing attempts remaining. Ignored settlement {} " +
                            "for SMF MessageID {} (correlation-ID:{}).", exchange.getExchangeId(), attemptRemaining, outcome, smfMessage.getMessageId(), smfMessage.getCorrelationId());
                    return;
                }
            } else {
                //Successful exchange processing
                outcome = XMLMessage.Outcome.ACCEPTED;
            }

            //Send ack or settle according to exchange outcome, but only if that outcome is enabled
            if (enabledSettlementOutcomes.contains(outcome)) {
                try {
                    // ACCEPTED is applied through ackMessage. Every other outcome goes through
                    // settle.
                    if (outcome.equals(XMLMessage.Outcome.ACCEPTED)) {
                        smfMessage.ackMessage();
                    } else {
                        smfMessage.settle(outcome);
                    }
                    LogWrapper.DEBUG.log(logger, "[exchange:{}] Settled SMF MessageID {} (correlation-ID:{}) with outcome {}",
                            exchange.getExchangeId(), smfMessage.getMessageId(), smfMessage.getCorrelationId(), outcome);
                } catch (JCSMPException e) {
                    // A JCSMPException from ack or settle is only logged, so done never throws
                    // back into the route and the message stays unsettled.
                    LogWrapper.ERROR.logThrowable(logger, String.format("[exchange:%s] Failed to settle the SMF MessageID %s " +
                            "(correlation-ID:%s) with outcome %s", exchange.getExchangeId(), smfMessage.getMessageId(), smfMessage.getCorrelationId(), outcome), e);
                }
            } else {
                // A disabled outcome leaves the message untouched. For example, a failed exchange
                // whose failure outcome is not in the enabled set gets no settle call at all.
                LogWrapper.DEBUG.log(logger, "[exchange:{}] Outcome settlement {} is not enabled for this consumer. No " +
                        "action taken for SMF MessageID {} (correlation-ID:{}).", exchange.getExchangeId(), outcome, smfMessage.getMessageId(), smfMessage.getCorrelationId());
            }
        }
    }
}
