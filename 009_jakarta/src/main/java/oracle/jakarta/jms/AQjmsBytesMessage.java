/*
 * Implements a JMS bytes message whose body is a byte array, written and read through Java data
 * streams. In write mode, each typed write appends to an in-memory output stream and marks the
 * body dirty. The collected bytes are copied into the body array only when reset, getBytesData,
 * getBytesCont or a container builder needs them. reset switches to read mode with a fresh input
 * stream over that array, and clearBody empties the body and returns to write mode. Received
 * messages are built from a database container or raw bytes and start in read mode, while enqueue
 * builds a container from the array and may leave the LOB write for writeLob.
 */
package oracle.jakarta.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import oracle.jdbc.OracleData;

/**
 * AQjmsBytesMessage class
 * (jakarta.jms.BytesMessage implementation)
 *
 */
public class AQjmsBytesMessage
       extends AQjmsMessage 
       implements BytesMessage
{
  /**
   * Holds the body for reading and for enqueue. It matches the write stream only after
   * updateBytesDataFromStream runs, and no code in this class sets it to null.
   */
  private byte[] m_bytesData = new byte[0];

  // Stream used to read message data
  private DataInputStream m_inDataStream;

  // Stream to collect data in
  private ByteArrayOutputStream m_outByteArrayStream;
  
  // Stream to write data in
  private DataOutputStream      m_outDataStream;
  
  // flag to remember whether m_bytesData is not updated
  private boolean m_dirty = false;

  /**
   * Creates an empty message in write mode (access_mode 1) with a fresh output stream, so writes
   * can start at once. No input stream exists yet; reads need reset first.
   */
  public AQjmsBytesMessage()
  {
    super(true);
    m_bytesData = new byte[0];
    m_outByteArrayStream = new ByteArrayOutputStream(); 
    m_outDataStream = new DataOutputStream(m_outByteArrayStream);
    access_mode = 1;
  }

  /**
   * Same start state as the public constructor, but tied to the given session.
   */
  AQjmsBytesMessage(AQjmsSession session)
  { 
    super(session, true);
    m_bytesData = new byte[0];  
    m_outByteArrayStream = new ByteArrayOutputStream(); 
    m_outDataStream = new DataOutputStream(m_outByteArrayStream);
    access_mode = 1;
  }

  /**
   * Takes the header from another message; no body streams are created here, so the body is the
   * empty array from the field initializer.
   */
  AQjmsBytesMessage(AQjmsMessage headerMsg)
  {
    super(headerMsg); 
  }

  /**
   * Builds a received message from a bytes-message container. The header is taken first, then the
   * body is extracted, and an input stream is opened at its first byte, leaving the message in
   * read mode (access_mode 0).
   */
  AQjmsBytesMessage(AQjmsSession session, AQjmsBytesMessage_C msgCont)
    throws JMSException
  { 
    super(session, true); 

    // Store incoming container
    try
    {
      header_ext = msgCont.getHeader();

      readBytesMessageContainer(msgCont);
      
      m_inDataStream = 
        new DataInputStream(new ByteArrayInputStream(m_bytesData));
    }
    catch (SQLException sql_ex)
    {
      // SQL failures while reading the header are wrapped as a JMS exception.
      throw new AQjmsException(sql_ex);
    }
    
    access_mode = 0;
  }

  /**
   * Same steps as the bytes-container constructor, but for the generic message container.
   */
  AQjmsBytesMessage(AQjmsSession session, AQjmsGenMessage_C msgCont)
    throws JMSException
  {
    super(session, true); 

    // Store incoming container
    try
    {
      header_ext = msgCont.getHeader();
      readGenMessageContainer(msgCont);
      
      m_inDataStream = 
        new DataInputStream(new ByteArrayInputStream(m_bytesData));
    }
    catch (SQLException sql_ex)
    {
      throw new AQjmsException(sql_ex);
    }
    
    access_mode = 0;
  }

  /**
   * Wraps the given array without copying it, so later changes to the caller's array show in the
   * body. A null array keeps the empty body.
   */
  AQjmsBytesMessage(AQjmsSession session, byte[] bdata)
  { 
    super(session, true);

    if (bdata != null)
      m_bytesData = bdata;
    
    m_inDataStream = 
      new DataInputStream(new ByteArrayInputStream(m_bytesData));

    access_mode = 0;
  }

  /**
   * Flushes pending writes first, so the result covers everything written so far. The array
   * returned is the message's own, not a copy.
   */
  public byte[] getBytesData()
  {
    updateBytesDataFromStream();
    return m_bytesData;
  }

  /**
   * Every typed read follows this pattern: refuse in write mode, refuse through
   * invalidReadWithStreaming when the body is large, then read at the current stream position.
   * Running past the end is reported as error 160, and other stream failures as 157.
   */
  public boolean readBoolean() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }
 
    try 
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readBoolean"); }
      return m_inDataStream.readBoolean(); 
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    // Fallback value, returned only if the error helpers above do not throw.
    return false;
  }

  public byte readByte() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try 
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readByte"); }
      return m_inDataStream.readByte(); 
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public int readUnsignedByte() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readUnsignedByte"); }
      return m_inDataStream.readUnsignedByte();
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public short readShort() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try 
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readShort"); }
      return m_inDataStream.readShort(); 
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public int readUnsignedShort() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try 
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readUnsignedShort"); }
      return m_inDataStream.readUnsignedShort(); 
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public char readChar() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readChar"); }
      return m_inDataStream.readChar();
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public int readInt() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try 
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readInt"); }
      return m_inDataStream.readInt(); 
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public long readLong() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readLong"); }
      return m_inDataStream.readLong();
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public float readFloat() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readFloat"); }
      return m_inDataStream.readFloat();
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public double readDouble() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try 
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readDouble"); }
      return m_inDataStream.readDouble(); 
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return 0;
  }

  public String readUTF() throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try 
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readUTF"); }
      return m_inDataStream.readUTF(); 
    }
    catch(EOFException msgeof_ex)
    {
      AQjmsError.throwEOFileEx(160, msgeof_ex.getMessage());
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return null;
  }

  /**
   * Reads up to value.length bytes and returns the count that DataInputStream.read gives. For
   * example, with 3 bytes left and a 10-byte array it returns 3, and once the body is used up it
   * returns -1. A short read does not raise the end-of-stream error that the typed reads use.
   */
  public int readBytes(byte[] value) throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try
    { 
      if (isLargeBody()) { invalidReadWithStreaming("readBytes"); }

      return m_inDataStream.read(value, 0, value.length); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return -1;
  }

  /**
   * Like the one-array form, but reads at most length bytes into the start of value. A length
   * larger than value.length is refused by the stream with an IndexOutOfBoundsException, which the
   * IOException handler does not catch.
   */
  public int readBytes(byte[] value, int length) throws JMSException
  {
    if (isBodyWriteOnly()) {  AQjmsError.throwMsgNotReadableEx(162); }

    try
    {
      if (isLargeBody()) { invalidReadWithStreaming("readBytes"); }
      return m_inDataStream.read(value, 0, length); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    return -1;
  }

  /**
   * Every typed write follows this pattern: refuse in read mode, append to the output stream, then
   * set m_dirty so the next flush copies the collected bytes into m_bytesData. A boolean takes one
   * byte: 1 for true, 0 for false.
   */
  public void writeBoolean(boolean value)  throws JMSException
  {
    if (isBodyReadOnly())  { AQjmsError.throwMsgNotWriteableEx(163); }

    try
    { 
      m_outDataStream.writeBoolean(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  public void writeByte(byte value)  throws JMSException
  {
    if (isBodyReadOnly())  { AQjmsError.throwMsgNotWriteableEx(163); }

    try 
    { 
      m_outDataStream.writeByte(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  public void writeShort(short value)  throws JMSException
  {
    if (isBodyReadOnly())  { AQjmsError.throwMsgNotWriteableEx(163); }
    try 
    { 
      // DataOutputStream writes high byte first, so 258 becomes the two bytes 01 02.
      m_outDataStream.writeShort(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  public void writeChar(char value)  throws JMSException
  {
    if (isBodyReadOnly())  { AQjmsError.throwMsgNotWriteableEx(163); }

    try 
    { 
      m_outDataStream.writeChar(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  public void writeInt(int value)  throws JMSException
  {
    if (isBodyReadOnly())  { AQjmsError.throwMsgNotWriteableEx(163); }

    try 
    { 
      // Four bytes, high byte first, so 5 becomes 00 00 00 05.
      m_outDataStream.writeInt(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }
  
  public void writeLong(long value)  throws JMSException
  {
    if (isBodyReadOnly())  { AQjmsError.throwMsgNotWriteableEx(163); }

    try
    { 
      m_outDataStream.writeLong(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  public void writeFloat(float value)  throws JMSException
  {
    if (isBodyReadOnly())  { AQjmsError.throwMsgNotWriteableEx(163); }

    try 
    { 
      m_outDataStream.writeFloat(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  public void writeDouble(double value)  throws JMSException
  {
    if (isBodyReadOnly())  { AQjmsError.throwMsgNotWriteableEx(163); }
    try
    { 
      m_outDataStream.writeDouble(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  /**
   * Writes a two-byte length followed by modified UTF-8, so "hi" becomes 00 02 68 69. A string
   * whose encoding exceeds 65535 bytes makes the stream throw, which is reported as error 157.
   */
  public void writeUTF(String value) throws JMSException
  {
    if (isBodyReadOnly()) { AQjmsError.throwMsgNotWriteableEx(163); }
    if (value == null)
      throw new NullPointerException("BytesMessage.writeUTF encounters null parameter");

    try 
    { 
      m_outDataStream.writeUTF(value); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  /**
   * Appends the raw bytes with no length prefix, so a reader must know how many to take back with
   * readBytes.
   */
  public void writeBytes(byte[] value) throws JMSException
  {
    if (isBodyReadOnly()) { AQjmsError.throwMsgNotWriteableEx(163); }
    if (value == null)
      throw new NullPointerException("BytesMessage.writeBytes encounters null parameter");

    try 
    { 
      m_outDataStream.write(value, 0, value.length); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  public void writeBytes(byte[] value, int offset, int length) throws JMSException
  {
    if (isBodyReadOnly()) { AQjmsError.throwMsgNotWriteableEx(163); }
    if (value == null)
      throw new NullPointerException("BytesMessage.writeBytes encounters null parameter");

    try 
    { 
      // Offset and length are checked against the array by the stream itself.
      m_outDataStream.write(value, offset, length); 
    }
    catch(IOException io_ex)
    {
      AQjmsError.throwEx(157, io_ex);
    }
    m_dirty = true;
  }

  /**
   * Dispatches on the boxed type to the matching typed write, so each value gets that method's
   * byte layout. A String gets a length prefix, but a byte[] does not. Any other type, such as a
   * Map, raises format error 161.
   */
  public void writeObject(Object value) throws JMSException
  {
    if (isBodyReadOnly()) { AQjmsError.throwMsgNotWriteableEx(163); }
    if (value == null)
      throw new NullPointerException(AQjmsError.getMessage(229));

    // Each value is written without a type tag, so the reader must know the order and types;
    // Character is written as a char.
    if (value instanceof Integer)
      writeInt(((Integer)value).intValue());
    else if (value instanceof Character)
      writeChar(((Character)value).charValue());
    else if (value instanceof Long)
      writeLong(((Long)value).longValue());
    else if (value instanceof Float)
      writeFloat(((Float)value).floatValue());
    else if (value instanceof Short)
      writeShort(((Short)value).shortValue());
    else if (value instanceof Byte)
      writeByte(((Byte)value).byteValue());
    else if (value instanceof Double)
      writeDouble(((Double)value).doubleValue());
    else if (value instanceof String)
      writeUTF(((String)value).toString());
    else if (value instanceof Boolean)
      writeBoolean(((Boolean)value).booleanValue());
    else if (value instanceof byte[])
      writeBytes((byte[])value);
    else
      AQjmsError.throwMsgFormatEx(161, null);
    
    m_dirty = true;
  }

  public void setInputStream(InputStream inputStream) throws JMSException
  {
    super.setInputStream(inputStream);
  }

  /**
   * The getBody overloads fill in 0 for chunk size and timeout and pass the call to the
   * superclass.
   */
  public OutputStream getBody(OutputStream outputStream) throws JMSException
  {
    return getBody(outputStream, 0, 0L);
  }

  public OutputStream getBody(OutputStream outputStream, int chunkSize) throws JMSException
  {
    return getBody(outputStream, chunkSize, 0L);
  }

  public OutputStream getBody(OutputStream outputStream, long timeout) throws JMSException
  {
    return getBody(outputStream, 0, timeout);
  }

  public OutputStream getBody(OutputStream outputStream, int chunkSize, long timeout) throws JMSException
  {
    return super.getBody(outputStream, chunkSize, timeout);
  }

  /**
   * Switches to read mode, positioned at byte 0. Example: writeInt(5) followed by reset gives a
   * 4-byte body, and readInt then returns 5.
   */
  public void reset() throws JMSException
  {
    // In write mode, pending bytes are copied into m_bytesData before the output streams are
    // dropped. Further writing therefore needs clearBody, which builds new streams.
    if (access_mode == 1)
    {
      // Make sure incoming stream has been collected
      updateBytesDataFromStream();
      
      // Setup read mode
      m_outByteArrayStream = null;
      m_outDataStream = null;
      m_dirty = false;
    }
    
    // Setup read mode
    m_inDataStream = 
      new DataInputStream(new ByteArrayInputStream(m_bytesData));
    // In read mode only the new input stream is made, so calling reset again rewinds to the first
    // byte.
    setAccessMode(0);
  }

  /**
   * Discards the body in either mode and returns to write mode with new empty streams. Only body
   * state is changed here.
   */
  public void clearBody() throws JMSException
  {
    if (access_mode == 0)
    {
      m_inDataStream = null;
    }
    m_bytesData = new byte[0];
    m_dirty = false;
    
    // Setup write mode
    m_outByteArrayStream = new ByteArrayOutputStream(); 
    m_outDataStream = new DataOutputStream(m_outByteArrayStream);
    setAccessMode(1);
  }

  /**
   * Allowed only in read mode. A positive length reported by the superclass takes priority.
   * Otherwise the local array length is used, so the writeInt(5)-then-reset body reports 4.
   */
  public long getBodyLength() throws JMSException
  {
    if (isBodyWriteOnly()) { AQjmsError.throwMsgNotReadableEx(162); return 0; }

    if (super.getBodyLength() > 0)
      return super.getBodyLength();

    if (m_bytesData == null)
      return 0l;
    else
      return m_bytesData.length;
  }

  /*
   * This accessor method is for use by subclasses to obtain the
   * OracleData that contains all the AQjms defined extensions to JMS
   * message.
   */
  OracleData getMessageCont
    (AQjmsSession sess, boolean useTemporaryLob, boolean isBulkEnqueue) 
    throws JMSException
  {
    // Builds the bytes-message container for enqueue. Pending writes are flushed first, so the
    // container holds every byte written. populateBytesContainer fills the container from the
    // header and body.
    AQjmsOracleDebug.trace(4, "AQjmsBytesMessage.getMessageCont", "entry");

    updateBytesDataFromStream();
    AQjmsBytesMessage_C cont = new AQjmsBytesMessage_C(); 

    // One-element array used as an out-parameter. populateBytesContainer sets it to say whether
    // the body must be written to a LOB later.
    boolean[] writeLobFlag = new boolean[1];
    // The value returned is kept in the inherited m_tempLob field.
    m_tempLob = AQjmsUtil.populateBytesContainer
      (cont, 1, header_ext, m_bytesData, sess,
       useTemporaryLob, writeLobFlag, isBulkEnqueue); 

    // Set write flag for lob if necessary.
    setWriteLobLater(writeLobFlag[0]);

    AQjmsOracleDebug.trace(4, "AQjmsBytesMessage.getMessageCont", "exit");

    return cont;
  }

  /*
   * This accessor method is for use by subclasses to obtain the
   * OracleData that contains all the AQjms defined extensions to JMS
   * message.
   */
  AQjmsGenMessage_C getGenMessageCont
    (AQjmsSession sess, boolean useTemporaryLob, boolean isBulkEnqueue) 
    throws JMSException
  {
    // Same steps as getMessageCont, but fills the generic message container.
    AQjmsOracleDebug.trace(4, "AQjmsBytesMessage.getGenMessageCont", "entry");

    updateBytesDataFromStream();
    AQjmsGenMessage_C cont = new AQjmsGenMessage_C(); 

    boolean[] writeLobFlag = new boolean[1];
    m_tempLob = AQjmsUtil.populateBytesContainer
      (cont, 1, header_ext, m_bytesData, sess,
       useTemporaryLob, writeLobFlag, isBulkEnqueue); 

    // Set write flag for lob if necessary.
    setWriteLobLater(writeLobFlag[0]);

    AQjmsOracleDebug.trace(4, "AQjmsBytesMessage.getGenMessageCont", "exit");

    return (cont);
  }

  /**
   * Write the data to the LOB 
   */
  void writeLob(AQjmsSession sess, AQjmsDestination dest, byte[] msgid, boolean isAnydataDest) throws JMSException
  {
    // Writes the body to the LOB only when the last container build set the deferred-write flag,
    // so it must follow getMessageCont or getGenMessageCont for the same body. Otherwise it does
    // nothing.
    AQjmsOracleDebug.trace(4, "AQjmsBytesmessage.writeLob", "entry");
    if (m_writeLobLater) 
      AQjmsUtil.writeBlob(m_bytesData, sess, dest, msgid, isAnydataDest); 
    AQjmsOracleDebug.trace(4, "AQjmsBytesmessage.writeLlob", "exit");
  }

  //****************************************************************************
  // Private methods
  //****************************************************************************
  private void readBytesMessageContainer(AQjmsBytesMessage_C msgCont) throws JMSException
  {
    // getBytesData is given the length, LOB and raw attributes together and returns the body built
    // from them.
    try 
    {
      // Store incoming container
      m_bytesData = 
        AQjmsUtil.getBytesData(msgCont.getBytesLen(), 
                               msgCont.getBytesLob(), 
                               msgCont.getBytesRaw());
    }
    catch (SQLException sqe)
    {
      throw new AQjmsException(sqe);
    }

    // Treat a missing body as empty
    if (m_bytesData == null)
      m_bytesData = new byte[0];
  }

  /**
   * Same as readBytesMessageContainer, for the generic container, which exposes the same three
   * body attributes.
   */
  private void readGenMessageContainer(AQjmsGenMessage_C msgCont) throws JMSException
  {
    try 
    {
      // Store incoming container
      m_bytesData = 
        AQjmsUtil.getBytesData(msgCont.getBytesLen(), 
                               msgCont.getBytesLob(), 
                               msgCont.getBytesRaw());
    }
    catch (SQLException sqe)
    {
      throw new AQjmsException(sqe);
    }

    // Treat a missing body as empty
    if (m_bytesData == null)
      m_bytesData = new byte[0];
  }

  /**
   * Copies the output stream into m_bytesData only after writes since the last copy. toByteArray
   * returns everything written since the stream was created, so repeated flushes give the whole
   * body, not just the newest bytes. reset clears m_dirty at the same moment it drops the output
   * streams.
   */
  private void updateBytesDataFromStream()
  {
    if (m_dirty == true)
    {
      m_bytesData = m_outByteArrayStream.toByteArray();
      m_dirty = false;
    }
  }

  //***************************************************************************
  // Package private methods
  //***************************************************************************

  byte [] getBytesCont()
  {
    // Package-level access to the same flushed, uncopied body that getBytesData returns.
    updateBytesDataFromStream();
    return m_bytesData;
  }

  /**
   * Returns the body array itself when the caller asks for byte[] or Object, and raises error 161
   * otherwise. The unchecked cast holds because isBodyAssignableTo accepts only those two classes.
   */
  public <T> T getBody(Class<T> c) throws JMSException 
  {
    if(isBodyAssignableTo(c))
      return (T) getBytesData();
    
    AQjmsError.throwEx(161);
    return null;
  }

  public boolean isBodyAssignableTo(Class c) throws JMSException 
  {
    // Exact class match: String or Byte[] is refused. Object is accepted because any array is an
    // Object.
    return (c.equals(byte[].class)) || (c.equals(Object.class));
  }

}
