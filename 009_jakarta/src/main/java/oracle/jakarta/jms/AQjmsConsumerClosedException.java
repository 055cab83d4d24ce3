package oracle.jakarta.jms;

import jakarta.jms.JMSException;

/**
 * The AQjmsConsumerClosedException can be thrown when a method is invoked on
 * a consumer or producer which is unexpectedly closed due to some background error,
 * or when a consumer with a registered message listener is closed due
 * to some exception.
 */
public class AQjmsConsumerClosedException extends JMSException
{

    /**
     * Constructs an AQjmsConsumerClosedException with reason string and the
     * Oracle error code.
     */
    AQjmsConsumerClosedException(String reason, int ora_error_code)
    {
        // The Oracle error number is carried as the JMS error code string, for example 24035
        // becomes "24035".
        super( reason, Integer.toString(ora_error_code));
    }

}
