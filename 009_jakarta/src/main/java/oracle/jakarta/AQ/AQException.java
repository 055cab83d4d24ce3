package oracle.jakarta.AQ;

/**
 * Error raised by the AQ Java API. It carries the AQ error number and, where one caused it, the
 * exception that came before it in the chain.
 */
public class AQException extends Exception
{
  private int error_code;
  private Exception next_ex;

  public AQException(int aq_error_code, String message)
  {
    super(message);
    error_code = aq_error_code;
  }

  public AQException(int aq_error_code, String message, Exception linked_ex)
  {
    super(message, linked_ex);
    error_code = aq_error_code;
    // The same exception is the cause, so getCause and getNextException agree. Both are null with
    // the two-argument constructor.
    next_ex = linked_ex;
  }

  public int getErrorCode()
  {
    return error_code;
  }

  public Exception getNextException()
  {
    return next_ex;
  }
}
