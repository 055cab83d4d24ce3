package oracle.jakarta.jms;

import javax.transaction.xa.XAException;

/**
 * An XAException that carries a message and keeps the linked exception
 * as its cause.
 *
 */

public class AQjmsXAException extends XAException
{
  /**
   * The linked exception becomes the cause, so it shows up in stack traces and getCause.
   */
  public AQjmsXAException(Throwable linkedException, String message)
  {
    super(message);
    this.initCause(linkedException);
  }

}
