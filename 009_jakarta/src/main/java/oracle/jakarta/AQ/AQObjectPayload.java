package oracle.jakarta.AQ;

/**
 * Object (ADT) payload of an AQ message.
 */
public interface AQObjectPayload
{
  public void setPayloadData(Object object_data) throws AQException;

  public Object getPayloadData() throws AQException;
}
