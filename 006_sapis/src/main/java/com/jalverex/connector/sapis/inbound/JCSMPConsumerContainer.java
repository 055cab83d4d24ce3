package com.jalverex.connector.sapis.inbound;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.converter.CamelSmfMessageConverter;
import com.jalverex.connector.sapis.retry.BackOffHandler;
import com.jalverex.connector.sapis.retry.RetryableOperation;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.util.IFlowMonitorUtil;
import com.jalverex.connector.sapis.util.LogWrapper;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.Consumer;
import com.solacesystems.jcsmp.InvalidOperationException;
import com.solacesystems.jcsmp.JCSMPStateException;
import com.solacesystems.jcsmp.JCSMPTransportException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.camel.RuntimeCamelException;
import org.apache.camel.impl.DefaultConsumer;
import org.apache.camel.support.ServiceSupport;
import org.apache.camel.util.ServiceHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Consumer that manages smf consumers {@link Worker} to receive Solace smf messages for a given
 * Endpoint (queue/topic).
 * <p>
 * Lifecycle of the consumer is managed by the Camel Container
 * Workers greedily polls for messages on the session, translates them
 * to the Camel equivalents by calling {@link CamelXMLMessageHandler}.
 * At this point, Camel Route takes over and complete processing.
 * <p>
 * Once done, the Camel route calls {@link JCSMPAsyncCallbackFactory.JCSMPAsyncCallback} to handle the ACK back to Solace
 * depending on the end-state of the Camel Exchange.
 *
 */
public class JCSMPConsumerContainer extends ServiceSupport {
    private final SolacePubSubPlusEndpoint endpoint;
    private final JCSMPEndpointConsumerFactory endpointConsumerFactory;
    private final CamelXMLMessageHandler messageHandler;
    private final List<Consumer> orphanedSmfConsumers = new ArrayList<>();
    private final List<Worker> workers = new ArrayList<>();
    private ExecutorService executorService;
    /**
     * Defaults to one; doStart rejects values below one.
     */
    private int numConsumers = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(JCSMPConsumerContainer.class);

    public JCSMPConsumerContainer(SolacePubSubPlusEndpoint endpoint,
                                  DefaultConsumer consumer,
                                  JCSMPEndpointConsumerFactory endpointConsumerFactory,
                                  CamelSmfMessageConverter xmlMessageMapper,
                                  JCSMPAsyncCallbackFactory jcsmpAsyncCallbackFactory) {
        this.endpoint = endpoint;
        this.endpointConsumerFactory = endpointConsumerFactory;
        this.messageHandler = new CamelXMLMessageHandler(endpoint::createExchange,
                consumer.getAsyncProcessor(),
                xmlMessageMapper,
                jcsmpAsyncCallbackFactory,
                endpoint.isAsyncConsumer());
    }

    @Override
    protected void doStart() throws Exception {
        if (numConsumers < 1)
            throw new IllegalArgumentException("numConsumers must be >=1, actual was " + numConsumers);

        LogWrapper.DEBUG.log(LOGGER, "Creating {} SMF consumers", numConsumers);
        for (int i = 0; i < numConsumers; i++) {
            // Consumers are held as orphans until a worker owns them, so doStop can close any that
            // never got one.
            orphanedSmfConsumers.add(endpointConsumerFactory.createConsumer());
        }

        //Make sure all SMF consumers are started before starting the workers
        LogWrapper.DEBUG.log(LOGGER, "Starting {} SMF consumers", numConsumers);
        for (Consumer smfConsumer : this.orphanedSmfConsumers) {
            // All consumers are started before any worker polls, as the existing comment requires.
            smfConsumer.start();
        }

        executorService = endpoint
                .getCamelContext()
                .getExecutorServiceManager()
                .newFixedThreadPool(this, "CamelJCSMPMessageDispatcher", numConsumers);

        LogWrapper.DEBUG.log(LOGGER, "Starting {} SMF consumer workers", numConsumers);
        ListIterator<Consumer> orphanedSmfConsumerIterator = orphanedSmfConsumers.listIterator();
        while (orphanedSmfConsumerIterator.hasNext()) {
            Consumer smfConsumer = orphanedSmfConsumerIterator.next();
            Worker worker = new Worker(smfConsumer, messageHandler, endpoint.getMessageProcessingBackOffHandler(), endpoint);
            this.workers.add(worker);
            ServiceHelper.startService(worker);
            executorService.submit(worker);
            // Removed only once the worker is running; from then on the worker closes that
            // consumer.
            orphanedSmfConsumerIterator.remove();
        }
    }

    @Override
    protected void doStop() {
        List<Throwable> exceptions = new ArrayList<>();

        //Stop workers and clear the collection.
        LogWrapper.DEBUG.log(LOGGER, "Stopping {} SMF consumer workers", this.workers.size());
        try {
            // Shutdown only flips each worker's running flag; the loops end after their current
            // receive times out.
            ServiceHelper.stopAndShutdownServices(this.workers);
        } catch (Throwable t) {
            LogWrapper.ERROR.logThrowable(LOGGER, "Unexpectedly failed to shutdown consumer workers", t);
            exceptions.add(t);
        } finally {
            // Cleared even on failure so a restart does not reuse stopped workers.
            this.workers.clear();
        }

        //Stop the executor service
        if (executorService != null) {
            try {
                // Interrupts blocked workers, whose finally blocks then close their consumers.
                endpoint.getCamelContext().getExecutorServiceManager().shutdownNow(executorService);
            } catch (Throwable t) {
                LogWrapper.ERROR.logThrowable(LOGGER, "Unexpectedly failed to shutdown consumer executor service", t);
                exceptions.add(t);
            }
        }

        //Close the leftover flows that did not make it to the worker creation
         if (!orphanedSmfConsumers.isEmpty()) {
            LogWrapper.DEBUG.log(LOGGER, "Stopping {} non-started SMF consumers", orphanedSmfConsumers.size());

            Iterator<Consumer> orphanedSmfConsumerIterator = orphanedSmfConsumers.iterator();
            while (orphanedSmfConsumerIterator.hasNext()) {
                // Each close is tried independently, so one failure does not leave the rest open.
                try {
                    orphanedSmfConsumerIterator.next().close();
                } catch (Throwable t) {
                    LogWrapper.ERROR.logThrowable(LOGGER, "Unexpectedly failed to close a SMF consumer", t);
                    exceptions.add(t);
                } finally {
                    orphanedSmfConsumerIterator.remove();
                }
            }
        }

        if (!exceptions.isEmpty()) {
            //Add the close exceptions as suppressed
            RuntimeCamelException exception = new RuntimeCamelException("Error while shutting down consumer");
            exceptions.forEach(exception::addSuppressed);
            throw exception;
        }
        //Publish OK state to the Integration Flow Monitor
        IFlowMonitorUtil.getInstance().publishOkEvent(endpoint);
    }

    /**
     * Change the amount of consumers to spin up
     * @param numConsumers the number of consumer
     */
    public void setNumConsumers(int numConsumers) {
        this.numConsumers = numConsumers;
    }


    /**
     * Worker implementation which greedily polls for smf messages using the provided smf consumers.
     * Implements Runnable for being submitted for execution.
     * Implements ServiceSupport to keep the class cohesive with other components.
     */
    static class Worker extends ServiceSupport implements Runnable {
        private static final Logger LOGGER = LoggerFactory.getLogger(Worker.class);

        private final UUID uuid = UUID.randomUUID();
        private final Consumer smfConsumer;
        private final CamelXMLMessageHandler messageHandler;
        private final BackOffHandler backOffHandler;
        private final SmfEndpointContext smfEndpointContext = new SmfEndpointContext();
        /**
         * Starts true, so a worker polls as soon as it is submitted, with no need for doStart.
         */
        private final AtomicBoolean isRunning = new AtomicBoolean(true);
        private final SolacePubSubPlusEndpoint endpoint;

        Worker(Consumer smfConsumer, CamelXMLMessageHandler messageHandler, BackOffHandler backOffHandler, SolacePubSubPlusEndpoint endpoint) {
            this.smfConsumer = smfConsumer;
            this.messageHandler = messageHandler;
            this.backOffHandler = backOffHandler;
            this.endpoint = endpoint;
        }

        @Override
        public void run() {
            try {
                while (this.isRunning.get()) {
                    LogWrapper.TRACE.log(LOGGER, "[worker:{}] Polling for next message", uuid);
                    /*
                     Non-fatal errors are caught per iteration so the worker keeps polling.
                     */
                    try {
                        final BytesXMLMessage message;
                        try {
                            // Returns null after five seconds with no message, which bounds how
                            // long a shutdown waits.
                            message = smfConsumer.receive(5000);
                        } catch (JCSMPTransportException | InvalidOperationException e) {
                            /*
                             Fatal consumer error: the worker ends.
                            */
                            LogWrapper.ERROR.logThrowable(LOGGER, String.format("[worker:%s] Fatal consumer error has been received, " +
                                    "terminating worker", uuid), e);
                            //The finally block closes the smf consumer
                            return;
                        } catch (JCSMPStateException e) {
                            // The consumer flow is no longer usable: the worker ends.
                            LogWrapper.ERROR.logThrowable(LOGGER, String.format("[worker:%s] Consumer flow is no longer usable, " +
                                    "terminating worker", uuid), e);
                            //The finally block closes the smf consumer
                            return;
                        }

                        //Consumer returns null messages if no message available within the timeout (5sec)
                        if (message != null) {
                            // Retries run inline, so this worker receives nothing new until the
                            // message is done or has used its attempts.
                            RetryableOperation retryableOperation = new RetryableOperation(retryContext ->
                                    messageHandler.handle(message,smfEndpointContext, retryContext), backOffHandler);
                            retryableOperation.run();
                        }
                    } catch (Throwable t) {
                        LogWrapper.ERROR.logThrowable(LOGGER, String.format("[worker:%s] error received while consuming messages", uuid), t);
                        //Publish error event to Integration Flow Monitor
                        IFlowMonitorUtil.getInstance().publishErrorEvent(endpoint, t);
                        // Restores the interrupt flag so the interrupt is not lost.
                        if (t instanceof InterruptedException)
                            Thread.currentThread().interrupt();
                    }
                }
            } finally {
                LogWrapper.INFO.log(LOGGER, "[worker:{}] Consumer worker has ended, closing its associated consumer flow..", uuid);
                // Each worker owns and closes its own consumer however the loop ends.
                smfConsumer.close();
            }
        }

        @Override
        protected void doStart() {

        }

        @Override
        protected void doStop() {

        }

        @Override
        protected void doShutdown() {
            // The only stop signal; it takes effect at the next loop check.
            isRunning.set(false);
        }
    }

}
