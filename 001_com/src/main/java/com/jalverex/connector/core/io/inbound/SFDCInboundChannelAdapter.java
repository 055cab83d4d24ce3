/*
 * Bridges a Salesforce Pub/Sub subscription into a Spring Integration channel. The constructor
 * creates a listener and registers it under the destination name. doStart picks a replay position
 * and starts that listener with a callback. The callback turns each received event into a message
 * and sends it downstream. For the replay position, a replay ID read from a Solace last-value
 * queue wins when the lvq property is set and the queue yields non-empty bytes; otherwise the
 * configured preset is used. Pause, resume, isPaused, doStart and doStop all consult the same
 * listener's state.
 */
package com.jalverex.connector.core.io.inbound;

import com.google.protobuf.ByteString;
import com.salesforce.eventbus.protobuf.ConsumerEvent;
import com.salesforce.eventbus.protobuf.EventHeader;
import com.salesforce.eventbus.protobuf.ReplayPreset;
import com.jalverex.connector.core.io.properties.SFDCConsumerProperties;
import com.jalverex.connector.core.io.sfdc.SFDCPubSub;
import com.jalverex.connector.core.io.sfdc.SalesforceListener;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceListenerException;
import com.jalverex.connector.core.io.solace.SolaceLVQConsumer;
import com.jalverex.connector.core.io.util.SalesforceHelper;
import com.jalverex.spring.boot.autoconfigure.SolaceJavaProperties;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.SDTMap;

import io.micrometer.common.util.StringUtils;

import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.integration.core.Pausable;
import org.springframework.integration.endpoint.MessageProducerSupport;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.Message;

public class SFDCInboundChannelAdapter extends MessageProducerSupport implements Pausable {
    private final Logger LOGGER = LoggerFactory.getLogger(SFDCInboundChannelAdapter.class);
    /**
     * Random per-instance identifier that tags this adapter's log lines and exception messages, so
     * several adapters can be told apart.
     */
    private final String id = UUID.randomUUID().toString();
    private final ConsumerDestination consumerDestination;
    private final ExtendedConsumerProperties<SFDCConsumerProperties> consumerProperties;

    private final SolaceJavaProperties solaceJavaProperties;
    private final SalesforceListener salesforceListener;


    public SFDCInboundChannelAdapter(
            ConsumerDestination consumerDestination,
            SolaceJavaProperties solaceJavaProperties,
            ExtendedConsumerProperties<SFDCConsumerProperties> consumerProperties,
            SFDCPubSub sfdcPubSub) {
        this.consumerDestination = consumerDestination;
        this.consumerProperties = consumerProperties;
        this.solaceJavaProperties = solaceJavaProperties;

        // The listener exists from construction, so pause, resume and isPaused work before
        // doStart, and registration happens once however often the adapter is started and stopped.
        this.salesforceListener = sfdcPubSub.createListener();
        sfdcPubSub.registerListener(this.consumerDestination.getName(), salesforceListener);
    }

    @Override
    protected void doStart() {
        LOGGER.info("Starting inbound adapter {}", id);
        // An active listener is left running; a second start returns without reconfiguring or
        // re-reading the replay position.
        if (salesforceListener.isActive()) {
            LOGGER.warn("Inbound message channel adapter {} is already running", id);
            return;
        }

        // A paused listener is not restarted here; only resume() continues it.
        if (salesforceListener.isPaused()) {
            LOGGER.info("Inbound adapter {} in a paused state. It should be resumed", id);
            return;
        }

        // The replay position is recomputed on each real start, so the LVQ is read again every
        // time both checks above pass.
        ReplayConfiguration replayConfig = createReplayConfiguration();

        SalesforceListener.ListenerConfig listenerConfig =
                SalesforceListener.ListenerConfig.builder()
                        .replayPreset(replayConfig.replayPreset)
                        .replayId(replayConfig.replayIdBytes)
                        .destination(consumerDestination.getName())
                        .batchSize(consumerProperties.getExtension().getBatchSize())
                        .build();

        salesforceListener.startListening(listenerConfig, getSalesforceListenerCallback());
    }

    /**
     * Example: with the LVQ yielding 3 replay bytes, the result is CUSTOM with those bytes
     * whatever preset is configured. With an empty LVQ and a configured LATEST, the result is
     * LATEST with null bytes. With a configured CUSTOM and a blank replayId, it throws.
     */
    private ReplayConfiguration createReplayConfiguration() {
        ReplayPreset replayPreset = consumerProperties.getExtension().getReplayPreset();
        ByteString replayIdByteString = null;

        // A replay ID stored in the LVQ takes precedence over the configured preset
        if (isLvqEnabled()) {
            LOGGER.info("Inbound adapter {} LVQ enabled. Attempting to get replayId from LVQ", id);
            byte[] replayIdBytes = getReplayIdFromLVQ();
            // Null and zero-length byte arrays both count as "no LVQ replay ID" and fall through
            // to the configured settings.
            if (replayIdBytes != null && replayIdBytes.length > 0) {
                LOGGER.info("Inbound adapter {} will use LVQ replay ID: {}", id, Base64.getEncoder().encodeToString(replayIdBytes));
                replayPreset = ReplayPreset.CUSTOM;
                return new ReplayConfiguration(replayPreset, ByteString.copyFrom(replayIdBytes));
            }
            // After this fallback a configured CUSTOM preset still needs its own replayId in the
            // block below.
            LOGGER.warn("Inbound adapter {} read LVQ but it's either empty or replay ID is null. Using default replay preset {}", id, replayPreset);
        }

        if (replayPreset.equals(ReplayPreset.CUSTOM)) {
            // isBlank treats null, empty and whitespace-only as missing. A non-blank but invalid
            // Base64 value makes the decode below throw IllegalArgumentException before anything
            // is logged.
            if (StringUtils.isBlank(consumerProperties.getExtension().getReplayId())) {
                throw new SalesforceListenerException("Inbound adapter " + id + " is configured with CUSTOM replay preset but no replay ID is provided.");
            }
            // The configured ID is Base64-decoded, matching the Base64 form used in logs and the
            // SALESFORCE_REPLAY_ID header.
            replayIdByteString = ByteString.copyFrom(Base64.getDecoder().decode(consumerProperties.getExtension().getReplayId()));
            LOGGER.info("Inbound adapter {} will use User provided replay ID: {}", id, consumerProperties.getExtension().getReplayId());
        }
        return new ReplayConfiguration(replayPreset, replayIdByteString);
    }

    /**
     * The lvq property only switches the lookup on here; SolaceLVQConsumer receives the whole
     * extension to do the read.
     */
    private boolean isLvqEnabled() {
        return StringUtils.isNotBlank(consumerProperties.getExtension().getLvq());
    }

    /**
     * A checked IOException from deserializing a payload is rethrown as a RuntimeException
     * carrying the adapter id; what happens next depends on how the listener treats callback
     * exceptions.
     */
    private SalesforceListener.MessageCallback getSalesforceListenerCallback() {
        return (event, schema) -> {
            LOGGER.debug("Inbound adapter {} Processing Event Received from Salesforce", id);
            try {
                processEvent(event, schema);
            } catch (IOException e) {
                throw new RuntimeException(String.format("Inbound adapter %s had an exception while processing event", id), e);
            }
        };
    }


    private void processEvent(ConsumerEvent consumerEvent, Schema schema)  throws IOException {
        LOGGER.debug("Inbound adapter {} Received event with ReplayId: {}", id, consumerEvent.getReplayId());
        // sendMessage from MessageProducerSupport delivers the built message to this producer's
        // output channel.
        sendMessage(buildInboundMessage(consumerEvent, schema));
    }


    /**
     * The payload is the Avro record's toString text. The replay ID goes out twice: raw bytes
     * under SFDC_INTERNAL_REPLAY_ID, which is the key getReplayIdFromLVQ reads back from LVQ user
     * properties, and Base64 text under SALESFORCE_REPLAY_ID. For example, bytes 01 02 03 become
     * "AQID".
     */
    private static Message<?> buildInboundMessage(ConsumerEvent consumerEvent, Schema schema)  throws IOException{
        final GenericRecord genericRecord = SalesforceHelper.deserializeRecord(schema, consumerEvent.getEvent().getPayload());

        MessageBuilder<String> messageBuilder =
                MessageBuilder.withPayload(genericRecord.toString())
                        .setHeader(SalesforceHeaders.SFDC_INTERNAL_REPLAY_ID.name(), consumerEvent.getReplayId().toByteArray())
                        .setHeader(SalesforceHeaders.SALESFORCE_REPLAY_ID.name(), Base64.getEncoder().encodeToString(consumerEvent.getReplayId().toByteArray()))
                        .setHeader(SalesforceHeaders.SALESFORCE_EVENT_ID.name(), consumerEvent.getEvent().getId())
                        .setHeader(SalesforceHeaders.SALESFORCE_SCHEMA_ID.name(), consumerEvent.getEvent().getSchemaId())
                        .setHeader(SalesforceHeaders.SALESFORCE_EVENT_NAME.name(), schema.getName());

        // Event headers are set after the fixed ones, so an event header whose key equals a
        // SalesforceHeaders name replaces that value.
        if(consumerEvent.getEvent().getHeadersCount() > 0) {
            for (EventHeader header : consumerEvent.getEvent().getHeadersList()) {
                messageBuilder.setHeader(header.getKey(), header.getValue());
            }
        }

        return messageBuilder.build();
    }

    @Override
    protected void doStop() {
        // shutdown is called only while the listener reports active; any other state just logs a
        // warning.
        if(salesforceListener != null && salesforceListener.isActive()) {
            LOGGER.info("Stopping inbound adapter {}. Closing connection to Salesforce", id);
            salesforceListener.shutdown();
        } else {
            LOGGER.warn("Inbound adapter {} is already stopped or not started", id);
        }
    }

    /**
     * Pause state lives only in the listener, which is why doStart can detect it and refuse to
     * restart.
     */
    @Override
    public void pause() {
        LOGGER.info("Pausing inbound adapter {}", id);
        salesforceListener.pause();
    }

    @Override
    public void resume() {
        LOGGER.info("Resuming inbound adapter {}", id);
        salesforceListener.resume();
    }

    @Override
    public boolean isPaused() {
        return salesforceListener.isPaused();
    }

    /**
     * Opens a fresh LVQ consumer on each call, closed by try-with-resources, and reads at most one
     * message. Any failure, including from close, becomes a SalesforceListenerException that
     * propagates out of doStart.
     */
    private byte[] getReplayIdFromLVQ() {
        try (SolaceLVQConsumer solaceLVQConsumer = new SolaceLVQConsumer(solaceJavaProperties, consumerProperties.getExtension())) {
            BytesXMLMessage lvqMessage = solaceLVQConsumer.getMessageFromLVQ();
            if (lvqMessage != null) {
                // Get User Properties and the replay ID from it.
                SDTMap userProperties = lvqMessage.getProperties();
                if (userProperties == null) {
                    LOGGER.warn("Inbound adapter {} LVQ Message has no user properties and replay ID. The message will be removed from the LVQ", id);
                    // A message without user properties is acknowledged so it leaves the queue and
                    // is not read again on the next start.
                    lvqMessage.ackMessage();
                    return null;
                }
                // A message that has properties but lacks the key yields null and is not
                // acknowledged here.
                return
                        userProperties.containsKey(SalesforceHeaders.SFDC_INTERNAL_REPLAY_ID.name()) ?
                        userProperties.getBytes(SalesforceHeaders.SFDC_INTERNAL_REPLAY_ID.name()) :
                        null;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new SalesforceListenerException("Error getting LVQ replayId", e);
        }
    }

    /**
     * Pairs the preset with its replay bytes; the bytes are null unless the preset is CUSTOM.
     */
    private record ReplayConfiguration(ReplayPreset replayPreset, ByteString replayIdBytes) {}


}
