/*
 * Holds the string names under which SMF message headers are read and written. The header enum
 * builds its converters from these names rather than repeating the literals, so renaming one here
 * renames that header everywhere it is used.
 */
package com.jalverex.connector.sapis.smf;

/**
 * Exposes the SMF message header names as constants.
 */
public final class SmfConstants {
  public static final String APPLICATION_MESSAGE_ID = "ApplicationMessageId";
  public static final String APPLICATION_MESSAGE_TYPE = "ApplicationMessageType";
  public static final String CORRELATION_ID = "CorrelationId";
  public static final String COS = "CoS";
  public static final String DELIVERY_COUNT = "DeliveryCount";
  public static final String DESTINATION = "Destination";
  /**
   * Paired with DESTINATION in one converter, so the destination travels as two header values: its
   * endpoint type and its name.
   */
  public static final String DESTINATION_ENDPOINT_TYPE = "DestinationEndpointType";
  public static final String SEQUENCE_NUMBER = "SequenceNumber";
  public static final String EXPIRATION = "Expiration";
  public static final String PRIORITY = "Priority";
  public static final String SENDER_ID = "SenderId";
  public static final String SENDER_TIMESTAMP = "SenderTimestamp";
  public static final String TIME_TO_LIVE = "TimeToLive";
  public static final String IS_DISCARD_INDICATION = "IsDiscardIndication";
  public static final String IS_DMQ_ELIGIBLE = "IsDMQEligible";
  public static final String IS_ELIDING_ELIGIBLE = "IsElidingEligible";
  public static final String IS_REDELIVERED = "IsRedelivered";
  public static final String IS_REPLY_MESSAGE = "IsReplyMessage";
  public static final String HTTP_CONTENT_ENCODING = "HttpContentEncoding";
  public static final String HTTP_CONTENT_TYPE = "HttpContentType";
  /**
   * Names the header for the message's user property map, which the matching converter also reads
   * from an exchange property.
   */
  public static final String USER_PROPERTIES = "UserProperties";
  public static final String RECEIVE_TIMESTAMP = "ReceiveTimestamp";
  public static final String REPLICATION_GROUP_MESSAGE_ID = "ReplicationGroupMessageId";
  /**
   * Paired with REPLY_TO_DESTINATION in the same way that DESTINATION_ENDPOINT_TYPE is paired with
   * DESTINATION.
   */
  public static final String REPLY_TO_ENDPOINT_TYPE = "ReplyToEndpointType";
  public static final String REPLY_TO_DESTINATION = "ReplyToDestination";

  /**
   * Private so the class serves only as a holder of constants and is never instantiated.
   */
  private SmfConstants() {
  }
}
