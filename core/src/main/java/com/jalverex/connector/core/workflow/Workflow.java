/*
 * Forwards each message from a consumer binding's channel to the paired producer channel, settling
 * the consumed message as the two bindings' acknowledgment modes require. handleMessage runs the
 * consumer interceptors, then narrowPayload converts the payload if the producer's
 * PayloadDataTypePolicy asks for it, and then the message is sent. A CompletableFuture named
 * published holds the publish outcome. After a SYNC send it is completed directly; otherwise
 * FutureCallback completes it when the producer binder fires the callback carried in the header.
 * With callback-header consumer acknowledgment, a mapping failure rejects the message and the
 * future's outcome accepts or requeues it; otherwise failures are thrown to the caller.
 */
package com.jalverex.connector.core.workflow;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.connector.core.customizer.ConsumerBinding;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBinding;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities.ConsumerAckMode;
import com.jalverex.connector.core.io.provider.PayloadDataType;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities.ProducerAckMode;
import com.jalverex.connector.core.jcsmp.LegacyTransformTypeMappingUtils;
import com.jalverex.connector.core.properties.WorkflowProperties;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.StaticMessageHeaderAccessor;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.integration.acks.AcknowledgmentCallback.Status;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.MessageBuilder;

/**
 * Workflow N: takes each message of the consumer binding input-N, passes it through the consumer
 * interceptors, narrows its payload to what the producer accepts, and sends it to the producer
 * binding output-N; the consumed message is settled when the publish is done, as the bindings'
 * capabilities say.
 */
public class Workflow implements MessageHandler {

  /**
   * Header through which the producer binder finds the FutureCallback to fire once an
   * ASYNC_BY_CALLBACK_HEADER publish is done.
   */
  public static final String PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER =
      "solace_connector_scst_publishAcknowledgmentCallback";

  private static final Logger LOGGER = LoggerFactory.getLogger(Workflow.class);

  private final String id;
  private final WorkflowProperties properties;
  private final ConsumerBinding consumerBinding;
  private final ProducerBinding producerBinding;
  private final ConsumerBindingCapabilities consumerCapabilities;
  private final ProducerBindingCapabilities producerCapabilities;
  private final List<ConsumerBindingMessageInterceptor> consumerInterceptors;
  private final MessageChannel output;
  private final ObjectMapper objectMapper;

  Workflow(String id, WorkflowProperties properties, ConsumerBinding consumerBinding,
      ProducerBinding producerBinding, ConsumerBindingCapabilities consumerCapabilities,
      ProducerBindingCapabilities producerCapabilities,
      List<ConsumerBindingMessageInterceptor> consumerInterceptors, MessageChannel output,
      ObjectMapper objectMapper) {
    this.id = id;
    this.properties = properties;
    this.consumerBinding = consumerBinding;
    this.producerBinding = producerBinding;
    this.consumerCapabilities = consumerCapabilities;
    this.producerCapabilities = producerCapabilities;
    this.consumerInterceptors = consumerInterceptors;
    this.output = output;
    this.objectMapper = objectMapper;
  }

  public String getId() {
    return id;
  }

  public ConsumerBinding getConsumerBinding() {
    return consumerBinding;
  }

  public ProducerBinding getProducerBinding() {
    return producerBinding;
  }

  @Override
  public void handleMessage(Message<?> message) throws MessagingException {
    // Manual settling happens only for CLIENT_ACK_BY_CALLBACK_HEADER consumers whose message
    // carries a callback; in every other case ackCallback is null and failures are thrown back to
    // the binder.
    AcknowledgmentCallback ackCallback =
        consumerCapabilities.getAcknowledgmentMode() == ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER
            ? StaticMessageHeaderAccessor.getAcknowledgmentCallback(message) : null;
    if (ackCallback != null) {
      // Stops the binder from settling the message when this method returns, because settling may
      // only happen later, when the publish future completes.
      ackCallback.noAutoAck();
    }

    Message<?> outbound;
    try {
      // Consumer interceptors run first, so the narrowing sees the payload they produced; any
      // RuntimeException from either step lands in the catch.
      outbound = narrowPayload(intercept(message));
    } catch (RuntimeException e) {
      // A message that cannot be mapped will not map on redelivery either.
      if (ackCallback == null) {
        throw e;
      }
      LOGGER.error("Workflow {}: rejecting a message that could not be mapped", id, e);
      // Nothing is sent for this message; settle skips it if something else already acknowledged
      // it.
      settle(ackCallback, Status.REJECT);
      return;
    }

    // The publish outcome: it completes once, and any later complete or completeExceptionally
    // call, from the callback or from the catch blocks, has no effect.
    CompletableFuture<Void> published = new CompletableFuture<>();
    if (ackCallback != null) {
      // Registered before the send, so this listener runs on whichever thread completes the
      // future: the binder's callback thread, or this thread after a SYNC send or a failure.
      published.whenComplete((done, failure) -> {
        if (failure != null) {
          LOGGER.error("Workflow {}: publish failed, requeueing the consumed message", id, failure);
        }
        settle(ackCallback, failure == null ? Status.ACCEPT : Status.REQUEUE);
      });
    }

    try {
      if (producerCapabilities.getAcknowledgmentMode() == ProducerAckMode.ASYNC_BY_CALLBACK_HEADER) {
        output.send(MessageBuilder.fromMessage(outbound)
            .setHeader(PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER, new FutureCallback(published))
            .build());
        // Waits for the binder's callback unless the consumer settles manually and publishAsync is
        // true; with no consumer callback, waiting is the only way to turn a failed publish into
        // an exception here.
        if (ackCallback == null || !properties.getAcknowledgment().isPublishAsync()) {
          // If onPublishFailure completed the future, this throws an ExecutionException that wraps
          // the cause.
          published.get();
        }
      } else {
        output.send(outbound);
        // For a SYNC producer the send returning counts as the publish, so with a consumer
        // callback this accepts the message at once.
        published.complete(null);
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag; completing the future exceptionally requeues a manually
      // acknowledged message before the exception is rethrown.
      Thread.currentThread().interrupt();
      published.completeExceptionally(e);
      throw new MessagingException(message, "Workflow " + id + " interrupted while publishing", e);
    } catch (ExecutionException | RuntimeException e) {
      // get() wraps the publish failure in an ExecutionException, while a failed send arrives as
      // the RuntimeException itself.
      Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
      published.completeExceptionally(cause);
      // With a consumer callback, the failure is not thrown: completing the future already made
      // the listener requeue the message.
      if (ackCallback == null) {
        // A MessagingException is rethrown as it is; any other cause is wrapped with the consumed
        // message.
        throw cause instanceof MessagingException messagingException ? messagingException
            : new MessagingException(message, "Workflow " + id + " failed to publish", cause);
      }
    }
  }

  private Message<?> intercept(Message<?> message) {
    Message<?> intercepted = message;
    for (ConsumerBindingMessageInterceptor interceptor : consumerInterceptors) {
      intercepted = interceptor.after(intercepted);
    }
    return intercepted;
  }

  private Message<?> narrowPayload(Message<?> message) {
    Object payload = message.getPayload();
    // byte[] becomes BINARY and String becomes STRING; any other payload gets null, which a policy
    // with a target always narrows to that target.
    PayloadDataType payloadDataType = payload instanceof byte[] ? PayloadDataType.BINARY
        : payload instanceof String ? PayloadDataType.STRING : null;
    PayloadDataType target = producerCapabilities.payloadDataTypePolicy().narrow(payloadDataType);
    if (target == null) {
      return message;
    }
    Object narrowed;
    // A byte[] or String only gets here when the target is the other type, because narrow returns
    // null when the target equals the payload's type; so these branches just switch between text
    // and UTF-8 bytes.
    if (payload instanceof byte[] bytes) {
      narrowed = new String(bytes, StandardCharsets.UTF_8);
    } else if (payload instanceof String text) {
      narrowed = text.getBytes(StandardCharsets.UTF_8);
    } else {
      // Other payloads are first turned from SDTMap or SDTStream into Map or List, then written as
      // text; for example, an SDTMap holding a=1 becomes {"a":1}, which is then encoded as UTF-8
      // if the target is BINARY.
      String text = toText(LegacyTransformTypeMappingUtils.mapFromSolace(payload));
      narrowed = target == PayloadDataType.STRING ? text : text.getBytes(StandardCharsets.UTF_8);
    }
    return MessageBuilder.withPayload(narrowed).copyHeaders(message.getHeaders()).build();
  }

  private String toText(Object payload) {
    // Only a Map or a Collection goes through the JSON mapper; any other value uses
    // String.valueOf, so an Integer 5 becomes "5".
    if (payload instanceof Map || payload instanceof Collection) {
      try {
        return objectMapper.writeValueAsString(payload);
      } catch (JsonProcessingException e) {
        // Thrown as an unchecked exception, so handleMessage's first catch rejects the message
        // when it has a consumer callback.
        throw new IllegalArgumentException("Workflow " + id + ": payload is not writable as JSON", e);
      }
    }
    return String.valueOf(payload);
  }

  private static void settle(AcknowledgmentCallback ackCallback, Status status) {
    // Skips a callback that something else has already acknowledged, so a message is never settled
    // twice.
    if (!ackCallback.isAcknowledged()) {
      ackCallback.acknowledge(status);
    }
  }

  /**
   * The callback the producer binding fires once the publish is done; only its first outcome
   * counts.
   */
  private record FutureCallback(CompletableFuture<Void> published)
      implements PublishAcknowledgmentCallback {

    @Override
    public void onPublishSuccess() {
      published.complete(null);
    }

    @Override
    public void onPublishFailure(Throwable cause) {
      // This either wakes a get() that is blocked, making it throw an ExecutionException, or lets
      // the whenComplete listener requeue the consumed message.
      published.completeExceptionally(cause);
    }
  }
}
