/*
 * Each constant builds one converter from a header name, a value class, an XMLMessage getter and
 * an optional XMLMessage setter, then tunes it with chained options for endpoint defaults,
 * coercion and expression support. The enum constructor gives every converter a reference back to
 * its own constant, so a converter can tell which header it serves. DELIVERY_COUNT, DESTINATION,
 * IS_DISCARD_INDICATION, IS_REDELIVERED, RECEIVE_TIMESTAMP and REPLICATION_GROUP_MESSAGE_ID pass
 * null as the setter. Each converter is created once, when the enum loads, and is shared by every
 * caller of getConverter.
 */
package com.jalverex.connector.sapis.smf;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.converter.CamelSmfHeaderConverter;
import com.jalverex.connector.sapis.converter.ComplexCamelSmfHeaderConverter;
import com.jalverex.connector.sapis.converter.DestinationCamelSmfHeaderMapper;
import com.jalverex.connector.sapis.converter.SimpleCamelSmfHeaderConverter;
import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.ReplicationGroupMessageId;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.User_Cos;
import com.solacesystems.jcsmp.XMLMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps each SMF message header to the converter that moves it between Camel and SMF messages.
 */
public enum SmfMessageHeader {
  /**
   * The endpoint getter supplies a configured value for this header, and the expression flag is
   * set on this constant as well as on APPLICATION_MESSAGE_TYPE, CORRELATION_ID, SENDER_ID and
   * USER_PROPERTIES.
   */
  APPLICATION_MESSAGE_ID(new SimpleCamelSmfHeaderConverter<String>(SmfConstants.APPLICATION_MESSAGE_ID, String.class,
      XMLMessage::getApplicationMessageId, XMLMessage::setApplicationMessageId)
      .withEndpointGetter(SolacePubSubPlusEndpoint::getApplicationMessageId)
      .withEndpointExpressionSupported(true)),
  APPLICATION_MESSAGE_TYPE(new SimpleCamelSmfHeaderConverter<String>(SmfConstants.APPLICATION_MESSAGE_TYPE, String.class,
      XMLMessage::getApplicationMessageType, XMLMessage::setApplicationMessageType)
      .withEndpointGetter(SolacePubSubPlusEndpoint::getApplicationMessageType)
      .withEndpointExpressionSupported(true)),
  /**
   * On the SMF side the value is a User_Cos, but the consumer coerces it to Integer, and the
   * endpoint default comes from getCosValue rather than from a User_Cos.
   */
  CLASS_OF_SERVICE(
      new SimpleCamelSmfHeaderConverter<User_Cos>(SmfConstants.COS, User_Cos.class, XMLMessage::getCos, XMLMessage::setCos)
          .withConsumerCoercedType(Integer.class)
          .withEndpointGetter(SolacePubSubPlusEndpoint::getCosValue)),
  CORRELATION_ID(
      new SimpleCamelSmfHeaderConverter<String>(SmfConstants.CORRELATION_ID, String.class, XMLMessage::getCorrelationId,
          XMLMessage::setCorrelationId)
          .withEndpointGetter(SolacePubSubPlusEndpoint::getCorrelationId)
          .withEndpointExpressionSupported(true)),
  /**
   * Declared with the primitive int.class while the type parameter is Integer, and it passes no
   * setter.
   */
  DELIVERY_COUNT(
      new SimpleCamelSmfHeaderConverter<Integer>(SmfConstants.DELIVERY_COUNT, int.class, XMLMessage::getDeliveryCount,
          null)),
  /**
   * One converter covers two header names, with DestinationCamelSmfHeaderMapper splitting the
   * Destination into its endpoint type and name. No setter is passed, unlike REPLY_TO, which uses
   * the same mapper with setReplyTo.
   */
  DESTINATION(new ComplexCamelSmfHeaderConverter<>(new HashSet<>(
      Arrays.asList(SmfConstants.DESTINATION_ENDPOINT_TYPE, SmfConstants.DESTINATION)), Destination.class,
      XMLMessage::getDestination, null, new DestinationCamelSmfHeaderMapper(SmfConstants.DESTINATION_ENDPOINT_TYPE,
      SmfConstants.DESTINATION))),
  EXPIRATION(new SimpleCamelSmfHeaderConverter<Long>(SmfConstants.EXPIRATION, Long.class, XMLMessage::getExpiration,
      XMLMessage::setExpiration)),
  HTTP_CONTENT_ENCODING(
      new SimpleCamelSmfHeaderConverter<String>(SmfConstants.HTTP_CONTENT_ENCODING, String.class,
          XMLMessage::getHTTPContentEncoding, XMLMessage::setHTTPContentEncoding)),
  HTTP_CONTENT_TYPE(new SimpleCamelSmfHeaderConverter<String>(SmfConstants.HTTP_CONTENT_TYPE, String.class,
      XMLMessage::getHTTPContentType, XMLMessage::setHTTPContentType)),
  IS_DISCARD_INDICATION(
      new SimpleCamelSmfHeaderConverter<Boolean>(SmfConstants.IS_DISCARD_INDICATION, Boolean.class,
          XMLMessage::getDiscardIndication, null)),
  /**
   * A default setter value of true is the only one given among these constants.
   */
  IS_DMQ_ELIGIBLE(new SimpleCamelSmfHeaderConverter<Boolean>(SmfConstants.IS_DMQ_ELIGIBLE, Boolean.class,
      XMLMessage::isDMQEligible, XMLMessage::setDMQEligible)
      .withEndpointGetter(SolacePubSubPlusEndpoint::isDmqEligible)
      .withDefaultSmfSetterValue(true)),
  IS_ELIDING_ELIGIBLE(
      new SimpleCamelSmfHeaderConverter<Boolean>(SmfConstants.IS_ELIDING_ELIGIBLE, Boolean.class,
          XMLMessage::isElidingEligible,
          XMLMessage::setElidingEligible)
          .withEndpointGetter(SolacePubSubPlusEndpoint::isElidingEligible)),
  IS_REDELIVERED(new SimpleCamelSmfHeaderConverter<Boolean>(SmfConstants.IS_REDELIVERED, Boolean.class,
      XMLMessage::getRedelivered, null)),
  IS_REPLY_MESSAGE(new SimpleCamelSmfHeaderConverter<Boolean>(SmfConstants.IS_REPLY_MESSAGE, Boolean.class,
      XMLMessage::isReplyMessage,
      XMLMessage::setAsReplyMessage).withEndpointGetter(SolacePubSubPlusEndpoint::isReply)),
  PRIORITY(new SimpleCamelSmfHeaderConverter<Integer>(SmfConstants.PRIORITY, Integer.class, XMLMessage::getPriority,
      XMLMessage::setPriority)
      .withEndpointGetter(SolacePubSubPlusEndpoint::getPriority)),
  RECEIVE_TIMESTAMP(new SimpleCamelSmfHeaderConverter<Long>(SmfConstants.RECEIVE_TIMESTAMP, Long.class,
      XMLMessage::getReceiveTimestamp, null)),
  /**
   * The consumer coerces the ReplicationGroupMessageId to a String, and no setter is passed.
   */
  REPLICATION_GROUP_MESSAGE_ID(
      new SimpleCamelSmfHeaderConverter<ReplicationGroupMessageId>(SmfConstants.REPLICATION_GROUP_MESSAGE_ID,
          ReplicationGroupMessageId.class,
          XMLMessage::getReplicationGroupMessageId, null).withConsumerCoercedType(String.class)),
  /**
   * The mapper gets two endpoint getters, one for the reply-to endpoint type and one for the
   * destination, because this header spans two names.
   */
  REPLY_TO(new ComplexCamelSmfHeaderConverter<>(new HashSet<>(
      Arrays.asList(SmfConstants.REPLY_TO_ENDPOINT_TYPE, SmfConstants.REPLY_TO_DESTINATION)), Destination.class,
      XMLMessage::getReplyTo,
      XMLMessage::setReplyTo, new DestinationCamelSmfHeaderMapper(SmfConstants.REPLY_TO_ENDPOINT_TYPE,
      SmfConstants.REPLY_TO_DESTINATION)
      .withEndpointGetters(SolacePubSubPlusEndpoint::getReplyToEndpointType,
          SolacePubSubPlusEndpoint::getReplyToDestination))),
  SENDER_ID(new SimpleCamelSmfHeaderConverter<String>(SmfConstants.SENDER_ID, String.class,
      XMLMessage::getSenderId, XMLMessage::setSenderId)
      .withEndpointGetter(SolacePubSubPlusEndpoint::getSenderId)
      .withEndpointExpressionSupported(true)),
  SENDER_TIMESTAMP(new SimpleCamelSmfHeaderConverter<Long>(SmfConstants.SENDER_TIMESTAMP, Long.class,
      XMLMessage::getSenderTimestamp,
      XMLMessage::setSenderTimestamp)
      .withEndpointGetter(SolacePubSubPlusEndpoint::getSenderTimestamp)),
  SEQUENCE_NUMBER(new SimpleCamelSmfHeaderConverter<Long>(SmfConstants.SEQUENCE_NUMBER, Long.class,
      XMLMessage::getSequenceNumber,
      XMLMessage::setSequenceNumber).withEndpointGetter(SolacePubSubPlusEndpoint::getSequenceNumber)),
  TIME_TO_LIVE(new SimpleCamelSmfHeaderConverter<Long>(SmfConstants.TIME_TO_LIVE, Long.class,
      XMLMessage::getTimeToLive,
      XMLMessage::setTimeToLive).withEndpointGetter(SolacePubSubPlusEndpoint::getTtl)),
  /**
   * The endpoint getter wraps non-null user properties in a new HashMap, so adding or removing
   * entries in the result leaves the endpoint's map unchanged, and a null map is passed through as
   * null. The consumer coerces values to SDT_MAP's coerced type, Map.
   */
  USER_PROPERTIES(
      new SimpleCamelSmfHeaderConverter<SDTMap>(SmfConstants.USER_PROPERTIES, SDTMap.class, XMLMessage::getProperties,
          XMLMessage::setProperties).withConsumerCoercedType(SDTType.SDT_MAP.getCoercedType())
          .withEndpointGetter(ep -> ep.getUserProperties() != null ? new HashMap<>(ep.getUserProperties())
              : ep.getUserProperties())
          .withReadFromExchangeProperty(true).withEndpointExpressionSupported(true));

  /**
   * The single converter instance for this header, fixed when the constant is built.
   */
  private final CamelSmfHeaderConverter converter;

  SmfMessageHeader(CamelSmfHeaderConverter converter) {
    this.converter = converter;
    // Set after the field is assigned so the converter's back-reference points at the constant
    // that owns it.
    this.converter.setSmfMessageHeader(this);
  }

  public CamelSmfHeaderConverter getConverter() {
    return converter;
  }
}
