/*
 * JMSException subclass that wraps SQL, AQ, XA and JSON failures. Each constructor copies the
 * message, turns a numeric code into the JMS string error code where one exists, and records the
 * underlying throwable as cause and usually as linked exception. getErrorNumber parses that string
 * back.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import java.sql.SQLException;

import javax.transaction.xa.XAException;

import oracle.jakarta.AQ.AQException;
import oracle.sql.json.OracleJsonException;

public class AQjmsException extends JMSException
{
  AQjmsException(String s, int ora_error_code)
  {
    super(s, Integer.toString(ora_error_code));
  }

  /**
   * A Throwable that is not an Exception, such as an Error, becomes only the cause, because the
   * linked exception must be an Exception.
   */
  AQjmsException(String s, Throwable linked_ex)
  {
    super(s);

    if (linked_ex instanceof Exception)
      setLinkedException((Exception)linked_ex);

    initCause(linked_ex);
  }

  AQjmsException(String s, int ora_error_code, Throwable linked_ex)
  {
    super(s, Integer.toString(ora_error_code));

    if (linked_ex instanceof Exception)
      setLinkedException((Exception)linked_ex);

    initCause(linked_ex);
  }

  AQjmsException(SQLException linked_ex)
  {
    super(linked_ex.getMessage(), Integer.toString(linked_ex.getErrorCode()));

    setLinkedException(linked_ex);
    initCause(linked_ex);
  }

  AQjmsException(AQException aq_ex)
  {
    super(aq_ex.getMessage(), Integer.toString(aq_ex.getErrorCode()));

    // The linked exception is the AQException's next exception, not the AQException itself, which
    // is kept as the cause.
    setLinkedException(aq_ex.getNextException());
    initCause(aq_ex);
  }

  AQjmsException(XAException xa_ex)
  {
    super(xa_ex.getMessage(), Integer.toString(xa_ex.errorCode));

    setLinkedException(xa_ex);
    initCause(xa_ex);
  }

  AQjmsException(OracleJsonException json_ex)
  {
    super(json_ex.getMessage());
    setLinkedException(json_ex);
    initCause(json_ex);
  }

  /**
   * A missing code makes parseInt(null) throw NumberFormatException, so messages built without a
   * code, such as those from JSON errors, report 0, as would any non-numeric code.
   */
  public int getErrorNumber() {
    int errCode = 0;
    
    try {
      errCode = Integer.parseInt(getErrorCode());
    } catch (NumberFormatException nfe) {
      // The error code may be missing or not numeric.

      errCode = 0;
    }

    return errCode;
  }
}
