/*
 * Wires acknowledgment handling into the Pub/Sub binder for both directions. On the producer side,
 * the handler's success and failure callbacks report each publish outcome to a
 * PublishAcknowledgmentCallback carried in a message header. On the consumer side, inbound
 * adapters are switched to MANUAL ack mode. A global interceptor on input-* channels then adds
 * Pub/Sub metadata headers and a GcpPubSubAcknowledgmentCallback before the send. After the send
 * it acks or nacks the message, unless the handler already did so or turned auto-ack off. The
 * health configuration is imported alongside.
 */
package com.jalverex.spring.cloud.stream.binders.gcppubsub.config;

import com.google.cloud.spring.pubsub.integration.AckMode;
import com.google.cloud.spring.pubsub.integration.inbound.PubSubInboundChannelAdapter;
import com.google.cloud.spring.pubsub.integration.outbound.PubSubMessageHandler;
import com.google.cloud.spring.pubsub.support.BasicAcknowledgeablePubsubMessage;
import com.google.pubsub.v1.PubsubMessage;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.spring.cloud.stream.binders.gcppubsub.acknowledgement.GcpPubSubAcknowledgmentCallback;

import java.util.HashMap;
import java.util.Map;

import org.springframework.cloud.stream.config.ConsumerEndpointCustomizer;
import org.springframework.cloud.stream.config.ProducerMessageHandlerCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.integration.config.GlobalChannelInterceptor;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.MessageBuilder;

@Configuration
@Import(GcpPubSubBinderHealthConfiguration.class)
public class GcpPubSubBinderAutoConfiguration {
    @Bean
    public ProducerMessageHandlerCustomizer<PubSubMessageHandler> pubSubMessageHandlerCustomizer() {
        // Runs for each producer handler the binder builds; destinationName is not used.
        return (messageHandler, destinationName) -> {

            messageHandler.setSuccessCallback((messageId, message) -> {
                // A missing header, or one of another type, is ignored, so messages without a
                // publish callback are sent with no outcome reported.
                Object pubAckCallbackObject =
                        message.getHeaders().get("solace_connector_scst_publishAcknowledgmentCallback");
                if (pubAckCallbackObject instanceof PublishAcknowledgmentCallback) {
                    PublishAcknowledgmentCallback pubAckCallback =
                            (PublishAcknowledgmentCallback) pubAckCallbackObject;
                    pubAckCallback.onPublishSuccess();
                }
            });

            messageHandler.setFailureCallback((throwable, message) -> {
                // Uses the same header lookup as the success path and passes on the throwable from
                // the failed publish.
                Object pubAckCallbackObject =
                        message.getHeaders().get("solace_connector_scst_publishAcknowledgmentCallback");
                if (pubAckCallbackObject instanceof PublishAcknowledgmentCallback) {
                    PublishAcknowledgmentCallback pubAckCallback =
                            (PublishAcknowledgmentCallback) pubAckCallbackObject;
                    pubAckCallback.onPublishFailure(throwable);
                }
            });
        };
    }

    @Bean
    public ConsumerEndpointCustomizer<PubSubInboundChannelAdapter> pubSubConsumerEndpointCustomizer() {
        // For an enum, compareTo returns 0 only for the same constant, so any mode other than
        // MANUAL is replaced and a mode already MANUAL is left as is.
        return (endpoint, destinationName, group) -> {

            // Acknowledgement is driven by the channel interceptor below
            if (AckMode.MANUAL.compareTo(endpoint.getAckMode()) != 0) {
                endpoint.setAckMode(AckMode.MANUAL);
            }
        };
    }

    /**
     * Applies to every channel whose name matches input-*; channels named otherwise get neither
     * the extra headers nor the ack handling.
     */
    @Bean
    @GlobalChannelInterceptor(patterns = {"input-*"})
    public ChannelInterceptor customInterceptor() {
        return new ChannelInterceptor() {
            public Message<?> preSend(Message<?> message, MessageChannel channel) {
                // Messages without the original Pub/Sub message header skip all of this and are
                // returned unchanged.
                Object pubSubMessage = message.getHeaders().get(
                        "gcp_pubsub_original_message");
                if (pubSubMessage != null) {
                    Map<String, Object> additionalHeaders = new HashMap<>();
                    BasicAcknowledgeablePubsubMessage ackablePubSubMessage =
                            (BasicAcknowledgeablePubsubMessage)pubSubMessage;

                    // The metadata headers are added only when the wrapped PubsubMessage is
                    // present; the ack callback below is added either way.
                    if (ackablePubSubMessage.getPubsubMessage() != null) {
                        PubsubMessage pubsubMessage = ackablePubSubMessage.getPubsubMessage();
                        additionalHeaders.put(
                                "gcp_pubsub_message_id", pubsubMessage.getMessageId());
                        if (pubsubMessage.hasPublishTime()) {
                            // Only whole seconds are kept, so a publish time of 120 seconds and
                            // 500000000 nanos becomes 120.
                            additionalHeaders
                                    .put("gcp_pubsub_publish_time",
                                            pubsubMessage.getPublishTime().getSeconds());
                        }
                        // Blank keys are skipped: an empty or all-space key adds no header, while
                        // k1 adds gcp_pubsub_ordering_key=k1.
                        String orderingKey = pubsubMessage.getOrderingKey();
                        if (orderingKey != null && orderingKey.trim().length() > 0) {
                            additionalHeaders
                                    .put("gcp_pubsub_ordering_key", orderingKey);
                        }
                    }

                    // A fresh callback is created for each inbound message. afterSendCompletion
                    // and downstream handlers find it under this header.
                    additionalHeaders.put(
                            "acknowledgmentCallback",
                            new GcpPubSubAcknowledgmentCallback(ackablePubSubMessage));

                    MessageBuilder<?> messageBuilder = MessageBuilder.fromMessage(message);

                    // Later copyHeaders calls overwrite headers of the same name, so the added
                    // values replace any existing ones.
                    return messageBuilder.copyHeaders(message.getHeaders())
                            .copyHeaders(additionalHeaders)
                            .build();
                }

                return message;
            }

            // The channel passes in the message that preSend returned, so the
            // acknowledgmentCallback header set there is present here.
            public void afterSendCompletion(Message<?> message, MessageChannel channel, boolean sent, Exception ex) {
                Object pubSubMessage = message.getHeaders().get(
                        "gcp_pubsub_original_message");
                if (pubSubMessage != null) {

                    AcknowledgmentCallback subAckCallback = (AcknowledgmentCallback)message.getHeaders()
                            .get("acknowledgmentCallback");

                    // Skips messages the handler already acked or nacked, or for which it called
                    // noAutoAck. Otherwise a send that threw is nacked through REJECT, and any
                    // send without an exception is acked, even when sent is false.
                    if (subAckCallback instanceof GcpPubSubAcknowledgmentCallback
                            && subAckCallback.isAutoAck() && !subAckCallback.isAcknowledged()) {
                        if (ex == null) {
                            subAckCallback.acknowledge(AcknowledgmentCallback.Status.ACCEPT);
                        } else {
                            subAckCallback.acknowledge(AcknowledgmentCallback.Status.REJECT);
                        }
                    }
                }
            }
        };
    }
}
