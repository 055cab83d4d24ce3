// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** Headers and settlement of a message; unset String and Long headers read null. */
public interface XMLMessage {
    enum Outcome {
        ACCEPTED, FAILED, REJECTED
    }

    String getApplicationMessageId();

    void setApplicationMessageId(String value);

    String getApplicationMessageType();

    void setApplicationMessageType(String value);

    String getCorrelationId();

    void setCorrelationId(String value);

    String getSenderId();

    void setSenderId(String value);

    String getHTTPContentEncoding();

    void setHTTPContentEncoding(String value);

    String getHTTPContentType();

    void setHTTPContentType(String value);

    User_Cos getCos();

    void setCos(User_Cos cos);

    /** 1 on the first delivery of a spooled message, one more on each redelivery. */
    int getDeliveryCount();

    Destination getDestination();

    Destination getReplyTo();

    void setReplyTo(Destination replyTo);

    long getExpiration();

    void setExpiration(long expiration);

    long getTimeToLive();

    void setTimeToLive(long timeToLive);

    Long getSenderTimestamp();

    void setSenderTimestamp(long senderTimestamp);

    Long getSequenceNumber();

    void setSequenceNumber(long sequenceNumber);

    boolean getDiscardIndication();

    boolean getRedelivered();

    boolean isDMQEligible();

    void setDMQEligible(boolean dmqEligible);

    boolean isElidingEligible();

    void setElidingEligible(boolean elidingEligible);

    boolean isReplyMessage();

    void setAsReplyMessage(boolean replyMessage);

    int getPriority();

    void setPriority(int priority);

    long getReceiveTimestamp();

    ReplicationGroupMessageId getReplicationGroupMessageId();

    SDTMap getProperties();

    void setProperties(SDTMap properties);

    String getMessageId();

    /** Removes a message received on a client-ack flow from its endpoint; does nothing otherwise. */
    void ackMessage();

    /**
     * Settles a message received on a client-ack flow: ACCEPTED removes it, FAILED gives it back
     * for redelivery, REJECTED drops it. Outcomes other than ACCEPTED must be required by the flow.
     */
    void settle(Outcome outcome) throws JCSMPException;

    void setCorrelationKey(Object correlationKey);

    void setDeliveryMode(DeliveryMode deliveryMode);
}
