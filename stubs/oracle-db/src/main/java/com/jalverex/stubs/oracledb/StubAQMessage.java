/*
 * Stand-in for the message object the thin driver builds from a dequeue reply of an Oracle Database:
 * message id, message properties (as the server reports them: enqueue time, attempts, state) and the
 * payload the queue holds (object value, JSON, RAW or ANYDATA).
 */
package com.jalverex.stubs.oracledb;

import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Timestamp;

import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.sql.ANYDATA;
import oracle.sql.RAW;
import oracle.sql.STRUCT;
import oracle.sql.json.OracleJsonDatum;
import oracle.xdb.XMLType;

final class StubAQMessage implements AQMessage
{
  private final byte[] id;
  final Object payload;
  private final Props props;

  StubAQMessage(StubDatabase.Msg m, int attempts)
  {
    this.id = m.id.clone();
    this.payload = m.payload;
    this.props = new Props(m, attempts);
  }

  @Override
  public byte[] getMessageId()
  {
    return id.clone();
  }

  @Override
  public AQMessageProperties getMessageProperties()
  {
    return props;
  }

  @Override
  public boolean isSTRUCTPayload()
  {
    return StubObjects.structOf(payload) != null;
  }

  @Override
  public Struct getStructPayload() throws SQLException
  {
    if (!isSTRUCTPayload())
      throw StubDatabase.error(17252, "payload is not an object type");
    return (Struct) payload;
  }

  @Override
  public Struct getStructPayload(java.sql.Connection conn) throws SQLException
  {
    return getStructPayload();
  }

  @Override
  public boolean isJSONPayload()
  {
    return payload instanceof OracleJsonDatum;
  }

  @Override
  public OracleJsonDatum getJSONPayload()
  {
    return (OracleJsonDatum) payload;
  }

  @Override
  public boolean isANYDATAPayload()
  {
    return payload instanceof ANYDATA;
  }

  @Override
  public ANYDATA getANYDATAPayload()
  {
    return (ANYDATA) payload;
  }

  @Override
  public boolean isRAWPayload()
  {
    return payload instanceof RAW || payload instanceof byte[];
  }

  @Override
  public RAW getRAWPayload()
  {
    return payload instanceof RAW ? (RAW) payload : new RAW((byte[]) payload);
  }

  @Override
  public byte[] getPayload()
  {
    return isRAWPayload() ? getRAWPayload().getBytes() : null;
  }

  /**
   * Always false, and getXMLTypePayload always throws, unlike the driver, which hands out an
   * XMLType payload when the queue holds one.
   */
  @Override
  public boolean isXMLTypePayload()
  {
    return false;
  }

  @Override
  public XMLType getXMLTypePayload() throws SQLException
  {
    throw StubDatabase.error(17252, "payload is not XMLType");
  }

  /**
   * Object values come only as java.sql.Struct here; the driver's getSTRUCTPayload returns an
   * oracle.sql.STRUCT instead of throwing.
   */
  @Override
  public STRUCT getSTRUCTPayload() throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("stub-oracle-db hands out object values as java.sql.Struct");
  }

  @Override
  public STRUCT getSTRUCTPayload(java.sql.Connection conn) throws SQLException
  {
    return getSTRUCTPayload();
  }

  /**
   * Always null, where the driver gives the type id of an object payload.
   */
  @Override
  public byte[] getPayloadTOID()
  {
    return null;
  }

  /**
   * Every setPayload overload ends here and throws, while the payload of the driver's message
   * object can be set.
   */
  @Override
  public void setPayload(byte[] b)
  {
    throw new UnsupportedOperationException("a dequeued message is read only");
  }

  @Override
  public void setPayload(byte[] b, byte[] toid)
  {
    setPayload(b);
  }

  @Override
  public void setPayload(Struct s)
  {
    setPayload((byte[]) null);
  }

  @Override
  public void setPayload(STRUCT s)
  {
    setPayload((byte[]) null);
  }

  @Override
  public void setPayload(ANYDATA d)
  {
    setPayload((byte[]) null);
  }

  @Override
  public void setPayload(RAW r)
  {
    setPayload((byte[]) null);
  }

  @Override
  public void setPayload(XMLType x)
  {
    setPayload((byte[]) null);
  }

  @Override
  public void setPayload(OracleJsonDatum j)
  {
    setPayload((byte[]) null);
  }

  @Override
  public String toString()
  {
    return "AQMessage " + new java.math.BigInteger(1, id).toString(16);
  }

  private static final class Props implements AQMessageProperties
  {
    private final StubDatabase.Msg m;
    private final int attempts;

    Props(StubDatabase.Msg m, int attempts)
    {
      this.m = m;
      this.attempts = attempts;
    }

    @Override
    public int getDequeueAttemptsCount()
    {
      return attempts;
    }

    @Override
    public String getCorrelation()
    {
      return m.correlation;
    }

    @Override
    public int getDelay()
    {
      return m.delay;
    }

    @Override
    public Timestamp getEnqueueTime()
    {
      return m.enqueueTime;
    }

    @Override
    public String getExceptionQueue()
    {
      return m.exceptionQueue;
    }

    @Override
    public int getExpiration()
    {
      return m.expiration;
    }

    /**
     * Always READY, whatever the stored message's state, while the driver reports the state the
     * server sends.
     */
    @Override
    public MessageState getState()
    {
      return MessageState.READY;
    }

    @Override
    public int getPriority()
    {
      return m.priority;
    }

    @Override
    public int getShardNum()
    {
      return INVALID_SHARD_ID;
    }

    @Override
    public AQAgent[] getRecipientList()
    {
      return null;
    }

    @Override
    public AQAgent getSender()
    {
      return m.sender;
    }

    @Override
    public String getTransactionGroup()
    {
      return null;
    }

    @Override
    public byte[] getPreviousQueueMessageId()
    {
      return null;
    }

    @Override
    public DeliveryMode getDeliveryMode()
    {
      return m.persistent ? DeliveryMode.PERSISTENT : DeliveryMode.BUFFERED;
    }

    private static SQLException readOnly()
    {
      return StubDatabase.error(17000, "properties of a dequeued message are read only");
    }

    /**
     * Each setter throws, unlike the driver's properties object, whose setters store the value.
     */
    @Override
    public void setCorrelation(String s) throws SQLException
    {
      throw readOnly();
    }

    @Override
    public void setDelay(int d) throws SQLException
    {
      throw readOnly();
    }

    @Override
    public void setExceptionQueue(String s) throws SQLException
    {
      throw readOnly();
    }

    @Override
    public void setExpiration(int e) throws SQLException
    {
      throw readOnly();
    }

    @Override
    public void setPriority(int p) throws SQLException
    {
      throw readOnly();
    }

    @Override
    public void setShardNum(int s) throws SQLException
    {
      throw readOnly();
    }

    @Override
    public void setRecipientList(AQAgent[] r) throws SQLException
    {
      throw readOnly();
    }

    @Override
    public void setSender(AQAgent s) throws SQLException
    {
      throw readOnly();
    }
  }
}
