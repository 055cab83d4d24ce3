package oracle.jakarta.AQ;

/**
 * A message of the AQ Java API: a raw or an object payload with its message property.
 */
public interface AQMessage
{
  public AQRawPayload getRawPayload() throws AQException;

  public AQObjectPayload getObjectPayload() throws AQException;

  public AQMessageProperty getMessageProperty() throws AQException;
}
