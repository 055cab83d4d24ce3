package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import oracle.jdbc.OracleData;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

/**
 * This class implements the <code>AdtMessage</code> interface: a message
 * whose payload is an Oracle object type, held as a CustomDatum, ORAData or
 * OracleData object. Such a message carries no JMS header part and no user
 * properties in the database.
 */
public class AQjmsAdtMessage
       extends AQjmsMessage
       implements AdtMessage
{
  /**
   * Holds a CustomDatum, ORAData or OracleData, or null once clearBody has run.
   */
  private Object m_payload = null;

  AQjmsAdtMessage(AQjmsSession session, CustomDatum payload)
  {
    super(session, false);
    m_payload = payload;
    // A new ADT message starts with a body that can be read and written (mode 2).
    access_mode = 2;
  }

  AQjmsAdtMessage(AQjmsSession session, ORAData payload)
  {
    super(session, false);
    m_payload = payload;
    access_mode = 2;
  }

  AQjmsAdtMessage(AQjmsSession session, OracleData payload)
  {
    super(session, false);
    m_payload = payload;
    access_mode = 2;
  }

  public void setAdtPayload(CustomDatum adt_payload) throws JMSException
  {
    setPayload(adt_payload);
  }

  public void setAdtPayload(OracleData adt_payload) throws JMSException
  {
    setPayload(adt_payload);
  }

  public void setAdtPayload(ORAData adt_payload) throws JMSException
  {
    setPayload(adt_payload);
  }

  public Object getAdtPayload() throws JMSException
  {
    return m_payload;
  }

  public void clearBody() throws JMSException
  {
    m_payload = null;
    setAccessMode(2);
  }

  /**
   * A null payload converts to any class. A payload that is not an instance of c fails with a
   * message format error, not a ClassCastException.
   */
  public <T> T getBody(Class<T> c) throws JMSException
  {
    if (m_payload == null)
      return null;
    if (!c.isInstance(m_payload))
      AQjmsError.throwMsgFormatEx(161, c.getName());
    return c.cast(m_payload);
  }

  public boolean isBodyAssignableTo(Class c) throws JMSException
  {
    return m_payload == null || c.isInstance(m_payload);
  }

  /**
   * Every setAdtPayload overload comes here, so a read-only body refuses a new payload until
   * clearBody makes it writable again.
   */
  private void setPayload(Object payload) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    m_payload = payload;
  }
}
