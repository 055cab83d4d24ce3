package com.jalverex.connector.sapis.inbound;

import com.jalverex.connector.sapis.converter.CamelSmfMessageConverter;
import com.jalverex.connector.sapis.retry.RetryContext;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.util.LogWrapper;
import com.solacesystems.jcsmp.BytesXMLMessage;

import java.util.function.Supplier;

import org.apache.camel.AsyncCallback;
import org.apache.camel.AsyncProcessor;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.util.AsyncProcessorConverterHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler to translate a {@link com.solacesystems.jcsmp.BytesXMLMessage} to
 * {@link org.apache.camel.Message}
 * and feed it to the corresponding Camel {@link AsyncProcessor} (usually a
 * Camel Route).
 * <p>
 * This is wired with a {@link JCSMPAsyncCallbackFactory} which will handle the
 * after-care of a completed exchange :
 * <ul>
 * <li>ACK of settling the message</li>
 * <li>Determining the outcome of the Camel exchange and act accordingly</li>
 * </ul>
 *
 */
public class CamelXMLMessageHandler {

    private final Supplier<Exchange> exchangeSupplier;
    private final AsyncProcessor processor;
    private final JCSMPAsyncCallbackFactory jcsmpAsyncCallbackFactory;
    private final CamelSmfMessageConverter xmlMessageMapper;
    private final boolean isAsync;

    private static final Logger logger = LoggerFactory.getLogger(CamelXMLMessageHandler.class);

    public CamelXMLMessageHandler(Supplier<Exchange> exchangeSupplier,
                                  Processor processor,
                                  CamelSmfMessageConverter xmlMessageMapper,
                                  JCSMPAsyncCallbackFactory jcsmpAsyncCallbackFactory,
                                  boolean isAsync) {
        this.exchangeSupplier = exchangeSupplier;
        this.processor = AsyncProcessorConverterHelper.convert(processor);
        this.jcsmpAsyncCallbackFactory = jcsmpAsyncCallbackFactory;
        this.xmlMessageMapper = xmlMessageMapper;
        this.isAsync = isAsync;
    }

    /**
     * Handle the provided smf message by translating it to Camel and propagating through the exchange while take care
     * the after-care of that exchange (e.g. settling the smf message with the appropriate outcome).
     *
     * @param receivedMessage a smf message received from Solace.
     */
    public void handle(BytesXMLMessage receivedMessage, SmfEndpointContext smfEndpointContext,
                       RetryContext retryContext) {
        Exchange exchange = exchangeSupplier.get();

        // Must run before mapping and processing so the route sees the pregenerated ID from the
        // first step.
        addSapMplAggregationExchangeHeaders(exchange, retryContext);

        //Convert smf message to Camel
        xmlMessageMapper.mapToCamel(receivedMessage, exchange.getIn(), smfEndpointContext);

        // Runs after mapping because it reads the DeliveryCount header that the converter sets.
        addSolaceProcessingAttemptExchangeHeaders(exchange, retryContext);

        //Determine the after-care for this exchange
        AsyncCallback asyncCallback = jcsmpAsyncCallbackFactory.createAsyncCallback(exchange, receivedMessage, retryContext);

        if (isAsync) {
            //Asynchronous processing
            LogWrapper.TRACE.log(logger, "[exchange:{}] Handling exchange asynchronously", exchange.getExchangeId());

            // The callback settles the message; when this returns false, settlement happens later
            // on another thread.
            boolean doneSync = this.processor.process(exchange, asyncCallback);
            if (doneSync)
                LogWrapper.TRACE.log(logger, "[exchange:{}] Exchange completed synchronously", exchange.getExchangeId());
            else
                LogWrapper.TRACE.log(logger, "[exchange:{}] Exchange completed asynchronously", exchange.getExchangeId());
        } else {
            //Synchronous processing
            try {
                LogWrapper.TRACE.log(logger, "[exchange:{}] Handling exchange synchronously", exchange.getExchangeId());
                processor.process(exchange);
                LogWrapper.TRACE.log(logger, "[exchange:{}] Exchange completed synchronously", exchange.getExchangeId());
            } catch (Exception e) {
                // Exceptions are stored rather than rethrown so the callback sees a failed
                // exchange and applies the failure outcome.
                exchange.setException(e);
            } finally {
                //Perform after-care
                asyncCallback.done(true);
            }
        }
    }
    
    private void addSapMplAggregationExchangeHeaders(Exchange exchange, RetryContext retryContext) {
        // Associate the generated MPL ID to the exchange *before* it's being processed
        exchange.getIn().setHeader("SAP_PregeneratedMplId", retryContext.getLocalMessageProcessingId());
        // True on every attempt but the last, so redelivery is reported enabled only while local
        // attempts remain.
        exchange.getIn().getExchange().setProperty("SAP_isComponentRedeliveryEnabled",
            retryContext.getAttempt() != retryContext.getMaxAttempts().longValue());
    }

    private void addSolaceProcessingAttemptExchangeHeaders(Exchange exchange, RetryContext retryContext) {
        exchange.getIn().setHeader("LocalProcessingAttempt", retryContext.getAttempt());
        Integer deliveryCount = exchange.getIn().getHeader("DeliveryCount", Integer.class);
        Long totalDeliveryCount = retryContext.getAttempt();
        if (deliveryCount != null) {
            // Counts attempts across broker redeliveries, e.g. attempt 2 of max 3 on delivery 3
            // gives 2 + 2*3 = 8.
            totalDeliveryCount = totalDeliveryCount + ((deliveryCount - 1) * retryContext.getMaxAttempts());
        }
        exchange.getIn().setHeader("TotalLocalProcessingAttempt", totalDeliveryCount);
    }
}
