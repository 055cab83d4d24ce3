/*
 * A JMSException whose error code string holds the Oracle error number given.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;

public class AQjmsDestinationClosedException extends JMSException
{
  AQjmsDestinationClosedException(String reason, int ora_error_code)
  {
    super(reason, Integer.toString(ora_error_code));
  }
}
