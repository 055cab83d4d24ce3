/*
 * Invalid-id failure carrying ERROR_INVALID_ID, returned by getErrorCode without being recorded.
 */
package oracle.jakarta.jms.plsql;

public class InvalidIdException extends JmsPlsException
{
    public InvalidIdException()
    {
        super(Constants.ERROR_INVALID_ID);
    }
}
