package oracle.jakarta.AQ;

/**
 * A message of the AQ Java API: a raw or an object payload with its message property and, once
 * enqueued or dequeued, its message id.
 */
public interface AQMessage
{
  public byte[] getMessageId() throws AQException;

  public AQRawPayload getRawPayload() throws AQException;

  public void setRawPayload(AQRawPayload message_payload) throws AQException;

  public AQObjectPayload getObjectPayload() throws AQException;

  public void setObjectPayload(AQObjectPayload message_payload) throws AQException;

  public AQMessageProperty getMessageProperty() throws AQException;

  public void setMessageProperty(AQMessageProperty property) throws AQException;
}
