package oracle.jakarta.jms;

import jakarta.jms.JMSException;

/**      
 * An exception thrown by the parser when a parsing error is      
 * encountered.
 */

public class AQjmsParseException
  extends JMSException
{
   AQjmsParseException(String reason, int ora_error_code)
   {
      // The ORA error number is stored as the JMS error code string.
      super(reason, Integer.toString(ora_error_code));
   }
}
