package oracle.jakarta.AQ;

/**
 * A driver that AQDriverManager holds: it tells whether it can use a connection object and opens
 * an AQSession on it.
 */
public interface AQDriver
{
  public AQSession createAQSession(Object conn) throws AQException;

  public boolean acceptsObject(Object conn) throws AQException;
}
