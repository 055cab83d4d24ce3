/*
 * Holds an object message body as bytes: setObject serializes the object at once, and getObject
 * deserializes those bytes again on each call, looking classes up through the context class loader
 * first, or returns them as UTF-8 text when the message came from an XML receive. Received
 * messages take their bytes from a queue container or a plain byte array. For sending,
 * getMessageCont and getGenMessageCont put the bytes into a container, and when
 * AQjmsUtil.populateBytesContainer sets the write-later flag, writeLob writes the bytes for the
 * given message id.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.ObjectMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import oracle.jdbc.OracleData;

/**
 * This class implements the Jakarta JMS <code>ObjectMessage</code> interface.
 * The body is the Java serialization of the object, taken when the object is
 * set. A message received by a consumer set to XML receive carries the object
 * as XML text, and its object is that text.
 */
public class AQjmsObjectMessage
       extends AQjmsMessage
       implements ObjectMessage
{
  /**
   * Serialized body; null means no body, and getObject treats null and a zero-length array alike,
   * returning null.
   */
  private byte[] m_bytesData = null;
  /**
   * True only for a message built from a receive with xmlReceive set; setObject and clearBody put
   * it back to false.
   */
  private boolean m_xmlBody = false;

  /**
   * Message built for sending; access mode 2 is the same mode that clearBody sets.
   */
  AQjmsObjectMessage(AQjmsSession session)
  {
    super(session, true);
    access_mode = 2;
  }

  AQjmsObjectMessage(AQjmsSession session, Serializable payload)
    throws JMSException
  {
    super(session, true);
    access_mode = 2;
    setObject(payload);
  }

  /**
   * Builds a AQjmsObjectMessage with an empty body from a header message.
   */
  AQjmsObjectMessage(AQjmsMessage headerMsg)
  {
    // Takes only the header, so m_bytesData stays null and getObject returns null until setObject
    // is called.
    super(headerMsg);
  }

  /**
   * A SQLException raised while the length, LOB or raw bytes of the container are read is wrapped
   * in an AQjmsException.
   */
  AQjmsObjectMessage(AQjmsSession session, AQjmsObjectMessage_C msgCont,
                     boolean xmlReceive)
    throws JMSException
  {
    super(session, true);
    try
    {
      header_ext = msgCont.getHeader();
      m_bytesData = AQjmsUtil.getBytesData(msgCont.getBytesLen(),
                                           msgCont.getBytesLob(),
                                           msgCont.getBytesRaw());
    }
    catch (SQLException sql_ex)
    {
      throw new AQjmsException(sql_ex);
    }
    m_xmlBody = xmlReceive;
    // Received messages get access mode 0, while new ones get 2.
    access_mode = 0;
  }

  /**
   * No XML flag is taken here, so getObject always deserializes the bytes of a message built this
   * way.
   */
  AQjmsObjectMessage(AQjmsSession session, AQjmsGenMessage_C msgCont)
    throws JMSException
  {
    super(session, true);
    try
    {
      header_ext = msgCont.getHeader();
      m_bytesData = AQjmsUtil.getBytesData(msgCont.getBytesLen(),
                                           msgCont.getBytesLob(),
                                           msgCont.getBytesRaw());
    }
    catch (SQLException sql_ex)
    {
      throw new AQjmsException(sql_ex);
    }
    access_mode = 0;
  }

  /**
   * Builds a received message from the body bytes of a sharded queue.
   */
  AQjmsObjectMessage(AQjmsSession session, byte[] payload, boolean xmlReceive)
  {
    super(session, true);
    m_bytesData = payload;
    m_xmlBody = xmlReceive;
    access_mode = 0;
  }

  /**
   * Serializes the whole object graph into a new array now, so later changes to the object are not
   * carried by the message; a null object only drops the bytes.
   */
  public void setObject(Serializable object) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    if (object == null)
    {
      m_bytesData = null;
      return;
    }
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(object);
      oos.close();
      m_bytesData = bos.toByteArray();
    }
    catch (IOException e)
    {
      // Also reached for a NotSerializableException, which ObjectOutputStream throws when an
      // object in the graph is not serializable.
      AQjmsError.throwEx(157, e);
    }
    m_xmlBody = false;
  }

  public Serializable getObject() throws JMSException
  {
    if (isLargeBody())
      invalidReadWithStreaming("getObject");
    if (m_bytesData == null || m_bytesData.length == 0)
      return null;
    try
    {
      // An XML body goes back as a String, which is itself Serializable, and no deserialization
      // takes place.
      if (m_xmlBody)
        return new String(m_bytesData, "UTF-8");
      // A new stream is opened on every call, so each getObject returns a separate copy of the
      // object.
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(m_bytesData))
      {
        // classes of the application are found through the context class loader
        protected Class resolveClass(java.io.ObjectStreamClass desc)
          throws IOException, ClassNotFoundException
        {
          // The context class loader is tried first; when it is null or cannot find the class, the
          // default resolution of ObjectInputStream is used.
          ClassLoader cl = Thread.currentThread().getContextClassLoader();
          if (cl != null)
          {
            try
            {
              return Class.forName(desc.getName(), false, cl);
            }
            catch (ClassNotFoundException e)
            {
            }
          }
          return super.resolveClass(desc);
        }
      };
      return (Serializable) ois.readObject();
    }
    catch (ClassNotFoundException e)
    {
      // InvalidClassException and UnsupportedEncodingException are subclasses of IOException, so
      // their handlers must come before the general IOException one.
      AQjmsError.throwEx(109, e.getMessage());
    }
    catch (InvalidClassException e)
    {
      AQjmsError.throwEx(156, e.getMessage());
    }
    catch (UnsupportedEncodingException e)
    {
      AQjmsError.throwEx(157, e);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return null;
  }

  public void clearBody() throws JMSException
  {
    m_bytesData = null;
    m_xmlBody = false;
    setAccessMode(2);
  }

  /**
   * Goes through getObject, so a null body returns null for any class, and an object that is not
   * an instance of c raises a format error that names c.
   */
  public <T> T getBody(Class<T> c) throws JMSException
  {
    Serializable obj = getObject();
    if (obj == null)
      return null;
    if (!c.isInstance(obj))
      AQjmsError.throwMsgFormatEx(161, c.getName());
    return c.cast(obj);
  }

  /**
   * Deserializes the whole body just to test the type; an empty body counts as assignable to any
   * class.
   */
  public boolean isBodyAssignableTo(Class c) throws JMSException
  {
    Serializable obj = getObject();
    return obj == null || c.isInstance(obj);
  }

  @Override
  OracleData getMessageCont(AQjmsSession sess, boolean useTemporaryLob,
                            boolean isBulkEnqueue) throws JMSException
  {
    AQjmsObjectMessage_C cont = new AQjmsObjectMessage_C();
    boolean[] writeLobFlag = new boolean[1];
    // Same fill as getGenMessageCont, with the same type code 4; writeLobFlag is an out parameter
    // that populateBytesContainer sets when the bytes must be written after the enqueue.
    m_tempLob = AQjmsUtil.populateBytesContainer(cont, 4, header_ext,
                                                 m_bytesData, sess,
                                                 useTemporaryLob, writeLobFlag,
                                                 isBulkEnqueue);
    setWriteLobLater(writeLobFlag[0]);
    return cont;
  }

  @Override
  AQjmsGenMessage_C getGenMessageCont(AQjmsSession sess, boolean useTemporaryLob,
                                      boolean isBulkEnqueue) throws JMSException
  {
    AQjmsGenMessage_C cont = new AQjmsGenMessage_C();
    boolean[] writeLobFlag = new boolean[1];
    m_tempLob = AQjmsUtil.populateBytesContainer(cont, 4, header_ext,
                                                 m_bytesData, sess,
                                                 useTemporaryLob, writeLobFlag,
                                                 isBulkEnqueue);
    setWriteLobLater(writeLobFlag[0]);
    return cont;
  }

  @Override
  void writeLob(AQjmsSession sess, AQjmsDestination dest, byte[] msgid,
                boolean isAnydataDest) throws JMSException
  {
    // Writes only when the container fill left the bytes for later.
    if (m_writeLobLater)
      AQjmsUtil.writeBlob(m_bytesData, sess, dest, msgid, isAnydataDest);
  }

  @Override
  byte[] getBytesCont() throws JMSException
  {
    // Returns the field itself, not a copy.
    return m_bytesData;
  }
}
