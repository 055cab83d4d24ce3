/*
 * Holds a stream message body as a serialized Java object stream and moves it between a write-only
 * and a read-only state. Write methods box each value and append it to an ObjectOutputStream over
 * an in-memory buffer. reset, or a received body, turns those bytes into a filtered
 * ObjectInputStream. Each read method first peeks the next object into a one-value pending slot,
 * converts it, and only then consumes it, so a failed conversion leaves the same value for the
 * next read. The payload methods pass the flushed bytes to container and LOB helpers for enqueue.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.StreamMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import oracle.jdbc.OracleData;

/**
 * This class implements the Jakarta JMS <code>StreamMessage</code> interface.
 * <P>
 * The body is a Java object stream: every value is written as its boxed
 * object, and a byte array as one byte[] object. The stream therefore starts
 * with the 4-byte object stream header even when it holds no value; the
 * stream handler of the database reads the same form.
 */
public class AQjmsStreamMessage
       extends AQjmsMessage
       implements StreamMessage
{
  // body as sent or received
  private byte[] m_bytesData = null;

  // writer, used in write-only mode
  private ByteArrayOutputStream m_outByteArrayStream;
  /**
   * Set by initWrite and cleared by reset; getBytesCont uses it to choose between the live buffer
   * and m_bytesData.
   */
  private ObjectOutputStream m_outObjectStream;

  // reader, used in read-only mode
  private ObjectInputStream m_inObjectStream;

  // value read from the stream but not yet handed out, because the read
  // failed on its type or because a byte array is being read in parts
  private Object m_pending = null;
  /**
   * Kept apart from m_pending because a written null is a real value, so a null m_pending alone
   * cannot mean that nothing is pending.
   */
  private boolean m_hasPending = false;
  /**
   * -1 means no byte array is being read in parts; otherwise it is the index in the pending array
   * of the next byte to copy.
   */
  private int m_bytesOffset = -1;

  AQjmsStreamMessage(AQjmsSession session) throws JMSException
  {
    // A new message starts in write-only mode (1) with an empty stream ready to take values.
    super(session, true);
    initWrite();
    access_mode = 1;
  }

  /**
   * Builds a AQjmsStreamMessage with an empty body from a header message.
   */
  AQjmsStreamMessage(AQjmsMessage headerMsg) throws JMSException
  {
    super(headerMsg);
    // Gives an empty body with a writer ready; the access mode is left as the header constructor
    // set it.
    initWrite();
  }

  AQjmsStreamMessage(AQjmsSession session, AQjmsStreamMessage_C msgCont)
    throws JMSException
  {
    super(session, true);
    try
    {
      header_ext = msgCont.getHeader();
      // The body bytes are built from the container's length, LOB and raw fields; SQL failures are
      // rethrown as AQjmsException.
      m_bytesData = AQjmsUtil.getBytesData(msgCont.getBytesLen(),
                                           msgCont.getBytesLob(),
                                           msgCont.getBytesRaw());
    }
    catch (SQLException sql_ex)
    {
      throw new AQjmsException(sql_ex);
    }
    // The reader is built from the received bytes before the message is marked read-only (0).
    initRead();
    access_mode = 0;
  }

  AQjmsStreamMessage(AQjmsSession session, AQjmsGenMessage_C msgCont)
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
    initRead();
    access_mode = 0;
  }

  /**
   * Builds a received message from the body bytes of a sharded queue.
   */
  AQjmsStreamMessage(AQjmsSession session, byte[] payload) throws JMSException
  {
    this(session, payload, false);
  }

  /**
   * Builds a received message whose body is read with JMS streaming; the
   * payload is then the LOB locator and not the body.
   */
  AQjmsStreamMessage(AQjmsSession session, byte[] payload, boolean isStreamingDequeue)
    throws JMSException
  {
    super(session, true);
    // When streaming, m_bytesData stays null, so no reader is built here.
    if (!isStreamingDequeue)
    {
      m_bytesData = payload;
      initRead();
    }
    access_mode = 0;
  }

  //**************************************************************************
  // Reading
  //**************************************************************************

  public boolean readBoolean() throws JMSException
  {
    Object v = peek("readBoolean");
    boolean ret = false;
    // A null or a String goes through Boolean.valueOf, so null and any text other than "true"
    // (ignoring case) give false.
    if (v instanceof Boolean)
      ret = ((Boolean) v).booleanValue();
    else if (v == null || v instanceof String)
      ret = Boolean.valueOf((String) v).booleanValue();
    else
      AQjmsError.throwMsgFormatEx(117, null);
    consume();
    return ret;
  }

  public byte readByte() throws JMSException
  {
    Object v = peek("readByte");
    byte ret = 0;
    if (v instanceof Byte)
      ret = ((Byte) v).byteValue();
    else if (v == null || v instanceof String)
      ret = Byte.parseByte((String) v);
    else
      AQjmsError.throwMsgFormatEx(117, null);
    consume();
    return ret;
  }

  public short readShort() throws JMSException
  {
    Object v = peek("readShort");
    short ret = 0;
    // Only narrower types widen: a Byte or Short is accepted, but an Integer gives a format error.
    if (v instanceof Byte || v instanceof Short)
      ret = ((Number) v).shortValue();
    else if (v == null || v instanceof String)
      ret = Short.parseShort((String) v);
    else
      AQjmsError.throwMsgFormatEx(117, null);
    consume();
    return ret;
  }

  public char readChar() throws JMSException
  {
    Object v = peek("readChar");
    char ret = 0;
    // Only a Character is accepted; there is no conversion from String, and a null throws
    // NullPointerException.
    if (v instanceof Character)
      ret = ((Character) v).charValue();
    else if (v == null)
      throw new NullPointerException("read a null value as a char");
    else
      AQjmsError.throwMsgFormatEx(117, null);
    consume();
    return ret;
  }

  public int readInt() throws JMSException
  {
    Object v = peek("readInt");
    int ret = 0;
    if (v instanceof Byte || v instanceof Short || v instanceof Integer)
      ret = ((Number) v).intValue();
    else if (v == null || v instanceof String)
      ret = Integer.parseInt((String) v);
    else
      AQjmsError.throwMsgFormatEx(117, null);
    consume();
    return ret;
  }

  public long readLong() throws JMSException
  {
    Object v = peek("readLong");
    long ret = 0;
    if (v instanceof Byte || v instanceof Short || v instanceof Integer ||
        v instanceof Long)
      ret = ((Number) v).longValue();
    else if (v == null || v instanceof String)
      ret = Long.parseLong((String) v);
    else
      AQjmsError.throwMsgFormatEx(117, null);
    consume();
    return ret;
  }

  public float readFloat() throws JMSException
  {
    Object v = peek("readFloat");
    float ret = 0;
    if (v instanceof Float)
      ret = ((Float) v).floatValue();
    else if (v == null)
      throw new NullPointerException("read a null value as a float");
    else if (v instanceof String)
      ret = Float.parseFloat((String) v);
    else
      AQjmsError.throwMsgFormatEx(117, null);
    consume();
    return ret;
  }

  public double readDouble() throws JMSException
  {
    Object v = peek("readDouble");
    double ret = 0;
    // A Float widens to double; an Integer or Long gives a format error.
    if (v instanceof Float || v instanceof Double)
      ret = ((Number) v).doubleValue();
    else if (v == null)
      throw new NullPointerException("read a null value as a double");
    else if (v instanceof String)
      ret = Double.parseDouble((String) v);
    else
      AQjmsError.throwMsgFormatEx(117, null);
    consume();
    return ret;
  }

  public String readString() throws JMSException
  {
    Object v = peek("readString");
    String ret = null;
    // A byte array cannot be read as text; any other value uses toString, so Integer 42 gives
    // "42", and null stays null.
    if (v instanceof byte[])
      AQjmsError.throwMsgFormatEx(117, null);
    else if (v != null)
      ret = v.toString();
    consume();
    return ret;
  }

  /**
   * Reads a byte array value in parts: each call copies as many bytes as fit
   * into value; the call after the last part returns -1.
   */
  public int readBytes(byte[] value) throws JMSException
  {
    Object v = peek("readBytes");
    // A null array value is consumed at once and reads as -1.
    if (v == null)
    {
      consume();
      return -1;
    }
    if (!(v instanceof byte[]))
      AQjmsError.throwMsgFormatEx(117, null);

    byte[] data = (byte[]) v;
    // Trace with a 5-byte value and a 3-byte buffer: the first call copies 3 and keeps the value
    // pending with offset 3; the second copies 2, which is less than the buffer, so it consumes
    // and returns 2.
    boolean firstPart = m_bytesOffset < 0;
    if (firstPart)
      m_bytesOffset = 0;
    int left = data.length - m_bytesOffset;
    if (left <= 0)
    {
      // an empty array reads as 0 bytes; after the last part comes -1
      consume();
      // With a 6-byte value and a 3-byte buffer, two calls return 3 each without consuming, and
      // the third finds 0 bytes left and returns -1.
      return (firstPart && data.length == 0) ? 0 : -1;
    }
    int len = Math.min(left, value.length);
    System.arraycopy(data, m_bytesOffset, value, 0, len);
    m_bytesOffset += len;
    // A part that fills the buffer exactly cannot tell whether more bytes follow, so the value
    // stays pending for another call.
    if (len < value.length)
      consume();
    return len;
  }

  public Object readObject() throws JMSException
  {
    Object v = peek("readObject");
    if (v instanceof byte[])
    {
      byte[] data = (byte[]) v;
      // The caller gets its own copy of the array.
      v = data.clone();
    }
    consume();
    return v;
  }

  public void reset() throws JMSException
  {
    // The written bytes must be taken before the writer is dropped below; otherwise getBytesCont
    // would return the old m_bytesData. In read mode, reset reads the same body again from the
    // start.
    if (access_mode == 1)
      m_bytesData = getBytesCont();
    m_outObjectStream = null;
    m_outByteArrayStream = null;
    initRead();
    setAccessMode(0);
  }

  //**************************************************************************
  // Writing
  //**************************************************************************

  public void writeBoolean(boolean value) throws JMSException
  {
    write(Boolean.valueOf(value));
  }

  public void writeByte(byte value) throws JMSException
  {
    write(Byte.valueOf(value));
  }

  public void writeShort(short value) throws JMSException
  {
    write(Short.valueOf(value));
  }

  public void writeChar(char value) throws JMSException
  {
    write(Character.valueOf(value));
  }

  public void writeInt(int value) throws JMSException
  {
    write(Integer.valueOf(value));
  }

  public void writeLong(long value) throws JMSException
  {
    write(Long.valueOf(value));
  }

  public void writeFloat(float value) throws JMSException
  {
    write(Float.valueOf(value));
  }

  public void writeDouble(double value) throws JMSException
  {
    write(Double.valueOf(value));
  }

  public void writeString(String value) throws JMSException
  {
    write(value);
  }

  public void writeBytes(byte[] value) throws JMSException
  {
    // A null array is written as a null object; any other array is copied so that later changes by
    // the caller do not reach the body.
    write(value == null ? null : (byte[]) value.clone());
  }

  public void writeBytes(byte[] value, int offset, int length) throws JMSException
  {
    if (value == null)
      throw new NullPointerException("StreamMessage.writeBytes encounters null parameter");
    // Only the given slice is stored, for example offset 2 and length 3 stores bytes 2 to 4; a bad
    // range makes arraycopy throw.
    byte[] part = new byte[length];
    System.arraycopy(value, offset, part, 0, length);
    write(part);
  }

  public void writeObject(Object value) throws JMSException
  {
    // Only the boxed primitive types, String and null are written as they are; other types give
    // error 161.
    if (value == null || value instanceof Boolean || value instanceof Byte ||
        value instanceof Short || value instanceof Character ||
        value instanceof Integer || value instanceof Long ||
        value instanceof Float || value instanceof Double ||
        value instanceof String)
      write(value);
    else if (value instanceof byte[])
      writeBytes((byte[]) value);
    else
      AQjmsError.throwMsgFormatEx(161, null);
  }

  public void clearBody() throws JMSException
  {
    // Drops the body and every piece of read state, then opens a new empty writer in write-only
    // mode.
    m_bytesData = null;
    m_inObjectStream = null;
    m_hasPending = false;
    m_pending = null;
    m_bytesOffset = -1;
    initWrite();
    setAccessMode(1);
  }

  public <T> T getBody(Class<T> c) throws JMSException
  {
    // A stream message body cannot be returned as a single object, so any requested class gives
    // error 161.
    AQjmsError.throwMsgFormatEx(161, "StreamMessage");
    return null;
  }

  public boolean isBodyAssignableTo(Class c) throws JMSException
  {
    return false;
  }

  //**************************************************************************
  // Payload
  //**************************************************************************

  @Override
  OracleData getMessageCont(AQjmsSession sess, boolean useTemporaryLob,
                            boolean isBulkEnqueue) throws JMSException
  {
    AQjmsStreamMessage_C cont = new AQjmsStreamMessage_C();
    // A one-element array serves as an out-parameter: the helper sets it when the body must be
    // written to the LOB after enqueue.
    boolean[] writeLobFlag = new boolean[1];
    m_tempLob = AQjmsUtil.populateBytesContainer(cont, 2, header_ext,
                                                 getBytesCont(), sess,
                                                 useTemporaryLob, writeLobFlag,
                                                 isBulkEnqueue);
    // Recorded so that writeLob knows whether to write the body once a message id exists.
    setWriteLobLater(writeLobFlag[0]);
    return cont;
  }

  @Override
  AQjmsGenMessage_C getGenMessageCont(AQjmsSession sess, boolean useTemporaryLob,
                                      boolean isBulkEnqueue) throws JMSException
  {
    AQjmsGenMessage_C cont = new AQjmsGenMessage_C();
    boolean[] writeLobFlag = new boolean[1];
    m_tempLob = AQjmsUtil.populateBytesContainer(cont, 2, header_ext,
                                                 getBytesCont(), sess,
                                                 useTemporaryLob, writeLobFlag,
                                                 isBulkEnqueue);
    setWriteLobLater(writeLobFlag[0]);
    return cont;
  }

  @Override
  void writeLob(AQjmsSession sess, AQjmsDestination dest, byte[] msgid,
                boolean isAnydataDest) throws JMSException
  {
    // Writes the body only when getMessageCont left that work for later.
    if (m_writeLobLater)
      AQjmsUtil.writeBlob(getBytesCont(), sess, dest, msgid, isAnydataDest);
  }

  @Override
  byte[] getBytesCont() throws JMSException
  {
    if (m_outObjectStream != null)
    {
      try
      {
        // ObjectOutputStream buffers block data, so without the flush the returned bytes could
        // lack the last values written.
        m_outObjectStream.flush();
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e);
      }
      return m_outByteArrayStream.toByteArray();
    }
    return m_bytesData;
  }

  //**************************************************************************
  // Private methods
  //**************************************************************************

  private void initWrite() throws JMSException
  {
    try
    {
      m_outByteArrayStream = new ByteArrayOutputStream();
      // The ObjectOutputStream constructor writes the stream header at once, so even an empty body
      // has header bytes.
      m_outObjectStream = new ObjectOutputStream(m_outByteArrayStream);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
  }

  private void initRead() throws JMSException
  {
    m_inObjectStream = null;
    m_hasPending = false;
    m_pending = null;
    m_bytesOffset = -1;
    // A missing or empty body leaves no reader, so the first read throws the end-of-stream error.
    if (m_bytesData == null || m_bytesData.length == 0)
      return;
    try
    {
      m_inObjectStream = new ObjectInputStream(new ByteArrayInputStream(m_bytesData));
      // Every class found in the body is checked by filterBody before it is built.
      m_inObjectStream.setObjectInputFilter(AQjmsStreamMessage::filterBody);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
  }

  // only the value types a stream message body can hold may be read
  private static ObjectInputFilter.Status filterBody(ObjectInputFilter.FilterInfo info)
  {
    Class<?> c = info.serialClass();
    // Checks that are not about a class (depth, references, array length) come with a null class
    // and are left to other filters.
    if (c == null)
      return ObjectInputFilter.Status.UNDECIDED;
    // Number is allowed because the serialized form of each boxed numeric type also names its
    // superclass Number.
    if (c == Boolean.class || c == Byte.class || c == Short.class ||
        c == Character.class || c == Integer.class || c == Long.class ||
        c == Float.class || c == Double.class || c == String.class ||
        c == Number.class || c == byte[].class)
      return ObjectInputFilter.Status.ALLOWED;
    return ObjectInputFilter.Status.REJECTED;
  }

  private void write(Object value) throws JMSException
  {
    // Writing is refused (error 163) while the body is read-only.
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    try
    {
      m_outObjectStream.writeObject(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
  }

  // the next value, read from the stream unless one is pending
  private Object peek(String op) throws JMSException
  {
    // Reading is refused (error 162) while the body is write-only.
    if (isBodyWriteOnly())
      AQjmsError.throwMsgNotReadableEx(162);
    if (isLargeBody())
      invalidReadWithStreaming(op);
    // A value left pending by a failed conversion or by a partial readBytes is handed out again
    // without reading further.
    if (m_hasPending)
      return m_pending;
    // With no reader (empty body or streamed body), any read is an end-of-stream error.
    if (m_inObjectStream == null)
      AQjmsError.throwEOFileEx(160, "end of stream");
    try
    {
      // The object read becomes pending; it is dropped only when consume runs after a successful
      // conversion.
      m_pending = m_inObjectStream.readObject();
      m_hasPending = true;
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (ClassNotFoundException e)
    {
      AQjmsError.throwEx(109, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return m_pending;
  }

  private void consume()
  {
    m_pending = null;
    m_hasPending = false;
    // Ends any partial readBytes as well, so the next read starts on a new value.
    m_bytesOffset = -1;
  }
}
