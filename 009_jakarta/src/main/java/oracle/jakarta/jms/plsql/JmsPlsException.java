package oracle.jakarta.jms.plsql;

/**
 * Base of the errors the PL/SQL JMS handlers report: it carries the error number that
 * ExceptionHandler.getErrorCode hands back to the PL/SQL caller.
 */
public class JmsPlsException extends Exception
{
    /**
     * Only the constructor assigns it, so the code stays as given at construction.
     */
    private int errorCode;

    public JmsPlsException(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
