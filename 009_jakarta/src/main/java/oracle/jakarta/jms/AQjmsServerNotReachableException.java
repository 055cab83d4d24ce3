package oracle.jakarta.jms;

import jakarta.jms.JMSException;

/**
 * This Exception class is returned when the server is not reachable.
 */

public
class   AQjmsServerNotReachableException extends JMSException
{
  /**
   * The error code is carried as the JMS error code string.
   */
  AQjmsServerNotReachableException(String reason, int ora_error_code)
  {
    // The numeric code is converted to its decimal string form.
    super(reason, Integer.toString(ora_error_code));
  }
}
