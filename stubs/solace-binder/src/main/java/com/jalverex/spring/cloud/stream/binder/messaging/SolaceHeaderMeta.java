// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.messaging;

import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.ReplicationGroupMessageId;
import com.solacesystems.jcsmp.XMLMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.springframework.lang.Nullable;

/**
 * A broker message header as the binder maps it to and from a Spring message header: its type,
 * how it is read from a received message and, when a producer may set it, how it is written.
 */
public final class SolaceHeaderMeta<T> {

  /**
   * Every broker header, keyed by its Spring message header name.
   */
  public static final Map<String, SolaceHeaderMeta<?>> META;

  static {
    Map<String, SolaceHeaderMeta<?>> meta = new LinkedHashMap<>();
    meta.put("solace_applicationMessageId", new SolaceHeaderMeta<>(String.class,
        XMLMessage::getApplicationMessageId, XMLMessage::setApplicationMessageId));
    meta.put("solace_applicationMessageType", new SolaceHeaderMeta<>(String.class,
        XMLMessage::getApplicationMessageType, XMLMessage::setApplicationMessageType));
    meta.put("solace_correlationId", new SolaceHeaderMeta<>(String.class,
        XMLMessage::getCorrelationId, XMLMessage::setCorrelationId));
    meta.put("solace_senderId", new SolaceHeaderMeta<>(String.class,
        XMLMessage::getSenderId, XMLMessage::setSenderId));
    meta.put("solace_httpContentEncoding", new SolaceHeaderMeta<>(String.class,
        XMLMessage::getHTTPContentEncoding, XMLMessage::setHTTPContentEncoding));
    meta.put("solace_dmqEligible", new SolaceHeaderMeta<>(Boolean.class,
        XMLMessage::isDMQEligible, XMLMessage::setDMQEligible));
    meta.put("solace_expiration", new SolaceHeaderMeta<>(Long.class,
        XMLMessage::getExpiration, XMLMessage::setExpiration));
    meta.put("solace_timeToLive", new SolaceHeaderMeta<>(Long.class,
        XMLMessage::getTimeToLive, XMLMessage::setTimeToLive));
    meta.put("solace_priority", new SolaceHeaderMeta<>(Integer.class,
        XMLMessage::getPriority, XMLMessage::setPriority));
    meta.put("solace_replyTo", new SolaceHeaderMeta<>(Destination.class,
        XMLMessage::getReplyTo, XMLMessage::setReplyTo));
    meta.put("solace_isReply", new SolaceHeaderMeta<>(Boolean.class,
        XMLMessage::isReplyMessage, XMLMessage::setAsReplyMessage));
    meta.put("solace_senderTimestamp", new SolaceHeaderMeta<>(Long.class,
        XMLMessage::getSenderTimestamp, XMLMessage::setSenderTimestamp));
    meta.put("solace_sequenceNumber", new SolaceHeaderMeta<>(Long.class,
        XMLMessage::getSequenceNumber, XMLMessage::setSequenceNumber));
    meta.put("solace_deliveryCount", new SolaceHeaderMeta<>(Integer.class,
        XMLMessage::getDeliveryCount, null));
    meta.put("solace_destination", new SolaceHeaderMeta<>(Destination.class,
        XMLMessage::getDestination, null));
    meta.put("solace_discardIndication", new SolaceHeaderMeta<>(Boolean.class,
        XMLMessage::getDiscardIndication, null));
    meta.put("solace_receiveTimestamp", new SolaceHeaderMeta<>(Long.class,
        XMLMessage::getReceiveTimestamp, null));
    meta.put("solace_redelivered", new SolaceHeaderMeta<>(Boolean.class,
        XMLMessage::getRedelivered, null));
    meta.put("solace_replicationGroupMessageId", new SolaceHeaderMeta<>(
        ReplicationGroupMessageId.class, XMLMessage::getReplicationGroupMessageId, null));
    META = Map.copyOf(meta);
  }

  private final Class<T> type;
  private final Function<XMLMessage, T> reader;
  @Nullable
  private final BiConsumer<XMLMessage, T> writer;

  private SolaceHeaderMeta(Class<T> type, Function<XMLMessage, T> reader,
      @Nullable BiConsumer<XMLMessage, T> writer) {
    this.type = type;
    this.reader = reader;
    this.writer = writer;
  }

  public Class<T> getType() {
    return type;
  }

  /**
   * The header's value on a received message; null when unset or not supported by the message.
   */
  @Nullable
  public T read(XMLMessage message) {
    try {
      return reader.apply(message);
    } catch (UnsupportedOperationException e) {
      return null;
    }
  }

  /**
   * Sets the header on a message to send, unless a producer may not set it or the value has
   * another type.
   */
  public void write(XMLMessage message, Object value) {
    if (writer != null && type.isInstance(value)) {
      writer.accept(message, type.cast(value));
    }
  }
}
