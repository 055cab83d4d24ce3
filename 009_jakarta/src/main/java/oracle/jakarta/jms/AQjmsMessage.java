/*
 * Header fields live in plain fields and in header_ext. User properties live in msg_properties as
 * AQjmsPropDatum values keyed by name, while settable JMSX and JMS_ names are routed to dedicated
 * fields or header_ext instead. Two encodings carry this state to and from the database.
 * convertHashtableToPropertyList and its inverse build the user property array. getUserProperties
 * and getJmsHeaders, with their setters, build length-prefixed strings for the sharded queue path.
 * Subclasses supply the payload through getMessageCont, getGenMessageCont and getBytesCont. After
 * each send, messageSendCallback releases the temporary LOB, and a body received by streaming is
 * written out through getBody with an OutputStream.
 */
package oracle.jakarta.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.sql.BLOB;
import oracle.sql.Datum;
import oracle.sql.NUMBER;

/**
 * This class implements the Jakarta JMS <code>Message</code> interface. It is
 * the base of the text, bytes, map, stream, object, ADT and JSON messages and,
 * used on its own, the header-only message.
 * <P>
 * The JMS header is kept partly in the SYS.AQ$_JMS_HEADER part of the payload
 * (reply-to, type, user id, application id, group id and sequence, user
 * properties) and partly in the AQ message properties (correlation, priority,
 * delay, expiration, exception queue, sender).
 * <P>
 * Access modes of the body: 0 read-only, 1 write-only (bytes and stream
 * messages before reset), 2 read and write.
 */
public class AQjmsMessage implements Message
{
  /**
   * The JMSX properties the provider supports, with the type code of their
   * value (23 int, 24 long, 27 string).
   */
  static final Hashtable m_systemProperties = new Hashtable();

  /**
   * getObjectProperty uses these codes to return JMSXRcvTimestamp as a Long and the other numeric
   * entries as Integer. JMS_ names are system properties by prefix even though none of them has an
   * entry here.
   */
  static
  {
    m_systemProperties.put("JMSXUserID", Integer.valueOf(27));
    m_systemProperties.put("JMSXAppID", Integer.valueOf(27));
    m_systemProperties.put("JMSXDeliveryCount", Integer.valueOf(23));
    m_systemProperties.put("JMSXGroupID", Integer.valueOf(27));
    m_systemProperties.put("JMSXGroupSeq", Integer.valueOf(23));
    m_systemProperties.put("JMSXRcvTimestamp", Integer.valueOf(24));
    m_systemProperties.put("JMSXState", Integer.valueOf(23));
  }

  // agent name that marks a reply-to destination carried in the address
  private static final String REPLYTO_AGENT = "JMSReplyTo";

  // limits of SYS.AQ$_JMS_USERPROPERTY
  private static final int MAX_PROPERTIES = 100;
  /**
   * Checked by validateUserProperties: a name longer than 100 characters fails with error 148, and
   * a string value longer than 2000 characters fails with error 165.
   */
  private static final int MAX_PROPERTY_NAME = 100;
  private static final int MAX_PROPERTY_VALUE = 2000;

  protected AQjmsSession session;
  protected AQjmsMessageHeaderExt header_ext;
  /**
   * One of the three modes listed above; every constructor starts at 2, read and write.
   */
  protected int access_mode;
  protected Hashtable msg_properties;
  protected AQjmsMessageID message_id;
  protected Object m_tempLob;
  protected boolean m_writeLobLater;
  protected long enqueue_time;
  protected Destination msg_dest;
  protected int del_mode;
  protected String corr_id;
  protected boolean redelivered;
  protected long expiration;
  protected int priority;
  /**
   * While true, every property setter fails with error 163; clearProperties resets it to false.
   */
  protected boolean prop_read_only;
  protected long recv_time;
  protected String excp_queue;
  protected int msg_delay;
  protected byte[] orig_msg_id;
  protected int attempts;
  protected int msg_state;

  private boolean m_jmsBody;
  /**
   * Set by setHeaderOnly or taken over by the copy constructor; see isHeaderOnly.
   */
  private boolean m_headerOnly = false;
  private AQjmsAgent m_sender;
  private AQjmsSignature m_signature;
  private long m_deliveryTime;

  // JMS streaming
  private InputStream m_inputStream;
  /**
   * Used on the receive side: when m_largeBody is set, m_lobLocator addresses the BLOB that
   * getBody(OutputStream, int, long) streams out.
   */
  private boolean m_largeBody = false;
  private byte[] m_lobLocator;
  private long m_bodyLength = 0;

  /**
   * Constructs a message without a session.
   * @param jmsBody true for the JMS message types, false for ADT and JSON
   *                payloads
   */
  AQjmsMessage(boolean jmsBody)
  {
    m_jmsBody = jmsBody;
    header_ext = new AQjmsMessageHeaderExt();
    msg_properties = new Hashtable();
    message_id = new AQjmsMessageID();
    // Defaults: a readable and writable body, delivery mode 2 (PERSISTENT in JMS) and priority 1.
    access_mode = 2;
    del_mode = 2;
    priority = 1;
  }

  AQjmsMessage(AQjmsSession session, boolean jmsBody)
  {
    this(jmsBody);
    this.session = session;
  }

  /**
   * Builds a message that carries the header and the properties of another
   * message, without its body.
   */
  AQjmsMessage(AQjmsMessage headerMsg)
  {
    // this(true) supplies fresh defaults that the lines below overwrite. header_ext and message_id
    // are shared with headerMsg rather than copied, so a change to either shows in both messages.
    // msg_properties, by contrast, is a new table.
    this(true);
    session = headerMsg.session;
    header_ext = headerMsg.header_ext;
    msg_properties = new Hashtable(headerMsg.msg_properties);
    message_id = headerMsg.message_id;
    access_mode = headerMsg.access_mode;
    enqueue_time = headerMsg.enqueue_time;
    msg_dest = headerMsg.msg_dest;
    del_mode = headerMsg.del_mode;
    corr_id = headerMsg.corr_id;
    redelivered = headerMsg.redelivered;
    expiration = headerMsg.expiration;
    priority = headerMsg.priority;
    prop_read_only = headerMsg.prop_read_only;
    recv_time = headerMsg.recv_time;
    excp_queue = headerMsg.excp_queue;
    msg_delay = headerMsg.msg_delay;
    orig_msg_id = headerMsg.orig_msg_id;
    attempts = headerMsg.attempts;
    msg_state = headerMsg.msg_state;
    m_sender = headerMsg.m_sender;
    m_signature = headerMsg.m_signature;
    m_deliveryTime = headerMsg.m_deliveryTime;
    // The method is used instead of the field so that a plain AQjmsMessage source passes its
    // header-only mark to the typed copy.
    m_headerOnly = headerMsg.isHeaderOnly();
  }

  //**************************************************************************
  // JMS header
  //**************************************************************************

  public String getJMSMessageID() throws JMSException
  {
    return message_id.getJMSMessageID();
  }

  public void setJMSMessageID(String id) throws JMSException
  {
    message_id.setJMSMessageID(id);
  }

  void setJMSMessageID(byte[] id)
  {
    message_id.setJMSMessageID(id);
  }

  byte[] getJMSMessageIDAsBytes()
  {
    return message_id.getJMSMessageIDAsBytes();
  }

  // JMSTimestamp is the enqueue time of the message
  public long getJMSTimestamp() throws JMSException
  {
    return enqueue_time;
  }

  public void setJMSTimestamp(long timestamp) throws JMSException
  {
    enqueue_time = timestamp;
  }

  long getEnqueueTime()
  {
    return enqueue_time;
  }

  void setEnqueueTime(long time)
  {
    enqueue_time = time;
  }

  public byte[] getJMSCorrelationIDAsBytes() throws JMSException
  {
    // A null id stays null in both directions; otherwise the text is encoded as UTF-8.
    if (corr_id == null)
      return null;
    try
    {
      return corr_id.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new AQjmsException(e.getMessage(), e);
    }
  }

  public void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException
  {
    try
    {
      // Bytes that are not valid UTF-8 are replaced by the decoder, so getJMSCorrelationIDAsBytes
      // may then return different bytes from those set here.
      corr_id = (correlationID == null) ? null : new String(correlationID, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new AQjmsException(e.getMessage(), e);
    }
  }

  public void setJMSCorrelationID(String correlationID) throws JMSException
  {
    corr_id = correlationID;
  }

  public String getJMSCorrelationID() throws JMSException
  {
    return corr_id;
  }

  /**
   * The reply-to is kept as an agent. A destination is carried serialized in
   * the address of an agent named JMSReplyTo; the single-space agent set by
   * the producer as a placeholder reads as no reply-to.
   */
  public Destination getJMSReplyTo() throws JMSException
  {
    AQjmsAgent agt = null;
    try
    {
      if (header_ext != null)
        agt = header_ext.getReplyto();
      // A blank name covers both the single-space placeholder and an agent without a name.
      if (agt == null || agt.getName() == null || agt.getName().trim().length() == 0)
        return null;
      if (REPLYTO_AGENT.equals(agt.getName()))
        return deserializeDestination(agt.getAddress());
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    // Any other agent is itself a Destination and is returned as stored.
    return agt;
  }

  public void setJMSReplyTo(Destination replyTo) throws JMSException
  {
    try
    {
      if (replyTo == null)
        header_ext.setReplyto(null);
      else if (replyTo instanceof AQjmsAgent)
      {
        // The reserved agent name is refused, because reading it back would treat the address as a
        // serialized destination.
        if (REPLYTO_AGENT.equalsIgnoreCase(((AQjmsAgent) replyTo).getName()))
          AQjmsError.throwEx(147);
        header_ext.setReplyto((AQjmsAgent) replyTo);
      }
      else if (replyTo instanceof AQjmsDestination)
        header_ext.setReplyto(new AQjmsAgent(REPLYTO_AGENT,
                              serializeDestination((AQjmsDestination) replyTo), 0));
      else
        AQjmsError.throwEx(147);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  public Destination getJMSDestination() throws JMSException
  {
    return msg_dest;
  }

  public void setJMSDestination(Destination destination) throws JMSException
  {
    msg_dest = destination;
  }

  public int getJMSDeliveryMode() throws JMSException
  {
    return del_mode;
  }

  public void setJMSDeliveryMode(int deliveryMode) throws JMSException
  {
    // Only 1 (NON_PERSISTENT) and 2 (PERSISTENT) are accepted; any other value raises error 101
    // carrying that value.
    if (deliveryMode != 1 && deliveryMode != 2)
      AQjmsError.throwEx(101, "" + deliveryMode);
    del_mode = deliveryMode;
  }

  public boolean getJMSRedelivered() throws JMSException
  {
    return redelivered;
  }

  public void setJMSRedelivered(boolean redelivered) throws JMSException
  {
    this.redelivered = redelivered;
  }

  public String getJMSType() throws JMSException
  {
    try
    {
      // A null header_ext reads as having no type.
      return (header_ext == null) ? null : header_ext.getType();
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  public void setJMSType(String type) throws JMSException
  {
    try
    {
      header_ext.setType(type);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  public long getJMSExpiration() throws JMSException
  {
    return expiration;
  }

  public void setJMSExpiration(long expiration) throws JMSException
  {
    this.expiration = expiration;
  }

  // expiration as AQ reports it, in seconds; the consumer converts it
  void setJMSExpiration(int expiration)
  {
    this.expiration = expiration;
  }

  public long getJMSDeliveryTime() throws JMSException
  {
    return m_deliveryTime;
  }

  public void setJMSDeliveryTime(long deliveryTime) throws JMSException
  {
    m_deliveryTime = deliveryTime;
  }

  public int getJMSPriority() throws JMSException
  {
    return priority;
  }

  public void setJMSPriority(int priority) throws JMSException
  {
    this.priority = priority;
  }

  //**************************************************************************
  // Properties
  //**************************************************************************

  public void clearProperties() throws JMSException
  {
    // Clearing also makes the properties writable again, so a received message can be given new
    // properties.
    msg_properties.clear();
    prop_read_only = false;
  }

  public boolean propertyExists(String name) throws JMSException
  {
    checkName(name);
    // System names are answered from their fields, so a system property counts as present only
    // when its value is non-null.
    if (isSystemProperty(name))
      return systemValue(name) != null;
    return msg_properties.containsKey(name);
  }

  public boolean getBooleanProperty(String name) throws JMSException
  {
    checkName(name);
    // System property values are only ints, longs and strings. The boolean, byte, short, float and
    // double getters therefore reject any system name with error 117 before reading a value.
    if (isSystemProperty(name))
      AQjmsError.throwMsgFormatEx(117, null);
    return userProps().getBooleanProperty(name);
  }

  public byte getByteProperty(String name) throws JMSException
  {
    checkName(name);
    if (isSystemProperty(name))
      AQjmsError.throwMsgFormatEx(117, null);
    return userProps().getByteProperty(name);
  }

  public short getShortProperty(String name) throws JMSException
  {
    checkName(name);
    if (isSystemProperty(name))
      AQjmsError.throwMsgFormatEx(117, null);
    return userProps().getShortProperty(name);
  }

  public int getIntProperty(String name) throws JMSException
  {
    checkName(name);
    // The value is read through systemNumber; the cast keeps only the low 32 bits of a long such
    // as JMSXRcvTimestamp.
    if (isSystemProperty(name))
      return (int) systemNumber(name);
    return userProps().getIntProperty(name);
  }

  public long getLongProperty(String name) throws JMSException
  {
    checkName(name);
    if (isSystemProperty(name))
      return systemNumber(name);
    return userProps().getLongProperty(name);
  }

  public float getFloatProperty(String name) throws JMSException
  {
    checkName(name);
    if (isSystemProperty(name))
      AQjmsError.throwMsgFormatEx(117, null);
    return userProps().getFloatProperty(name);
  }

  public double getDoubleProperty(String name) throws JMSException
  {
    checkName(name);
    if (isSystemProperty(name))
      AQjmsError.throwMsgFormatEx(117, null);
    return userProps().getDoubleProperty(name);
  }

  public String getStringProperty(String name) throws JMSException
  {
    checkName(name);
    if (isSystemProperty(name))
    {
      Object v = systemValue(name);
      if (v == null)
        return null;
      try
      {
        // NUMBER values are rendered with stringValue, giving their decimal text.
        return (v instanceof Datum) ? ((Datum) v).stringValue() : v.toString();
      }
      catch (SQLException e)
      {
        throw new AQjmsException(e);
      }
    }
    return userProps().getStringProperty(name);
  }

  public Object getObjectProperty(String name) throws JMSException
  {
    checkName(name);
    if (isSystemProperty(name))
    {
      Object v = systemValue(name);
      if (v instanceof Datum)
      {
        Integer type = (Integer) m_systemProperties.get(name);
        try
        {
          // JMSXRcvTimestamp (type 24) and JMS_OracleTimestamp, which has no table entry, come
          // back as Long. Every other NUMBER becomes an Integer, and strings and null are returned
          // unchanged.
          if ((type != null && type.intValue() == 24) || name.equals("JMS_OracleTimestamp"))
            return Long.valueOf(((Datum) v).longValue());
          return Integer.valueOf(((Datum) v).intValue());
        }
        catch (SQLException e)
        {
          throw new AQjmsException(e);
        }
      }
      return v;
    }
    return userProps().getObjectProperty(name);
  }

  public Enumeration getPropertyNames() throws JMSException
  {
    // Enumerates a copy, so the caller may change properties while iterating. Only names in the
    // user table are listed, not the system properties held in fields.
    return new Hashtable(msg_properties).keys();
  }

  public void setBooleanProperty(String name, boolean value) throws JMSException
  {
    // Passing false means only the int and string setters, and setObjectProperty, may write a
    // system property; here a settable system name fails with error 153.
    checkWritableProperty(name, false);
    userProps().setBooleanProperty(name, value);
  }

  public void setByteProperty(String name, byte value) throws JMSException
  {
    checkWritableProperty(name, false);
    userProps().setByteProperty(name, value);
  }

  public void setShortProperty(String name, short value) throws JMSException
  {
    checkWritableProperty(name, false);
    userProps().setShortProperty(name, value);
  }

  public void setIntProperty(String name, int value) throws JMSException
  {
    // For a settable system name, the value goes to its field instead of the user table.
    if (checkWritableProperty(name, true))
    {
      setSystemProperty(name, Integer.valueOf(value));
      return;
    }
    userProps().setIntProperty(name, value);
  }

  public void setLongProperty(String name, long value) throws JMSException
  {
    checkWritableProperty(name, false);
    userProps().setLongProperty(name, value);
  }

  public void setFloatProperty(String name, float value) throws JMSException
  {
    checkWritableProperty(name, false);
    userProps().setFloatProperty(name, value);
  }

  public void setDoubleProperty(String name, double value) throws JMSException
  {
    checkWritableProperty(name, false);
    userProps().setDoubleProperty(name, value);
  }

  public void setStringProperty(String name, String value) throws JMSException
  {
    if (checkWritableProperty(name, true))
    {
      setSystemProperty(name, value);
      return;
    }
    userProps().setStringProperty(name, value);
  }

  public void setObjectProperty(String name, Object value) throws JMSException
  {
    // A system name takes this path whatever the value type; Integer and String are the only types
    // setSystemProperty accepts.
    if (isSystemProperty(name))
    {
      checkWritableProperty(name, true);
      if (value instanceof Integer || value instanceof String)
        setSystemProperty(name, value);
      else
        AQjmsError.throwEx(153);
      return;
    }
    checkWritableProperty(name, false);
    userProps().setObjectProperty(name, value);
  }

  /**
   * Sets a string property without the read-only and name checks; used by
   * the provider for its own JMS_Oracle properties.
   */
  void setStringProperty2(String name, String value) throws JMSException
  {
    // The value lands in the user table even for a JMS_ name, which is where getSystemProperty
    // finds the provider properties that have no field of their own.
    userProps().setStringProperty(name, value);
  }

  Hashtable getPropertiesHashtable()
  {
    return msg_properties;
  }

  void setPropertiesHashtable(Hashtable props)
  {
    // A null table is replaced by an empty one, so later calls need no null check.
    msg_properties = (props == null) ? new Hashtable() : props;
  }

  /**
   * Reports the user properties that the database cannot hold.
   */
  void validateUserProperties() throws JMSException
  {
    // a JSON message keeps its properties in its payload, not in this table
    if (msg_properties == null)
      return;
    // Example: 101 properties fail with error 132, which carries the count "101".
    if (msg_properties.size() > MAX_PROPERTIES)
      AQjmsError.throwEx(132, "" + msg_properties.size());
    Iterator iter = msg_properties.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry e = (Map.Entry) iter.next();
      if (((String) e.getKey()).length() > MAX_PROPERTY_NAME)
        AQjmsError.throwEx(148);
      AQjmsPropDatum d = (AQjmsPropDatum) e.getValue();
      // Only string values (type 27) have a length limit; other types are not checked here.
      if (d.getType() == 27 && d.getStringValue() != null &&
          d.getStringValue().length() > MAX_PROPERTY_VALUE)
        AQjmsError.throwEx(165);
    }
  }

  // the user property table seen through the typed accessors of the producer
  // properties
  private AQjmsProducerProperties userProps()
  {
    // A throwaway view that shares msg_properties instead of copying it, so its setters change
    // this message's table directly.
    AQjmsProducerProperties p = new AQjmsProducerProperties();
    p.msg_properties = msg_properties;
    return p;
  }

  private void checkName(String name) throws JMSException
  {
    if (name == null || name.length() == 0)
      AQjmsError.throwEx(139);
  }

  // returns true when name is a settable system property
  private boolean checkWritableProperty(String name, boolean systemAllowed)
    throws JMSException
  {
    checkName(name);
    // Read-only is checked before the system-name rules, so a read-only message reports 163 even
    // for a name it could never set.
    if (prop_read_only)
      AQjmsError.throwMsgNotWriteableEx(163);
    if (isSystemProperty(name))
    {
      // An unsettable system name such as JMSXDeliveryCount fails with 140. A settable one written
      // through a setter that does not allow system properties fails with 153.
      if (!isSettableSystemProperty(name))
        AQjmsError.throwEx(140);
      if (!systemAllowed)
        AQjmsError.throwEx(153);
      return true;
    }
    return false;
  }

  private void setSystemProperty(String name, Object value) throws JMSException
  {
    try
    {
      // Each name accepts a single value type: an Integer for JMSXGroupSeq and JMS_OracleDelay, a
      // String for the others. A mismatch, such as a String for JMSXGroupSeq, raises 153.
      if (name.equals("JMSXGroupSeq") && value instanceof Integer)
        header_ext.setGroupseq((Integer) value);
      else if (name.equals("JMS_OracleDelay") && value instanceof Integer)
        msg_delay = ((Integer) value).intValue();
      else if (name.equals("JMSXGroupID") && value instanceof String)
        header_ext.setGroupid((String) value);
      else if (name.equals("JMSXAppID") && value instanceof String)
        header_ext.setAppid((String) value);
      else if (name.equals("JMS_OracleExcpQ") && value instanceof String)
        excp_queue = (String) value;
      else
        AQjmsError.throwEx(153);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  private Object systemValue(String name) throws JMSException
  {
    try
    {
      return getSystemProperty(name);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  private long systemNumber(String name) throws JMSException
  {
    Object v = systemValue(name);
    // An absent value raises NumberFormatException, which is how reading a missing property as a
    // number behaves in JMS.
    if (v == null)
      throw new NumberFormatException("null value for " + name);
    try
    {
      if (v instanceof String)
        return Long.parseLong((String) v);
      if (v instanceof Datum)
        return ((Datum) v).longValue();
      if (v instanceof Number)
        return ((Number) v).longValue();
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    // Reached only for a value of any other type.
    AQjmsError.throwMsgFormatEx(117, null);
    // Never reached, because throwMsgFormatEx always throws; the return only satisfies the
    // compiler.
    return 0;
  }

  /**
   * Returns the value of a JMSX or JMS_Oracle system property: numbers as
   * NUMBER, texts as String; null for unknown names.
   */
  Object getSystemProperty(String name) throws SQLException
  {
    if (name.equals("JMSXDeliveryCount"))
      return new NUMBER(attempts);
    if (name.equals("JMSXRcvTimestamp") || name.equals("JMSXRecvTimestamp"))
      return new NUMBER(recv_time);
    if (name.equals("JMSXState"))
      return new NUMBER(msg_state);
    if (name.equals("JMS_OracleDelay"))
      return new NUMBER(msg_delay);
    if (name.equals("JMS_OracleTimestamp"))
      return new NUMBER(enqueue_time);
    if (name.equals("JMS_OracleExcpQ"))
      return excp_queue;
    if (name.equals("JMS_OracleOriginalMessageID"))
      return (orig_msg_id == null) ? null : "ID:" + ByteArraytoString(orig_msg_id);
    // The remaining values live in the header extension or the user table. Without the extension,
    // these names and the provider's own properties all read as unset.
    if (header_ext == null)
      return null;
    if (name.equals("JMSXUserID"))
      return header_ext.getUserid();
    if (name.equals("JMSXAppID"))
      return header_ext.getAppid();
    if (name.equals("JMSXGroupID"))
      return header_ext.getGroupid();
    if (name.equals("JMSXGroupSeq"))
    {
      Integer seq = header_ext.getGroupseq();
      return (seq == null) ? null : new NUMBER(seq.intValue());
    }
    // the provider's own properties travel as user properties
    AQjmsPropDatum d = (AQjmsPropDatum) msg_properties.get(name);
    return (d == null) ? null : d.getValue();
  }

  /**
   * JMSX and JMS_ names are reserved for system properties.
   */
  static boolean isSystemProperty(String name)
  {
    // Example: JMSXGroupID and JMS_OracleDelay are system names, but JMSType is not, because it
    // has no X or underscore after JMS.
    return name != null && (name.startsWith("JMSX") || name.startsWith("JMS_"));
  }

  /**
   * The system properties an application may set.
   */
  static boolean isSettableSystemProperty(String name)
  {
    return "JMSXAppID".equals(name) || "JMSXGroupID".equals(name) ||
           "JMSXGroupSeq".equals(name) || "JMS_OracleExcpQ".equals(name) ||
           "JMS_OracleDelay".equals(name);
  }

  //**************************************************************************
  // Property list conversion (SYS.AQ$_JMS_USERPROPARRAY)
  //**************************************************************************

  // AQjmsProperty.type: a text or a numeric value
  private static final int PROP_STRING = 100;
  private static final int PROP_NUMBER = 200;

  /**
   * Converts the property table of a message into the user property array
   * of its SYS.AQ$_JMS_HEADER. Each element keeps the property type code
   * (20 to 27) as its java type.
   */
  static AQjmsPropertyList convertHashtableToPropertyList(Hashtable props)
    throws JMSException
  {
    // Returns null rather than an empty array when there is nothing to send.
    if (props == null || props.isEmpty())
      return null;
    try
    {
      AQjmsProperty[] arr = new AQjmsProperty[props.size()];
      int i = 0;
      Iterator iter = props.entrySet().iterator();
      while (iter.hasNext())
      {
        Map.Entry e = (Map.Entry) iter.next();
        AQjmsPropDatum d = (AQjmsPropDatum) e.getValue();
        AQjmsProperty p = new AQjmsProperty();
        p.setName((String) e.getKey());
        // The java type keeps the original code so the receiver can rebuild the exact type, while
        // type only says whether the value is text or a number.
        p.setJavaType(Integer.valueOf(d.getType()));
        switch (d.getType())
        {
          case 27:
            p.setType(Integer.valueOf(PROP_STRING));
            p.setStrValue(d.getStringValue());
            break;
          // Float and double (25 and 26) go through their decimal text, so the value keeps the
          // digits it prints with. For example, 0.1f becomes 0.1, not its binary expansion.
          case 25:
          case 26:
            p.setType(Integer.valueOf(PROP_NUMBER));
            p.setNumValue(new BigDecimal(d.getValue().toString()));
            break;
          default:
            // The remaining codes hold a NUMBER datum, which is read out as a BigDecimal.
            p.setType(Integer.valueOf(PROP_NUMBER));
            p.setNumValue(d.getDatumValue().bigDecimalValue());
        }
        arr[i++] = p;
      }
      return new AQjmsPropertyList(arr);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    catch (NumberFormatException e)
    {
      // A value that BigDecimal cannot parse, such as a NaN or an infinite float, fails with error
      // 119.
      AQjmsError.throwEx(119, e.getMessage());
      // Never reached, because throwEx always throws.
      return null;
    }
  }

  /**
   * Converts the user property array of a received header into the
   * property table of a message.
   */
  static Hashtable convertPropertyListToHashtable(AQjmsPropertyList list)
    throws JMSException
  {
    Hashtable props = new Hashtable();
    if (list == null)
      return props;
    try
    {
      AQjmsProperty[] arr = list.getArray();
      for (int i = 0; arr != null && i < arr.length; i++)
      {
        AQjmsProperty p = arr[i];
        if (p == null || p.getName() == null)
          continue;
        Integer jtype = p.getJavaType();
        BigDecimal num = p.getNumValue();
        AQjmsPropDatum d;
        // An entry is read as text when its java type is 27, or, without a java type, when the
        // type column is missing or marks text. A numeric entry with no value is dropped.
        if ((jtype != null && jtype.intValue() == 27) ||
            (jtype == null && (p.getType() == null || p.getType().intValue() == PROP_STRING)))
          d = new AQjmsPropDatum(27, p.getStrValue());
        else if (num == null)
          continue;
        else if (jtype != null && jtype.intValue() == 25)
          d = new AQjmsPropDatum(num.floatValue());
        else if (jtype == null || jtype.intValue() == 26)
          d = new AQjmsPropDatum(num.doubleValue());
        else
          d = new AQjmsPropDatum(jtype.intValue(), new NUMBER(num));
        props.put(p.getName(), d);
      }
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    return props;
  }

  //**************************************************************************
  // Header and property strings of the sharded queue path
  //**************************************************************************

  /**
   * The user properties as one string: the count, then for each property
   * its name length, name, type code, value length and value, separated by
   * commas. Lengths make names and values containing commas safe.
   */
  String getUserProperties() throws JMSException
  {
    ArrayList entries = new ArrayList();
    Iterator iter = msg_properties.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry e = (Map.Entry) iter.next();
      AQjmsPropDatum d = (AQjmsPropDatum) e.getValue();
      Object v = d.getValue();
      String text;
      try
      {
        // Each value becomes text: a NUMBER uses its decimal form, any other object its toString.
        // A null value is kept as null and encoded with length -1.
        text = (v == null) ? null : (v instanceof Datum) ? ((Datum) v).stringValue() : v.toString();
      }
      catch (SQLException ex)
      {
        throw new AQjmsException(ex);
      }
      entries.add(new Object[] { e.getKey(), Integer.valueOf(d.getType()), text });
    }
    return encodeEntries(entries);
  }

  void setUserProperties(String props) throws JMSException
  {
    Hashtable table = new Hashtable();
    ArrayList entries = decodeEntries(props);
    for (int i = 0; i < entries.size(); i++)
    {
      Object[] e = (Object[]) entries.get(i);
      String name = (String) e[0];
      int type = ((Integer) e[1]).intValue();
      String text = (String) e[2];
      AQjmsPropDatum d;
      // Mirrors convertPropertyListToHashtable: 27 stays text, 25 and 26 are parsed as float and
      // double, and other codes become NUMBER. A non-string entry whose value was null is skipped.
      if (type == 27)
        d = new AQjmsPropDatum(27, text);
      else if (text == null)
        continue;
      else if (type == 25)
        d = new AQjmsPropDatum(Float.parseFloat(text));
      else if (type == 26)
        d = new AQjmsPropDatum(Double.parseDouble(text));
      else
      {
        try
        {
          d = new AQjmsPropDatum(type, new NUMBER(new BigDecimal(text)));
        }
        catch (SQLException ex)
        {
          throw new AQjmsException(ex);
        }
      }
      table.put(name, d);
    }
    // The table is replaced rather than merged, so any properties set earlier are dropped.
    msg_properties = table;
  }

  /**
   * The JMS header fields kept in SYS.AQ$_JMS_HEADER, encoded like the user
   * properties, with the given delivery mode.
   */
  String getJmsHeaders(int deliveryMode) throws JMSException
  {
    ArrayList entries = new ArrayList();
    try
    {
      AQjmsAgent replyTo = header_ext.getReplyto();
      if (replyTo != null)
      {
        // The reply-to agent travels as three entries, which setJmsHeaders joins back into one
        // agent.
        addEntry(entries, "JMSReplyTo", 27, replyTo.getName());
        addEntry(entries, "JMSReplyToAddress", 27, replyTo.getAddress());
        addEntry(entries, "JMSReplyToProtocol", 23, "" + replyTo.getProtocol());
      }
      addEntry(entries, "JMSType", 27, header_ext.getType());
      addEntry(entries, "JMSXUserID", 27, header_ext.getUserid());
      addEntry(entries, "JMSXAppID", 27, header_ext.getAppid());
      addEntry(entries, "JMSXGroupID", 27, header_ext.getGroupid());
      Integer seq = header_ext.getGroupseq();
      if (seq != null)
        addEntry(entries, "JMSXGroupSeq", 23, seq.toString());
      // The argument is recorded, not del_mode, so the delivery mode used for this send is what
      // travels.
      addEntry(entries, "JMSDeliveryMode", 23, "" + deliveryMode);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    return encodeEntries(entries);
  }

  void setJmsHeaders(String headers) throws JMSException
  {
    ArrayList entries = decodeEntries(headers);
    String agtName = null;
    String agtAddr = null;
    int agtProt = 0;
    try
    {
      for (int i = 0; i < entries.size(); i++)
      {
        Object[] e = (Object[]) entries.get(i);
        String name = (String) e[0];
        String text = (String) e[2];
        if (name.equals("JMSReplyTo"))
          agtName = text;
        else if (name.equals("JMSReplyToAddress"))
          agtAddr = text;
        else if (name.equals("JMSReplyToProtocol"))
          agtProt = Integer.parseInt(text);
        else if (name.equals("JMSType"))
          header_ext.setType(text);
        else if (name.equals("JMSXUserID"))
          header_ext.setUserid(text);
        else if (name.equals("JMSXAppID"))
          header_ext.setAppid(text);
        else if (name.equals("JMSXGroupID"))
          header_ext.setGroupid(text);
        else if (name.equals("JMSXGroupSeq"))
          header_ext.setGroupseq(Integer.valueOf(text));
        else if (name.equals("JMSDeliveryMode"))
          del_mode = Integer.parseInt(text);
      }
      // The agent is rebuilt only when a name arrived; an address or protocol on its own is
      // ignored.
      if (agtName != null)
        header_ext.setReplyto(new AQjmsAgent(agtName, agtAddr, agtProt));
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  private static void addEntry(ArrayList entries, String name, int type, String text)
  {
    if (text != null)
      entries.add(new Object[] { name, Integer.valueOf(type), text });
  }

  private static String encodeEntries(ArrayList entries)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(entries.size());
    for (int i = 0; i < entries.size(); i++)
    {
      Object[] e = (Object[]) entries.get(i);
      String name = (String) e[0];
      String text = (String) e[2];
      // Example: a single entry JMSType with type 27 and text "a,b" encodes as
      // "1,7,JMSType,27,3,a,b". A null text is written as length -1, with nothing after its comma.
      sb.append(',').append(name.length()).append(',').append(name);
      sb.append(',').append(e[1]);
      sb.append(',').append(text == null ? -1 : text.length());
      sb.append(',');
      if (text != null)
        sb.append(text);
    }
    return sb.toString();
  }

  private static ArrayList decodeEntries(String s) throws JMSException
  {
    ArrayList entries = new ArrayList();
    if (s == null || s.length() == 0)
      return entries;
    try
    {
      int[] pos = new int[] { 0 };
      int count = Integer.parseInt(nextField(s, pos).trim());
      for (int i = 0; i < count; i++)
      {
        // The name and the text are cut by length rather than by searching for commas, so commas
        // inside them are safe. The +1 skips the comma after the name.
        int nameLen = Integer.parseInt(nextField(s, pos).trim());
        String name = s.substring(pos[0], pos[0] + nameLen);
        pos[0] += nameLen + 1;
        int type = Integer.parseInt(nextField(s, pos).trim());
        int textLen = Integer.parseInt(nextField(s, pos).trim());
        String text = null;
        if (textLen >= 0)
        {
          text = s.substring(pos[0], pos[0] + textLen);
          pos[0] += textLen;
        }
        // Skips the comma that starts the next entry. After a null text, nextField has already
        // moved pos onto that comma.
        pos[0]++;
        entries.add(new Object[] { name, Integer.valueOf(type), text });
      }
    }
    catch (RuntimeException e)
    {
      // Any parse or index failure becomes error 122, which carries the whole string.
      AQjmsError.throwEx(122, "Corrupted message properties: " + s);
    }
    return entries;
  }

  // the text up to the next comma; pos moves past the comma
  private static String nextField(String s, int[] pos)
  {
    int end = s.indexOf(',', pos[0]);
    // The last field runs to the end of the string.
    if (end < 0)
      end = s.length();
    String f = s.substring(pos[0], end);
    pos[0] = end + 1;
    return f;
  }

  //**************************************************************************
  // AQ message properties
  //**************************************************************************

  int getDelay()
  {
    return msg_delay;
  }

  void setDelay(int delay)
  {
    msg_delay = delay;
  }

  void setDelay(Integer delay)
  {
    // A null from the database reads as 0; setAttempts and setMessageState follow the same rule.
    msg_delay = (delay == null) ? 0 : delay.intValue();
  }

  int getAttempts()
  {
    return attempts;
  }

  void setAttempts(int attempts)
  {
    this.attempts = attempts;
  }

  void setAttempts(Integer attempts)
  {
    this.attempts = (attempts == null) ? 0 : attempts.intValue();
  }

  void setMessageState(int state)
  {
    msg_state = state;
  }

  void setMessageState(Integer state)
  {
    msg_state = (state == null) ? 0 : state.intValue();
  }

  String getExceptionQueue()
  {
    return excp_queue;
  }

  void setExceptionQueue(String queue)
  {
    excp_queue = queue;
  }

  void setOriginalMessageId(byte[] id)
  {
    orig_msg_id = id;
  }

  void setReceiveTime(long time)
  {
    recv_time = time;
  }

  AQjmsAgent getSenderID()
  {
    return m_sender;
  }

  public void setSenderID(AQjmsAgent sender)
  {
    m_sender = sender;
  }

  AQjmsSignature getSignature()
  {
    return m_signature;
  }

  void setSignature(AQjmsSignature signature)
  {
    m_signature = signature;
  }

  /**
   * Maps a JMS priority (0 to 9, 9 highest) to an AQ priority (lower values
   * first) and back; the mapping is its own inverse.
   */
  static int toJMSPriority(int priority)
  {
    // Example: JMS 9 maps to AQ 0, and AQ 0 maps back to JMS 9.
    return 9 - priority;
  }

  //**************************************************************************
  // Access modes and body
  //**************************************************************************

  boolean isBodyReadOnly()
  {
    return access_mode == 0;
  }

  boolean isBodyWriteOnly()
  {
    return access_mode == 1;
  }

  boolean isPropReadOnly()
  {
    return prop_read_only;
  }

  void setPropReadOnly(boolean readOnly)
  {
    prop_read_only = readOnly;
  }

  void setAccessMode(int mode) throws JMSException
  {
    // Only 0, 1 and 2 are valid; any other value raises error 152.
    if (mode < 0 || mode > 2)
      AQjmsError.throwEx(152);
    access_mode = mode;
  }

  boolean isJMSBody()
  {
    return m_jmsBody;
  }

  /**
   * A plain AQjmsMessage has no body; a typed message copied from one keeps
   * the mark.
   */
  boolean isHeaderOnly()
  {
    // The class test makes every plain AQjmsMessage header-only even without the flag, while a
    // subclass needs setHeaderOnly.
    return m_headerOnly || getClass() == AQjmsMessage.class;
  }

  void setHeaderOnly()
  {
    m_headerOnly = true;
  }

  AQjmsMessageHeaderExt getMessageHeaderExt()
  {
    return header_ext;
  }

  public void acknowledge() throws JMSException
  {
    // A message without a session has nothing to acknowledge, so the call does nothing.
    if (session != null)
      session.acknowledge();
  }

  public void clearBody() throws JMSException
  {
    // The base message has no body to drop, so clearing only makes the body writable again.
    setAccessMode(2);
  }

  public <T> T getBody(Class<T> c) throws JMSException
  {
    return null;
  }

  public boolean isBodyAssignableTo(Class c) throws JMSException
  {
    return true;
  }

  //**************************************************************************
  // Payload hooks of the subclasses
  //**************************************************************************

  /**
   * The payload object of the destination's ADT type.
   */
  OracleData getMessageCont(AQjmsSession sess, boolean useTemporaryLob,
                            boolean isBulkEnqueue) throws JMSException
  {
    // Subclasses that have a payload override this; reaching the base version raises error 103, as
    // getGenMessageCont does.
    AQjmsError.throwEx(103);
    return null;
  }

  /**
   * The payload as a SYS.AQ$_JMS_MESSAGE container.
   */
  AQjmsGenMessage_C getGenMessageCont(AQjmsSession sess, boolean useTemporaryLob,
                                      boolean isBulkEnqueue) throws JMSException
  {
    AQjmsError.throwEx(103);
    return null;
  }

  /**
   * Writes a LOB deferred by getMessageCont once the message id is known.
   */
  void writeLob(AQjmsSession sess, AQjmsDestination dest, byte[] msgid,
                boolean isAnydataDest) throws JMSException
  {
  }

  /**
   * The body as bytes, as the sharded queues carry it; null for a message
   * without a body.
   */
  byte[] getBytesCont() throws JMSException
  {
    return null;
  }

  boolean getWriteLobLater()
  {
    return m_writeLobLater;
  }

  void setWriteLobLater(boolean writeLater)
  {
    m_writeLobLater = writeLater;
  }

  /**
   * Called after every send. Releases the temporary LOB used for the body:
   * a cached one is truncated for reuse, any other is freed.
   */
  void messageSendCallback(boolean isBulkEnqueue) throws JMSException
  {
    Object lob = m_tempLob;
    // The reference is dropped before the LOB is released, so the message no longer points at the
    // LOB even when truncating or freeing fails.
    m_tempLob = null;
    m_writeLobLater = false;
    if (lob == null)
      return;
    boolean isBlob = lob instanceof OracleBlob;
    try
    {
      // A bulk enqueue always frees the LOB. Otherwise, with caching on, a LOB is only emptied so
      // it can be reused.
      if (AQjmsConstants.CACHE_TEMPLOBS && !isBulkEnqueue)
      {
        if (isBlob)
          ((OracleBlob) lob).truncate(0);
        else
          ((OracleClob) lob).truncate(0);
      }
      else if (isBlob)
        ((OracleBlob) lob).free();
      else
        ((OracleClob) lob).free();
    }
    catch (SQLException e)
    {
      // A failed truncate of a cached LOB raises its own exception type, which records whether it
      // was a BLOB.
      if (AQjmsConstants.CACHE_TEMPLOBS && !isBulkEnqueue)
        throw new AQjmsTempLobTruncateException(isBlob, e);
      throw new AQjmsException(e);
    }
  }

  //**************************************************************************
  // JMS streaming
  //**************************************************************************

  /**
   * Sets the stream the body is read from when the message is sent to a
   * sharded queue.
   */
  public void setInputStream(InputStream inputStream) throws JMSException
  {
    // Streaming must be enabled, the stream must not be null, and the body must not be read-only;
    // these are checked in that order, with errors 248, 249 and 163.
    if (!AQjmsConstants.useJmsStreaming())
      AQjmsError.throwEx(248);
    if (inputStream == null)
      AQjmsError.throwEx(249);
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    m_inputStream = inputStream;
  }

  InputStream getInputStream()
  {
    return m_inputStream;
  }

  boolean isLargeBody()
  {
    return m_largeBody;
  }

  void setLargeBody(boolean largeBody)
  {
    m_largeBody = largeBody;
  }

  void setLobLocator(byte[] locator)
  {
    m_lobLocator = locator;
  }

  long getBodyLength() throws JMSException
  {
    return m_bodyLength;
  }

  void setBodyLength(long length)
  {
    m_bodyLength = length;
  }

  void invalidReadWithStreaming(String method) throws JMSException
  {
    AQjmsError.throwEx(252, method);
  }

  /**
   * Writes the body of a message received with JMS streaming to the given
   * stream, reading the LOB in chunks of chunkSize bytes (the LOB's own
   * chunk size when 0). The timeout is not used by the thin driver.
   */
  OutputStream getBody(OutputStream outputStream, int chunkSize, long timeout)
    throws JMSException
  {
    if (outputStream == null)
      AQjmsError.throwEx(250);
    // Only a message received as a large body with a locator can be streamed; any other message
    // fails with error 254.
    if (!m_largeBody || m_lobLocator == null)
      AQjmsError.throwEx(254);
    if (getJMSMessageIDAsBytes() == null)
      AQjmsError.throwEx(253, "getBody");
    InputStream in = null;
    try
    {
      OracleConnection conn = (OracleConnection) session.getDBConnection();
      BLOB blob = new BLOB(conn, m_lobLocator);
      // Example: with chunkSize 0, the LOB's own chunk size is used; when the LOB reports none,
      // 8192 bytes are read at a time.
      if (chunkSize <= 0)
        chunkSize = blob.getChunkSize() > 0 ? blob.getChunkSize() : 8192;
      in = blob.getBinaryStream();
      byte[] buf = new byte[chunkSize];
      int len;
      while ((len = in.read(buf)) != -1)
        outputStream.write(buf, 0, len);
      outputStream.flush();
      // the streamed message is removed from the queue once it is read
      int mode = session.getAcknowledgeMode();
      // Acknowledge modes 1 and 3 are AUTO_ACKNOWLEDGE and DUPS_OK_ACKNOWLEDGE in JMS, so the
      // session commits here; in the other modes nothing is committed.
      if (mode == 1 || mode == 3)
        session.commitNoCheck();
    }
    catch (Exception e)
    {
      // Every failure, whether I/O or SQL, becomes error 157 with the cause linked.
      AQjmsError.throwEx(157, e);
    }
    finally
    {
      // Close failures are ignored, so they cannot replace the result or the first error.
      try { if (in != null) in.close(); } catch (Exception e) { }
    }
    return outputStream;
  }

  //**************************************************************************
  // Helpers
  //**************************************************************************

  /**
   * The bytes as a hexadecimal string, "null" for null.
   */
  static String ByteArraytoString(byte[] bytes)
  {
    if (bytes == null)
      return "null";
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++)
    {
      int v = bytes[i] & 0xff;
      // Pads single-digit bytes: 0x05 gives "05", and 0xAB gives "AB".
      if (v < 0x10)
        sb.append('0');
      sb.append(Integer.toHexString(v).toUpperCase());
    }
    return sb.toString();
  }

  private static String serializeDestination(AQjmsDestination dest) throws JMSException
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(dest);
      oos.close();
      // The serialized bytes become a hex string so they fit in the agent's text address.
      return ByteArraytoString(bos.toByteArray());
    }
    catch (Exception e)
    {
      AQjmsError.throwEx(147);
      return null;
    }
  }

  private static Destination deserializeDestination(String hex) throws JMSException
  {
    try
    {
      // Each pair of hex digits becomes one byte; the division drops an odd final digit.
      byte[] b = new byte[hex.length() / 2];
      for (int i = 0; i < b.length; i++)
        b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
      // The filter admits only classes from the listed packages, and "!*" rejects every other
      // class during readObject. A rejected stream ends in error 147.
      ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
          "oracle.jakarta.jms.*;oracle.jakarta.AQ.*;java.lang.*;java.util.*;!*"));
      return (Destination) ois.readObject();
    }
    catch (Exception e)
    {
      AQjmsError.throwEx(147);
      return null;
    }
  }
}
